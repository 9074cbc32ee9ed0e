/*
 * Reads the TV's current channel with a GET in onBegin, or switches the channel with a POST in
 * onBeginWith. The POST body carries the channel ccid and the channel-list id. Both calls fill the
 * shared requestInfo and end in the one handleResponse. A received reply is parsed into a Channel
 * plus list id and version for the DetailListener; a failure calls onPrepare. A GET that fails
 * with http code -18 is sent again through onBegin while retryCount allows it.
 */
package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BeginListener;
import com.ixdario.philipstvapp.tvdata.DetailListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ActiveChannelRequest.<br/>
 *  Request to get the Active channel from TV
 */
public class ActiveChannelRequest extends BaseRequest implements BeginListener {

	/** The Constant TAG. */
	private static final String TAG = ActiveChannelRequest.class.getSimpleName();
	
	/** The retry count.*/
	private int retryCount=0;
	
	/** The callback. */
	private final DetailListener callback;
	
	/**
	 * Instantiates a new active channel request.
	 *
	 * @param connection the connection
	 * @param listener the listener
	 */
	public ActiveChannelRequest(AppDevice connection, final DetailListener listener) {
		super(connection);
		this.callback = listener;
		// The path takes the device's API version, so an apiVersion of 6 gives "/6/activities/tv".
		this.path = "/" + connection.dbDevice.apiVersion + "/activities/tv";
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		this.retryCount=0;

	}

	@Override
	public void onBegin() {
			requestInfo.method = HttpMethod.GET;
			requestInfo.sendResponse = true;
			requestInfo.body = null;
			submitRequest();
			// retryCount is raised once per GET, retries included, and only the constructor resets
			// it. If handleResponse runs after this increment, the counts 1, 2 and 3 pass the
			// retryCount <= 3 check and 4 stops it. That allows at most four GETs in total.
			++retryCount;
	}

	
	@Override
	public void onBeginWith(String listId, Channel2 channel) {
		Log.d(TAG, "TV channel sent is :" +channel.getCcid() + " ,channelListId:"+listId);

		requestInfo.method = HttpMethod.POST;
		// The POST body becomes {"channel":{"ccid":...},"channelList":{"id":listId}}.
		requestInfo.sendResponse = false;
		requestInfo.body = new JSONObject();
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("ccid", channel.getCcid());
			this.requestInfo.body.put("channel", jobj);
			JSONObject jobj1 = new JSONObject();
			jobj1.put("id",  listId);
			this.requestInfo.body.put("channelList", jobj1);
			// Submission comes only after both puts succeed; a JSONException skips the request and
			// is only logged.
			submitRequest();
			Log.d(TAG,"getRequest().getJson():" + this.requestInfo.body);
		} catch (JSONException e) {
			Log.d(TAG, "setAsync volume failed: " + e.getMessage());
		}			
	}

	@Override
	protected void handleResponse() {
		Log.d(TAG, "sendResponse()==> -----isSuccess: " + responseInfo.received );
		Log.d(TAG, "                  ------HttpCode: " + responseInfo.httpCode );
		try {
			if (responseInfo.received) {
				if (responseInfo.json != null) {
					// JSONObject.get throws JSONException for a missing key, so a reply without
					// "channel" ends in the catch below and onPrepare.
					JSONObject channel1 = (JSONObject) responseInfo.json.get("channel");
					Channel channel2 = null; 
					if ( channel1 != null) {
						// The ccid is read as an int and stored as text, so 501 becomes "501".
						int ccid = channel1.getInt("ccid");;
						String strCcid =String.valueOf(ccid);
						String preset = channel1.getString("preset");
						String name = channel1.getString("name");

						channel2 = new Channel(strCcid, preset, name);
					}
					JSONObject channelList1 = (JSONObject) responseInfo.json.get("channelList");
					String id = null, version = null;
					if ( channelList1 != null) {
						id = channelList1.getString("id");
						version = channelList1.getString("version");
					}					
					callback.onDetail(id, version, channel2);
				}
			} else {
				Log.d(TAG, "Response from TV: " + responseInfo.httpCode);
				// onPrepare runs on every failed attempt, before the retry decision, so the
				// listener hears about failures that are then retried.
				callback.onPrepare();
				if(responseInfo.httpCode==-18){
					// Only GETs are retried; a failed POST just reports onPrepare.
					if (requestInfo.method == HttpMethod.GET) {
					    if (retryCount <= 3) {
						onBegin();
					    }
					}

				}
			}

		} catch (JSONException e) {
			Log.d(TAG, "JSONException: " + e.getMessage());
			callback.onPrepare();
		}		
	}	
}
