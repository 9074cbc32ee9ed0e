/*
 * Reads the TV storage status and reports to the callback whether a disk is attached and what
 * percentage of recording space is free, then saves the raw status string to preferences. A
 * missing or empty status calls nothing.
 */
package com.ixdario.philipstvapp.request;

import android.text.TextUtils;

import com.ixdario.philipstvapp.epg.ResultCallback;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.json.JSONObject;

public final class HardDiskStatusRequest extends BaseRequest {

	private static final String TAG = BaseRequest.class.getSimpleName();
	private final ResultCallback callback;

	public HardDiskStatusRequest(AppDevice appDevice, ResultCallback callback) {
		super(appDevice);
		this.callback = callback;
		this.path = "/6/system/storage";
	}

	@Override
	public final void handleResponse() {
		if (this.responseInfo.received) {
			final JSONObject json = this.responseInfo.json;
			if (json != null) {
				new StringBuilder("onResponseReceived getHardDiskStatus : ").append(json);

				final String status = json.optString("status");
				if (!TextUtils.isEmpty(status)) {
					final boolean connected = !status.equalsIgnoreCase("removed");
					final float total = json.optInt("recordingstotal");
					final float use = json.optInt("recordingsusage");
					// total and use are floats, so the division is not truncated: total 1000 and
					// use 250 give avl 25 and a reported 75. A removed disk or a total of 0 gives
					// avl 0, so 100 is reported.
					final int avl = connected && (total != 0f) ? (int) ((use / total) * 100.0) : 0;
					callback.onResult(connected, 100 - avl);
					Preferences.putString(SettingKey.TV_HDD_CONNECTION_STATUS, status);
					new StringBuilder().append(json.toString());
				}
			}
		}
	}
}
