/*
 * Base class for requests that fetch per-pixel ambilight colour data. getData issues a GET.
 * handleResponse walks the JSON reply layer by layer, builds an AmbilightSides of RgbColor lists
 * for each layer, and passes the resulting map to onData. Empty or failed GET replies go to
 * onStatus with the HTTP code and report -1 through the callback. Replies to any other method go
 * to onPostStatus, or to onStatus on failure. Subclasses set the path and decide what each hook
 * does.
 */
package com.ixdario.philipstvapp.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

public abstract class AmbilightDataRequest extends BaseRequest {

    private static final String TAG6 = AmbilightDataRequest.class.getSimpleName();

    /**
     * Package-visible so that subclasses can cast it to their own callback type; the constructor
     * rejects null.
     */
    final AmbilightDataCallback callback;

    public AmbilightDataRequest(AppDevice myaeDevice, AmbilightDataCallback mainThreadObjectCallback) {
        super(myaeDevice);

        callback = mainThreadObjectCallback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public abstract void onStatus(String string);

    public abstract void onData(Map ambilightSidesMap);

    public abstract void onPostStatus(String string);

    public void getData() {
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        submitRequest();
    }

    /**
     * Appends one RgbColor for each key under sideName, in whatever order keys() yields them; a
     * missing side leaves the list unchanged. optInt turns an absent r, g or b value into 0.
     */
    private static void parseSide(JSONObject jsonObSide, String sideName, List listSide) {

        JSONObject jsonObLayer = jsonObSide.optJSONObject(sideName);
        if (jsonObLayer != null) {
            for (Iterator<?> iter = jsonObLayer.keys(); iter.hasNext();) {
                String key = (String) iter.next();
                JSONObject jsonPixel = jsonObLayer.optJSONObject(key);
                RgbColor pixel = new RgbColor();
                pixel.red = jsonPixel.optInt("r");
                pixel.green = jsonPixel.optInt("g");
                pixel.blue = jsonPixel.optInt("b");
                listSide.add(pixel);
            }
        }
    }

    @Override
    protected final void handleResponse() {
        // Only the GET branch parses data; any other method is treated as the reply to a post.
        if (requestInfo.method == HttpMethod.GET) {
            if (responseInfo.received) {
                JSONObject root = responseInfo.json;
                if (root != null) {
                    // The root keys are layer names. For example,
                    // {"layer1":{"left":{"0":{"r":255,"g":0,"b":0}}}} gives a map entry "layer1"
                    // whose left list holds one red pixel and whose other sides stay empty.
                    Map amibientData = new HashMap();
                    for (Iterator<?> iterLayer = root.keys(); iterLayer.hasNext();) {
                        String layerName = (String) iterLayer.next();
                        JSONObject jsonObSides = root.optJSONObject(layerName);
                        AmbilightSides ambiSide = new AmbilightSides();
                        parseSide(jsonObSides, "left", ambiSide.left);
                        parseSide(jsonObSides, "top", ambiSide.top);
                        parseSide(jsonObSides, "right", ambiSide.right);
                        parseSide(jsonObSides, "bottom", ambiSide.bottom);

                        amibientData.put(layerName, ambiSide);
                    }

                    onData(amibientData);
                } else {
                    if (callback != null) {
                        onStatus("Ambilight Data is empty " + responseInfo.httpCode);
                        callback.onIndexChanged(-1);
                    }
                }
            } else {
                if (callback != null) {
                    onStatus("Ambilight Data receive failed " + responseInfo.httpCode);
                    callback.onIndexChanged(-1);
                }
            }
        } else {
            if (responseInfo.received) {
                onPostStatus("TV  ambilight Data post successful");
                if (callback != null) {
                }
            } else {
                onStatus("TV  ambilight Data post failed");
                if (callback != null) {
                    callback.onIndexChanged(-1);
                }
            }

        }

    }

}
