/*
 * Setting node for a colour choice. The constructor collects the allowed colours as integers from
 * the "colors" array, while the current selection and its JSON form are handed to a
 * ColorPickerFrame.
 */
package com.ixdario.philipstvapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ColorListSetting extends NodeData {
    private final ColorPickerFrame colorSetting;
    private final List colors;

    ColorListSetting(JSONObject data) {
        colorSetting = new ColorPickerFrame();
        colors = new ArrayList();
        parseColors(data);
    }

    private void parseColors(JSONObject data) {
        if (data != null) {
            try {
                // If "colors" is missing, or an entry can't be read as an int, parsing stops
                // there; entries added before that stay in the list.
                JSONArray colorsData = data.getJSONArray("colors");
                for (int i = 0; i < colorsData.length(); i++) {
                    colors.add(colorsData.getInt(i));
                }
            } catch (JSONException e) {
                String str = LogTags.TAG;
            }
        } else {
            String str2 = LogTags.TAG;
        }
    }

    @Override
    public final void setCurrentSettings(JSONObject currentSettings) {
        colorSetting.setCurrentSettings(currentSettings);
    }

    @Override
    public final JSONObject toJson() {
        return colorSetting.toJson();
    }
}
