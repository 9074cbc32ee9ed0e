/*
 * The FOLLOW_AUDIO variant of AmbilightStyle, which carries AudioSettings. toJson writes styleName
 * and isExpert, then adds a nested "audioSettings" object in expert mode or a "menuSetting" string
 * otherwise. fromJson reads the same shape, choosing the branch by whether "audioSettings" is
 * present. AmbilightUtils.loadState fills audioSettings directly through package access.
 */
package com.ixdario.philipstvapp.ambilight;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.AmbilightSetting;

public class AudioAmbilightStyle extends AmbilightStyle {

    private static final String audioTag = AudioAmbilightStyle.class.getSimpleName();
    AudioSettings audioSettings;
    /**
     * Set only by fromJson when no "audioSettings" object is present, and written back by toJson
     * only for non-expert styles.
     */
    private String menuSetting;

    public AudioAmbilightStyle() {
        // Starting with a non-null AudioSettings lets toJson produce output. If the field is later
        // set to null, toJson returns an empty object.
        audioSettings = new AudioSettings();
    }

    @Override
    public final JSONObject toJson() {

        JSONObject result = new JSONObject();

        try {
            if (audioSettings != null) {
                result.put("styleName", mode.toString());
                result.put("isExpert", expert);

                if (expert) {

                    JSONObject audioData = new JSONObject();

                    JSONObject mColor = new JSONObject();
                    AmbilightSetting colorObj = audioSettings.color;
                    // A null or empty color is replaced by a fixed default: hue 0, saturation 0,
                    // and a brightness from ColorPickerLayout.indexToHue(5). The delta uses the
                    // same default below.
                    if (colorObj != null && !colorObj.isEmpty()) {
                        mColor.put("hue", colorObj.hue);
                        mColor.put("saturation", colorObj.saturation);
                        mColor.put("brightness", colorObj.brightness);
                    } else {
                        mColor.put("hue", 0);
                        mColor.put("saturation", 0);
                        mColor.put("brightness", ColorPickerLayout.indexToHue(5));
                    }

                    JSONObject colorDelta = new JSONObject();
                    AmbilightSetting colorDeltaObj = audioSettings.colorDelta;
                    if (colorDeltaObj != null && !colorDeltaObj.isEmpty()) {
                        colorDelta.put("hue", colorDeltaObj.hue);
                        colorDelta.put("saturation", colorDeltaObj.saturation);
                        colorDelta.put("brightness", colorDeltaObj.brightness);
                    } else {
                        colorDelta.put("hue", 0);
                        colorDelta.put("saturation", 0);
                        colorDelta.put("brightness", ColorPickerLayout.indexToHue(5));
                    }
                    audioData.put("color", mColor);
                    audioData.put("colorDelta", colorDelta);
                    audioData.put("tuning", audioSettings.tuning);

                    // A missing algorithm is written into the object itself, so after this call
                    // audioSettings.algorithm stays ENERGY_ADAPTIVE_BRIGHTNESS.
                    if (audioSettings.algorithm == null) {
                        audioSettings.algorithm = AudioAlgorithm.valueOf("ENERGY_ADAPTIVE_BRIGHTNESS");
                    }
                    audioData.put("algorithm", audioSettings.algorithm.toString());

                    result.put("audioSettings", audioData);

                } else {
                    result.put("menuSetting", menuSetting);
                }
            }

        } catch (JSONException e) {
            // Any JSONException yields null instead of a partial object, so callers must handle
            // null.
            result = null;
        }

        return result;
    }

    @Override
    public final void fromJson(JSONObject audioSettings) {
        try {
            if (audioSettings != null) {
                // The parameter shadows the field of the same name. The field is reached through
                // this.audioSettings.
                String nameStyle = audioSettings.getString("styleName");
                boolean expert = audioSettings.getBoolean("isExpert");

                // optJSONObject returns null when the key is absent, which selects the menuSetting
                // branch.
                JSONObject audioData = audioSettings.optJSONObject("audioSettings");

                if (audioData != null) {
                    // These reads throw if a key is missing, and the exception is swallowed at the
                    // end. If a colorDelta key fails, color has already been replaced while mode
                    // and expert keep their old values.
                    JSONObject mColor = audioData.getJSONObject("color");
                    JSONObject colorDelta = audioData.getJSONObject("colorDelta");
                    int mTuning = audioData.getInt("tuning");
                    String algorithmValue = audioData.getString("algorithm");

                    AmbilightSetting colorObj = new AmbilightSetting();
                    colorObj.hue = mColor.getInt("hue");
                    colorObj.saturation = mColor.getInt("saturation");
                    colorObj.brightness = mColor.getInt("brightness");
                    this.audioSettings.color = colorObj;

                    AmbilightSetting colorDeltaObj = new AmbilightSetting();
                    colorDeltaObj.hue = colorDelta.getInt("hue");
                    colorDeltaObj.saturation = colorDelta.getInt("saturation");
                    colorDeltaObj.brightness = colorDelta.getInt("brightness");

                    this.audioSettings.colorDelta = colorDeltaObj;
                    this.audioSettings.tuning = mTuning;
                    try {
                        this.audioSettings.algorithm = AudioAlgorithm.valueOf(algorithmValue);
                    } catch (IllegalArgumentException e) {
                        // An unknown algorithm name clears the field, and toJson would later fill
                        // in ENERGY_ADAPTIVE_BRIGHTNESS.
                        this.audioSettings.algorithm = null;
                    }
                } else {
                    // optString gives an empty string when the key is absent.
                    menuSetting = audioSettings.optString("menuSetting");
                }

                // mode and expert are assigned last, so they change only after every earlier read
                // has succeeded.
                this.mode = AmbilightMode.valueOf(nameStyle);
                this.expert = expert;
            }

        } catch (JSONException ignored) {}
    }

    @Override
    public boolean equals(Object another) {
        super.equals(another);

        AudioAmbilightStyle test = (AudioAmbilightStyle) another;

        return (test != null && test.mode != null && this.mode != null
                && test.mode.toString().equals(this.mode.toString())
                && test.audioSettings.equals(this.audioSettings));
    }

    @Override
    public int hashCode() {
        // The constant keeps the hash consistent with equals, at the cost of putting every
        // instance in one hash bucket.
        return 15445;
    }

}
