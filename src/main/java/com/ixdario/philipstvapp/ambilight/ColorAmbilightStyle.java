/*
 * Saves an ambilight colour style to JSON and restores it from JSON, using the inherited mode and
 * expert fields. toJson always writes styleName and isExpert. In expert mode it then adds a
 * colorSettings object holding color, colorDelta, speed and algorithm; otherwise it adds the
 * menuSetting string. fromJson reads the same shape back, but it picks the branch by whether
 * colorSettings is present, not by the isExpert value. Two styles are equal when their mode names
 * match and their ColorSettings compare equal.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.AmbilightSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorAmbilightStyle extends AmbilightStyle {
    static final String TAG3 = ColorAmbilightStyle.class.getSimpleName();

    /**
     * Color settings of the object.
     */
    ColorSettings colorSettings = new ColorSettings();
    /**
     * Written to JSON only for non-expert styles, and filled by fromJson only when the input has
     * no colorSettings object.
     */
    private String menuSetting;

    /**
     * Converts the data to json format.
     * 
     * @return jsonobject
     */
    @Override
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("styleName", mode.toString());
            jsonObject.put("isExpert", expert);
            // A null or empty hueColor or colorDelta is written as hue 0, saturation 0 and
            // brightness ColorPickerLayout.indexToHue(5), so the expert output always holds both
            // colour objects.
            if (expert) {
                JSONObject jsonObject2;

                JSONObject jsonObject3 = new JSONObject();
                jsonObject2 = new JSONObject();

                AmbilightSetting staticHueSetting = colorSettings.hueColor;

                if ((null != staticHueSetting) && (!staticHueSetting.isEmpty())) {
                    jsonObject2.put("hue", staticHueSetting.hue);
                    jsonObject2.put("saturation", staticHueSetting.saturation);
                    jsonObject2.put("brightness", staticHueSetting.brightness);
                } else {
                    jsonObject2.put("hue", 0);
                    jsonObject2.put("saturation", 0);
                    jsonObject2.put("brightness", ColorPickerLayout.indexToHue(5));
                }

                JSONObject jsonObject4 = new JSONObject();

                AmbilightSetting deltaHueSetting = colorSettings.colorDelta;
                if (null != deltaHueSetting && !deltaHueSetting.isEmpty()) {
                    jsonObject4.put("hue", deltaHueSetting.hue);
                    jsonObject4.put("saturation", deltaHueSetting.saturation);
                    jsonObject4.put("brightness", deltaHueSetting.brightness);
                } else {
                    jsonObject4.put("hue", 0);
                    jsonObject4.put("saturation", 0);
                    jsonObject4.put("brightness", ColorPickerLayout.indexToHue(5));
                }

                jsonObject3.put("color", jsonObject2);
                jsonObject3.put("colorDelta", jsonObject4);
                jsonObject3.put("speed", colorSettings.speed);
                // HueMode.toString returns a label equal to the constant's name, so fromJson's
                // HueMode.valueOf turns this string back into the same constant.
                jsonObject3.put("algorithm", colorSettings.algorithm.toString());

                jsonObject.put("colorSettings", jsonObject3);
            } else {
                jsonObject.put("menuSetting", menuSetting);
            }
        } catch (JSONException e) {
            // Any JSONException discards the partly built object, so callers get null rather than
            // incomplete JSON.
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    public final void fromJson(JSONObject jsonObject) {
        try {
            if (null != jsonObject) {
                // A missing styleName or isExpert throws JSONException before any field changes,
                // so the caught exception leaves this style untouched.
                String style = jsonObject.getString("styleName");
                boolean isExpert = jsonObject.getBoolean("isExpert");

                JSONObject colorSettings2 = jsonObject.optJSONObject("colorSettings");
                if (colorSettings2 != null) {
                    JSONObject colorObject = colorSettings2.getJSONObject("color");
                    JSONObject colorDeltaObject = colorSettings2.getJSONObject("colorDelta");
                    int speed = colorSettings2.getInt("speed");
                    String algorithm = colorSettings2.getString("algorithm");

                    AmbilightSetting color = new AmbilightSetting();
                    color.hue = colorObject.getInt("hue");
                    color.saturation = colorObject.getInt("saturation");
                    color.brightness = colorObject.getInt("brightness");
                    // hueColor is replaced before colorDelta is read, so a missing colorDelta
                    // field still leaves the new hueColor in place while speed, expert and mode
                    // keep their old values.
                    colorSettings.hueColor = color;

                    AmbilightSetting colorDelta = new AmbilightSetting();
                    colorDelta.hue = colorDeltaObject.getInt("hue");
                    colorDelta.saturation = colorDeltaObject.getInt("saturation");
                    colorDelta.brightness = colorDeltaObject.getInt("brightness");
                    colorSettings.colorDelta = colorDelta;

                    colorSettings.speed = speed;
                    try {
                        colorSettings.algorithm = HueMode.valueOf(algorithm);
                    } catch (IllegalArgumentException e) {
                        // unknown algorithm name; keep the current algorithm
                    }
                } else {
                    // optString yields an empty string when menuSetting is absent.
                    menuSetting = jsonObject.optString("menuSetting");
                }

                // expert and mode are assigned last. An unknown styleName makes
                // AmbilightMode.valueOf throw IllegalArgumentException out of this method after
                // expert has already changed.
                expert = isExpert;
                mode = AmbilightMode.valueOf(style);
            }
        } catch (JSONException e) {
            // malformed data is ignored
        }
    }

    @Override
    public boolean equals(Object obj) {
        super.equals(obj);
        ColorAmbilightStyle colorAmbilightStyle = (ColorAmbilightStyle) obj;
        boolean result = false;

        // The result is true only when both modes are non-null and have the same string form.
        // ColorSettings.equals also needs non-null, equal hueColor and colorDelta, and it ignores
        // speed and algorithm. menuSetting and expert are not compared here.
        if (null != colorAmbilightStyle && null != colorAmbilightStyle.mode && null != mode) {
            result = colorAmbilightStyle.mode.toString().equals(mode.toString())
                    && colorAmbilightStyle.colorSettings.equals(colorSettings);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so equal objects always share a hash code
        // whatever their fields hold.
        int result = 14445;
        return result;
    }

}
