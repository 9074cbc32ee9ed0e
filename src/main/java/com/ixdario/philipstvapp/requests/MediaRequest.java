/*
 * Asks the TV to launch a media item through its activities/launch endpoint when tapped, and
 * reports the outcome to a ShowHideListener. The constructor fixes the path from the device's API
 * version. onTap fills a POST body with a view intent and submits it. handleResponse later turns
 * the response's received flag into onShowing or onHiding.
 */
package com.ixdario.philipstvapp.requests;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.request.BaseRequest;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.MediaType;
import com.ixdario.philipstvapp.tvdata.ShowHideListener;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

/**
 * Web request to launch a catch-up TV or VOD item on the TV.
 * Response is true when activity is launched successfully.
 */
public class MediaRequest extends BaseRequest implements TapCallback {
    private static final String TAG = MediaRequest.class.getSimpleName();
    private final ShowHideListener listener;
    private final MediaType mediaType;
    private final String supplierId;
    private final String supplierElementId;

    public MediaRequest(AppDevice device, ShowHideListener listener, MediaType mediaType, String supplierId,
                                 String supplierElementId) {
        super(device);
        this.listener = listener;
        this.mediaType = mediaType;
        this.supplierId = supplierId;
        this.supplierElementId = supplierElementId;
        // The path embeds the stored API version, e.g. version 6 gives "/6/activities/launch"; a
        // device without dbDevice fails here with a NullPointerException.
        path = "/" + device.dbDevice.apiVersion + "/activities/launch";
    }

    @Override
    public final void onTap() {
        String url = TAG + "--Neek";
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        // The body ends up as {"intent": {"type", "action", "category", "extras": {"SupplierID",
        // "SupplierElementID"}}}, with type taken from the media type's MIME type.
        requestInfo.body = new JSONObject();
        try {
            JSONObject intentNode = new JSONObject();
            intentNode.put("type", mediaType.mimeType);
            intentNode.put("action", "org.droidtv.tv.intent.action.VIEW");
            intentNode.put("category", "android.intent.category.DEFAULT");
            JSONObject extra = new JSONObject();
            extra.put("SupplierID", supplierId);
            extra.put("SupplierElementID", supplierElementId);
            intentNode.put("extras", extra);
            requestInfo.body.put("intent", intentNode);
            url += ("setAsync() ==> intent pushed" + intentNode);
            // Submission comes only after the whole body is built; if a put throws JSONException,
            // the catch ends the method and the request is not sent.
            submitRequest();
        } catch (JSONException e) {
        }
        url += (TAG + "--Neek");
    }

    @Override protected final void handleResponse() {
        String url = TAG + "--Neek";

        // A response that was not received tells the listener to hide; any received response tells
        // it to show.
        if (!responseInfo.received) {
            listener.onHiding();
        } else {
            listener.onShowing();
        }
    }
}
