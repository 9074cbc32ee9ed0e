/*
 * Fetches translated UI strings from the TV. onArrayResult posts the requested string ids with
 * ISO3 language and country to /<apiVersion>/strings. handleResponse collects each returned id and
 * translation into a map and passes it to the callback together with the replace flag recorded at
 * request time.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ArrayCallback;
import com.ixdario.philipstvapp.tvdata.MapFlagsCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.TranslationUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringsRequest extends BaseRequest implements ArrayCallback {
    private static final String TAG = StringsRequest.class.getSimpleName();
    /**
     * Never cleared, so entries from earlier responses on the same instance remain, and a repeated
     * string_id overwrites its previous text.
     */
    private final HashMap translations = new HashMap();
    /**
     * Remembered from the latest onArrayResult and forwarded unchanged with the results.
     */
    private boolean replace = false;
    private final MapFlagsCallback callback;

    public StringsRequest(AppDevice data,
            MapFlagsCallback callback) {
        super(data);
        path = "/" + data.dbDevice.apiVersion + "/strings";
        this.callback = callback;
        if (this.callback == null)
            throw new IllegalArgumentException(
                    "Callback parameter cannot be NULL");
    }

    @Override
    protected final void handleResponse() {
        // Only responses to a post are processed; a received response without a JSON body is
        // ignored.
        if (requestInfo.method == HttpMethod.POST && responseInfo.received) {
            JSONObject body = responseInfo.json;
            if (body != null) {
                new StringBuilder("sendResponse()==> ").append(body.toString());
                JSONArray translationsArray = body.optJSONArray("translations");
                if (translationsArray != null) {
                    for (int i = 0; i < translationsArray.length(); i++) {
                        JSONObject translation = translationsArray
                                .optJSONObject(i);
                        // Array elements that are not objects are skipped; for example,
                        // [{"string_id":"a","string_translation":"b"}, 5] adds only a→b.
                        if (translation != null) {
                            String id = translation.optString("string_id");
                            String text = translation
                                    .optString("string_translation");
                            translations.put(id, text);
                            new StringBuilder("add-----").append(String.format(
                                    "%20s", text)).append("  ---- ")
                                    .append(id);
                        }
                    }
                    if (callback != null)
                        callback.onMapFlags(translations, true, replace);
                } else if (callback != null)
                    callback.onIndexChanged(-1);
            }
        }
    }

    @Override
    public final void onArrayResult(String strings[], String iso3Language,
            String iso3Country, boolean replace) {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = true;
        requestInfo.body = new JSONObject();
        this.replace = replace;
        // With null ids the method and an empty body are still set, but nothing is submitted.
        if (strings != null) {
            JSONObject request = TranslationUtils.buildStrings(strings, iso3Language,
                    iso3Country);
            new StringBuilder("setAsync()==> ").append(request.toString());
            requestInfo.body = request;
            submitRequest();
        }
    }
}
