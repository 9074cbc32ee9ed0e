/*
 * Fetches the TV's current timestamp from /<version>/system/timestamp and hands it to a
 * TimestampCallback as an int. The callback fires only for a received response with a JSON body;
 * otherwise no call is made.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;

import org.json.JSONException;

public class TimestampRequest extends BaseRequest {
    private static final String TAG = TimestampRequest.class
            .getSimpleName();
    private final TimestampCallback callback;
    private final int version;

    public TimestampRequest(AppDevice appDevice,
            TimestampCallback callback, int version) {
        super(appDevice);
        this.version = version;
        path = "/" + this.version + "/system/timestamp";
        this.callback = callback;
        if (this.callback == null)
            throw new IllegalArgumentException(
                    "Callback parameter cannot be NULL");
    }

    @Override
    protected final void handleResponse() {
        if (responseInfo.received && responseInfo.json != null) {
            // Stays -1 when the field is missing or not a decimal int; for example, "12345" gives
            // 12345, but "abc" or a value above Integer.MAX_VALUE leaves -1.
            int timestamp = -1;
            try {
                String str = responseInfo.json.getString("timestamp");
                if (str != null)
                    try {
                        timestamp = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        new StringBuilder(
                                "NumberFormatException:")
                                .append(e.getMessage());
                    }
            } catch (JSONException e) {
                new StringBuilder("JSONException:")
                        .append(e.getMessage());
            }
            // Reached after either exception is caught, so a received JSON response always yields
            // exactly one callback.
            callback.onTimestamp(timestamp);
        }
    }
}
