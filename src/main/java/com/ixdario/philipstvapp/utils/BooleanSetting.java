/*
 * Setting node that holds an on/off value in a ToggleFrame. setCurrentSettings reads the "value"
 * boolean from JSON, and toJson serialises the frame.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class BooleanSetting extends NodeData {

    public final ToggleFrame toggleFrame;

    BooleanSetting() {
        toggleFrame = new ToggleFrame();
    }

    @Override
    public final void setCurrentSettings(JSONObject currentSettings) {
        ToggleFrame frame = this.toggleFrame;
        if (currentSettings != null) {
            try {
                String str = LogTags.TAG;
                // A missing or non-boolean "value" throws JSONException, which leaves the previous
                // value in place; null input likewise changes nothing.
                frame.value = currentSettings.getBoolean("value");
            } catch (JSONException e) {
                String str = LogTags.TAG;
            }
        } else {
            String str = LogTags.TAG;
        }
    }

    @Override
    public final JSONObject toJson() {
        return toggleFrame.toJson();
    }

}
