/*
 * Builds the JSON body that asks the TV for the texts of menu string ids in one locale, with one
 * {"string_id":id} object per id, in array order.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TranslationUtils {

    private static final String TAG = TranslationUtils.class.getSimpleName();

    private TranslationUtils() {
    }

    /**
     * Body of POST /strings asking the TV for the texts of menu string ids:
     * {"strings":[{"string_id":id},..],"locale":{"language":..,"country":..,"variant":""}}.
     */
    public static JSONObject buildStrings(String[] stringIds, String language, String country) {
        JSONObject request = new JSONObject();
        // On a JSONException the object built so far is returned rather than null.
        try {
            JSONArray strings = new JSONArray();
            // An empty id array yields "strings":[].
            for (String id : stringIds) {
                strings.put(new JSONObject().put("string_id", id));
            }
            request.put("strings", strings);
            request.put("locale", new JSONObject().put("language", language).put("country", country).put("variant", ""));
        } catch (JSONException e) {
            new StringBuilder("buildStrings JSONException: ").append(e.getMessage());
        }
        return request;
    }
}
