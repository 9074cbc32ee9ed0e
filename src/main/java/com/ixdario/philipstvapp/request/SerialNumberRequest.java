/*
 * Requests /system/serialnumber_encrypted from a caller-given host on port 1925. It uses no
 * certificate, since the body field is null, and uses the given hostname. A missing reply calls
 * onReady. A non-empty serialnumber_encrypted value is passed through AppUtils.decrypt, and the
 * result is delivered through onPlaybackError.
 */
package com.ixdario.philipstvapp.request;

import android.text.TextUtils;

import com.ixdario.philipstvapp.tvdata.SerialNumberApi;
import com.ixdario.philipstvapp.tvdata.PlaybackListener;
import com.ixdario.philipstvapp.utils.AppUtils;

public class SerialNumberRequest extends BaseRequest implements SerialNumberApi {

    private static final String TAG = SerialNumberRequest.class.getSimpleName();

    private String path2;

    private String port;

    private final PlaybackListener callback;

    private String body;

    private String headers;

    /**
     * The path argument is stored as the host returned by getHost; the request path is fixed
     * below.
     */
    public SerialNumberRequest(String path, String myhostname, PlaybackListener mainThreadStringCallback) {
        this.path2 = path;
        this.port = "1925";
        this.callback = mainThreadStringCallback;
        this.body = null;
        this.headers = myhostname;
        this.path = "/system/serialnumber_encrypted";
    }

    @Override
    protected final String getHost() {
        return path2;
    }

    @Override
    protected final String getPort() {
        return port;
    }

    @Override
    public final String getCertificate() {
        return body;
    }

    @Override
    public final String getHostname() {
        return headers;
    }

    @Override
    protected final void handleResponse() {
        if (!responseInfo.received) {
            callback.onReady();
        } else if (responseInfo.json != null) {
            // With null as the fallback, TextUtils.isEmpty skips both a missing and an empty
            // value, so nothing is reported in either case.
            String bridgemac = responseInfo.json.optString("serialnumber_encrypted", null);
            if (!TextUtils.isEmpty(bridgemac)) {
                final String value = AppUtils.decrypt(bridgemac);

                callback.onPlaybackError(value);

            }
        }
    }
}
