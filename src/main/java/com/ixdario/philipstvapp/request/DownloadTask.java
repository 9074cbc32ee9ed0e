/*
 * requestLogo records the channel, target file and list, builds the logo path and submits. run,
 * when executed, builds the URL itself, fetches it with HttpURLConnection and streams the body
 * into filePath, so handleResponse does nothing. The number of bytes written decides whether
 * onDownloaded or onFailed is called for the channel. Because run reads the fields set by
 * requestLogo, requestLogo has to come first.
 */
package com.ixdario.philipstvapp.request;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

/**
 * Downloads a channel logo from the TV into a file.
 */
public class DownloadTask extends BaseRequest {
	
	private static final String logTag = DownloadTask.class.getSimpleName();
	
	/**
	 * Required; the constructor throws if it is null.
	 */
	protected final DownloadCallback callback;
	protected Channel2 channel;
	protected int logoSize;
	protected String filePath;
	protected String listId;

	/**
	 * @param pContext the TV device.
	 * @param pCallback receives the download result.
	 */
	public DownloadTask(AppDevice pContext, DownloadCallback pCallback) {
		
		super(pContext);
		this.callback = pCallback;
		if (this.callback == null)
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}

	@Override
	protected final void handleResponse() {
		// The result is reported from run().
	}
	
	@Override
	public void run() {
		
		String ip = device.getActiveIp();
		String portNumber = device.getPort();
		
		// Without an active IP and port, no download is made and neither callback fires.
		if (ip != null && portNumber != null) {
			requestInfo.fillUrl(this);

			final int resp = downloadToFile();

			// -1 means there was no 2xx reply or a failure before the file was opened, and 0 means
			// an empty body. Both count as failure.
			if (resp <= 0) {
				this.callback.onFailed(channel);			
			} else {				
				this.callback.onDownloaded(channel);
			}
		}
	}
	
	private int downloadToFile() {
		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection urlConnection = null;
		// Stays -1 unless a 2xx response has opened the output file.
		int size = -1;
		try {
			URL uri = new URL(requestInfo.url);
			new StringBuilder("Request URL:").append(uri);			
			urlConnection = (HttpURLConnection) uri.openConnection();
		    // Connection attempts give up after five seconds.
		    urlConnection.setConnectTimeout(5000); 
			urlConnection.connect();
			responseInfo.httpCode = urlConnection.getResponseCode();
			// Only 200–299 counts as success; a 304 or 404, for instance, writes no file and
			// returns -1.
			if (!(responseInfo.httpCode < 200 || responseInfo.httpCode >= 300))
			{
				new StringBuilder("Success for ").append(uri);
				// Requests a 4096-byte buffer; each read may fill less of it.
				byte[] buffer = DeviceUtils.getInstance().obtainBuffer(4*1024);
				int bytesRead = 0;
				responseInfo.received = true;
				in = urlConnection.getInputStream();
				out = new FileOutputStream(filePath);
				// a read error from here on still reports the bytes already written
				size = 0;
				
				while ((bytesRead = in.read(buffer)) != -1) {					
					size += bytesRead;
					out.write(buffer, 0, bytesRead);		
				}
			}else{
				new StringBuilder("Error:").append(responseInfo.httpCode).append(" for ").append(uri);
			}
		} catch (MalformedURLException e) {
			new StringBuilder("MalformedURLException:").append(e.getMessage());
		} catch (IOException e) {
			new StringBuilder("IOException:").append(e.getMessage());
		} finally {
			// Each resource is closed on its own, so a close failure on one does not skip the
			// others.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					new StringBuilder("IOException").append(e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					new StringBuilder("IOException").append(e.getMessage());
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return size;
	}
	
	/**
     * Prepares and submits the logo request for a channel.
     */
    public final void requestLogo(String listId, Channel2 channel, int logoSize, String filePath)
    {
        requestInfo.method = HttpMethod.GET;
        int k = device.dbDevice.apiVersion;
        // Stored before submitting because run reads filePath and channel.
        this.filePath = filePath;
        this.listId = listId;
        this.channel = channel;
        this.logoSize = logoSize;

        // Version 1 addresses the logo by fingerprint, later versions by list and channel id; e.g.
        // version 6, list "all" and channel "5" give "/6/channeldb/tv/channelLists/all/5/logo".
        if (k==1) {
        	path = "/1/channels/"+channel.getFingerprint()+"/logo.png";
        } else {
        	path = "/" + k + "/channeldb/tv/channelLists/" + listId +
                    "/" + channel.getId() +
                    "/logo";    
        }

        requestInfo.sendResponse = true;
        requestInfo.body = null;
        submitRequest();
        
    }

	

}
