package com.ixdario.philipstvapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "colors" json frame of a color picker or wall color node
 * 
 */
public final class ColorPickerFrame extends JsonFrame
{
    private final List<Integer> colors = new ArrayList<>();

    ColorPickerFrame()
    {
    }

    /**
     * Reads the current colors, e.g. "colors": [255, 100, 30000]
     */
    public final void setCurrentSettings(final JSONObject currentSettings)
    {
        if (currentSettings != null)
        {
            try
            {
                final JSONArray colorsArray = currentSettings.getJSONArray("colors");
                colors.clear();
                for (int i = 0; i < colorsArray.length(); i++)
                {
                    colors.add(Integer.valueOf(colorsArray.getInt(i)));
                }
            }
            catch (JSONException e)
            {
                // settings that could not be read are ignored
            }
        }
    }

    public final JSONObject toJson()
    {
        JSONObject colorObject = null;
        try
        {
            colorObject = new JSONObject();
            colorObject.put("colors", new JSONArray(colors));
        }
        catch (JSONException e)
        {
            colorObject = null;
        }
        return colorObject;
    }
}
