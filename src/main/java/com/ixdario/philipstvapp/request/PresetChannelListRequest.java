/*
 * Parses the TV's reply to a preset channel-list fetch for the list in the public query field,
 * which must be set before a response is handled. A 304 reply means the list is unchanged and goes
 * to onUpdate. A failed request, or a reply whose "id" differs from query.id, goes to onRemove.
 * Otherwise the "version" and the entries of the "Channel" array are turned into ChannelItem
 * objects for onSetup. The path is not set here.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.Iterator;

import android.util.Log;

import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelItem;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelActionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PresetChannelListRequest.<br/>
 *  Request a new preset Channel list from TV.
 */
public class PresetChannelListRequest extends BaseRequest {
	
	/** The Constant TAG. */
	public static final String TAG = PresetChannelListRequest.class.getSimpleName();
	
	/** The callback. */
	private final ChannelActionListener callback;
	
	/** The query. */
	// Preset Channel List request
	public ChannelDbItem query = null;
	
	/**
	 * Instantiates a new preset channel list request.
	 *
	 * @param dev the device
	 * @param listener the listener
	 */
	public PresetChannelListRequest(AppDevice dev, ChannelActionListener listener) {
		super(dev);
		callback = listener;
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		
	}
	
	@Override
	protected void handleResponse() {
		if (responseInfo.received) {
			if (responseInfo.httpCode == 304) {
				// list not modified since the last request
				callback.onUpdate(query);
			} else {
				if (responseInfo.json != null) {
					
					// Keys are visited in the JSON object's order; an id mismatch returns
					// immediately and discards channels already gathered.
					Iterator<?> keys = responseInfo.json.keys();
					ArrayList<ChannelItem> newList = new ArrayList<ChannelItem>();
					String ver = null;
					while (keys.hasNext()) {
						// Errors are caught per key, so one bad entry ends only that key's parsing
						// while the loop and the final onSetup go on.
						try {
							String key = keys.next().toString();
							if (key.equals("version")) {
								ver = responseInfo.json.getString(key);
							} else if (key.equals("id")) {
								String id = responseInfo.json.getString(key);
								Log.d(TAG, "id: " + id + ",reqID:" + query.id);
								if (!id.equals(query.id)) {
									callback.onRemove(query);
									return;
								}
							} else if (key.equals("Channel")) {
								// This reply names its array "Channel", with a capital C and
								// singular.
								JSONArray channelS = responseInfo.json.getJSONArray(key);
								for (int i = 0; i < channelS.length(); ++i) {
									JSONObject aJsonObject = channelS.getJSONObject(i);
									TvDevice aTvDevice = getDbDevice();
									String preset = null;
									// Without device features preset stays null. With features,
									// presetAsString picks a text or an int read, so 12 becomes
									// "12".
									if (aTvDevice != null && aTvDevice.features != null) {
										if (aTvDevice.features.presetAsString) {
											preset = aJsonObject.getString("preset");
										} else {
											preset = String.valueOf(aJsonObject.getInt("preset"));
										}
									}
									newList.add(new ChannelItem(aJsonObject.getString("ccid"), preset));
								}
							}
						} catch (JSONException e) {
							Log.d(TAG, "Error parsing JSON: " + e.getMessage());
						} catch (NumberFormatException ex) {
							Log.d(TAG, "NumberFormatException:" + ex.getMessage());
						}
					}
					// ver remains null when no "version" key was seen.
					callback.onSetup(query, newList, ver, null, null);
				}
			}
		} else {
			callback.onRemove(query);
		}
	}
}
