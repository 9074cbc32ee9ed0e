/*
 * Requests a channel logo and writes the response body to a file, reporting the result to a
 * DownloadCallback. getAsync stores the channel, list id and file path, builds the path and
 * submits. The body then arrives in onResponse, which streams it into filePath. The number of
 * bytes written decides between onDownloaded and onFailed, and handleResponse does nothing.
 */
package com.ixdario.philipstvapp.request;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;

public class ResponseFileSaver extends BaseRequest {
	
	private static final String logTag = ResponseFileSaver.class.getSimpleName();

	private final DownloadCallback callback;

	public int responseCode;
	/**
	 * Holds the list id, used only in the log text.
	 */
	public String tag = null;
	public Channel2 request;
	public String url;

	public String filePath;

	public ResponseFileSaver(AppDevice pContext, DownloadCallback pCallback) {
		super(pContext);
		this.callback = pCallback;
		if (this.callback == null)
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}

	/**
	 * Requests the logo of a channel of the given list; the body is saved to filePath.
	 */
	public final void getAsync(String listId, Channel2 channel, int logoSize, String filePath) {
		requestInfo.method = HttpMethod.GET;
		this.tag = listId;
		this.request = channel;
		this.filePath = filePath;
		// For example, apiVersion 6, list "all" and channel id "5" give
		// "/6/channeldb/tv/channelLists/all/5/logo". Unlike DownloadTask, there is no version-1
		// fingerprint path.
		path = "/" + device.dbDevice.apiVersion + "/channeldb/tv/channelLists/" + listId + "/" + channel.getId() + "/logo";
		requestInfo.sendResponse = true;
		requestInfo.body = null;
		submitRequest();
	}
	
	

	@Override
	protected final void handleResponse() {
		// The result is reported from onResponse().
	}
	
	@Override
	public final void onResponse(final InputStream content, final HttpResponse response) {
    	
        
		new StringBuilder("onResponseReceived()==> ").append(tag);

        // Remains -1 if the output file cannot be opened.
        int size = -1;
		byte[] buffer = DeviceUtils.getInstance().obtainBuffer(4*1024);
		int bytesRead = 0;
		this.responseInfo.received = true;
		OutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			// a read error from here on still reports the bytes already written
			size = 0;
			
			while ((bytesRead = content.read(buffer)) != -1) {					
				size += bytesRead;
				out.write(buffer, 0, bytesRead);		
			}
			
			new StringBuilder("onResponseReceived()==> save to ").append(filePath);
			
		} catch(IOException e) {
			new StringBuilder("IOException:").append(e.getMessage());
		} finally {
			// The content stream is closed here, so callers must not reuse it.
			if (content != null) {
				try {
					content.close();
				} catch (final IOException e) {
					new StringBuilder("IOException").append(e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					new StringBuilder("IOException").append(e.getMessage());
				}
			}
		}
		
		// An empty body (0) or an unopened file (-1) reports onFailed.
		if (size <= 0) {
			callback.onFailed(request);
		} else {				
			callback.onDownloaded(request);
		}
	}
    
}
