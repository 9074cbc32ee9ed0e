/*
 * AmbilightStyle that round-trips the inherited mode and expert flag, plus an optional
 * picture-style menu setting, through a JSONObject with the keys styleName, isExpert and
 * menuSetting.
 */
package com.ixdario.philipstvapp.ambilight;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleSettings extends AmbilightStyle
{
    @SuppressWarnings("UnusedDeclaration")
    private static final String logTag = StyleSettings.class.getSimpleName();
    private String menuSetting;

    public StyleSettings()
    {
        super();
    }

    @Override
    public final JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("styleName", mode.toString());
            jsonObject.put("isExpert", expert);
            jsonObject.put("menuSetting", menuSetting);
        }
        catch (JSONException ex)
        {
        }
        return jsonObject;
    }

    @Override
    public final void fromJson(JSONObject json)
    {
        // Both required keys are read before anything is assigned, so a missing styleName or
        // isExpert throws JSONException and leaves the object unchanged; a null json does nothing.
        if (json != null)
        {
            try
            {
                String modename = json.getString("styleName");
                boolean isExpert = json.getBoolean("isExpert");
                String menuSetting = json.optString("menuSetting");

                // Finally all successfull set
                expert = isExpert;
                mode = AmbilightMode.valueOf(modename);

                if (!TextUtils.isEmpty(menuSetting))
                {
                    // The stored value is the style's label, so GAME is kept as Game.
                    this.menuSetting = PictureStyle.valueOf(menuSetting).toString();
                }
            }
            catch (JSONException ex)
            {
            }
        }
    }
}
