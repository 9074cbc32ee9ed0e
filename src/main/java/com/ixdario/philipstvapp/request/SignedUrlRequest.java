/*
 * Opens a URL in the TV's browser activity using a signed request. onTap first fetches the TV's
 * timestamp through a TimestampRequest with this object as its callback, and onTimestamp then
 * posts the URL with a signature over that timestamp. The path uses the version passed in rather
 * than the device's stored API version. handleResponse reports onHiding when the post got a
 * response and onShowing when it did not.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ShowHideListener;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedUrlRequest extends BaseRequest implements
        TapCallback, TimestampCallback {
    private static final String TAG = SignedUrlRequest.class
            .getSimpleName();
    private final ShowHideListener callback;
    private final String url;
    private final int version;

    public SignedUrlRequest(AppDevice appDevice,
            ShowHideListener callback, String url, int version) {
        super(appDevice);
        this.version = version;
        path = "/" + this.version + "/activities/browser";
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected final void handleResponse() {
        if (callback != null)
            if (responseInfo.received)
                callback.onHiding();
            else
                callback.onShowing();
    }

    @Override
    public final void onTap() {
        if (url != null) {
            requestInfo.method = HttpMethod.POST;
            // The method and flag are set here rather than in onTimestamp, so the later post
            // relies on onTap having run first.
            requestInfo.sendResponse = true;
            TimestampRequest tsRequest = new TimestampRequest(device,
                    this, version);
            tsRequest.requestInfo.method = HttpMethod.GET;
            tsRequest.requestInfo.sendResponse = true;
            tsRequest.requestInfo.body = null;
            tsRequest.submitRequest();
        }
    }

    @Override
    public final void onTimestamp(int timestamp) {
        // A timestamp of zero or below, including TimestampRequest's -1 for an unreadable value,
        // means no post is made.
        if (timestamp > 0) {
            requestInfo.body = new JSONObject();
            try {
                requestInfo.body.put("auth_timestamp",
                        String.valueOf(timestamp));
                requestInfo.body.put("auth_appId",
                        String.valueOf(1));
                requestInfo.body.put(
                        "auth_signature",
                        AppUtils.sign(String.valueOf(timestamp),
                                url));
                requestInfo.body.put("url", url);
                submitRequest();
            } catch (JSONException e) {
                callback.onShowing();
            }
        } else if (callback != null)
            callback.onShowing();
    }
}
