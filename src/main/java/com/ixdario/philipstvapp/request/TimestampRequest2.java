/*
 * Fetches the TV's current timestamp and reports it. A failed request calls onTick, a response
 * with a numeric "timestamp" calls onTimeUpdate with it, and one where that key is missing or not
 * a long also falls back to onTick.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.TimeListener;
import com.ixdario.philipstvapp.tvdata.TimestampSource;

import org.json.JSONException;

public class TimestampRequest2 extends BaseRequest implements TimestampSource {

    private static final String TAG = TimestampRequest2.class.getSimpleName();
    private final TimeListener timeListener;

    public TimestampRequest2(AppDevice appDevice, TimeListener timeListener) {
        super(appDevice);
        this.timeListener = timeListener;
        this.path = "/" + appDevice.dbDevice.apiVersion + "/timestamp";
    }

    @Override
    public final void handleResponse() {

        if (!responseInfo.received) {
            timeListener.onTick();
        } else {
            // A received response with no parsable JSON body notifies the listener of nothing.
            if (responseInfo.json != null) {
                try {
                   long timestamp = responseInfo.json.getLong("timestamp");
                    timeListener.onTimeUpdate(timestamp);
                } catch (JSONException e) {
                    new StringBuilder("Error:").append(e.getMessage());
                    timeListener.onTick();
                }

            }
        }
    }
}
