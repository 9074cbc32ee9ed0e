/*
 * Fetches processed ambilight pixel data from the versioned /ambilight/processed path, using the
 * parsing in AmbilightDataRequest. Parsed layer maps are forwarded to a MapCallback. Status and
 * post-status texts are only formatted into local strings.
 */
package com.ixdario.philipstvapp.request;

import java.util.Map;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.MapCallback;
import com.ixdario.philipstvapp.tvdata.AmbilightProcessedApi;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class AmbilightProcessedRequest extends AmbilightDataRequest implements AmbilightProcessedApi {

    private static final String TAG7 = AmbilightProcessedRequest.class.getSimpleName();

    private final MapCallback callback2;

    public AmbilightProcessedRequest(AppDevice myaeDevice, MapCallback mainThreadObjectCallback) {
        super(myaeDevice, mainThreadObjectCallback);

        path = "/" + myaeDevice.dbDevice.apiVersion + "/ambilight/processed";

        // The cast holds because this.callback is the MapCallback passed to the constructor;
        // keeping the typed copy lets onData call onMap directly.
        callback2 = (MapCallback) this.callback;

    }

    @Override
    public final void onStatus(String string) {
        String error = TAG7 + " " + string;
        error = error + "";
    }

    @Override
    public final void onData(Map amibientData) {
        if (callback2 != null) {
            callback2.onMap(amibientData);
        }
    }

    @Override
    public final void onPostStatus(String string) {
        String error = TAG7 + " " + string;
        error = error + "";
    }

    /**
     * Uses the same GET setup as the base method; final stops further subclasses from changing it.
     */
    @Override
    public final void getData() {
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        submitRequest();
    }

}
