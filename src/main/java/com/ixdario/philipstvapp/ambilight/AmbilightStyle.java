/*
 * Holds an Ambilight style's mode and expert flag and turns them into, or reads them from, a JSON
 * object with the keys "styleName" and "isExpert". Subclasses override both methods to carry their
 * own settings.
 */
package com.ixdario.philipstvapp.ambilight;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbilightStyle {

    private static final String TAG = AmbilightStyle.class.getSimpleName();

    AmbilightMode mode;
    boolean expert;

    public JSONObject toJson() {

        JSONObject result = new JSONObject();

        try {
            result.put("styleName", mode);
            result.put("isExpert",expert);

        } catch (JSONException ignored) {}

        return result;
    }

    public void fromJson(JSONObject content){
        if (content != null) {
            try {
                String nameStyle = content.getString("styleName");
                // Both keys are read before mode is assigned. If either key is missing, the
                // JSONException is swallowed and both fields keep their old values.
                expert = content.getBoolean("isExpert");
                mode = AmbilightMode.valueOf(nameStyle);

            } catch (JSONException ignored) {}
        }
    }
}
