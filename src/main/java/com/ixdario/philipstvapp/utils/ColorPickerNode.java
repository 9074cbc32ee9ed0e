package com.ixdario.philipstvapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Color picker node and its data
 * 
 */
public final class ColorPickerNode extends NodeData
{
    /**
     * Holds the current settings, and toJson sends only this frame.
     */
    private final ColorPickerFrame colorPickerFrame;

    /**
     * Holds the colors as Integer values in array order. It stays empty when the data is null or
     * has no "colors" array.
     */
    private final List colors;

    ColorPickerNode(final JSONObject colorPickerData)
    {
        colorPickerFrame = new ColorPickerFrame();
        colors = new ArrayList<>();

        parseColors(colorPickerData);
    }

    /**
     * Parses the list of available colors in color picker node <b>Example
     * JSONArray:::</b><br>
     * "data": {<br>
     * "colors": [<br>
     * 255, <br>
     * 100, <br>
     * 30000, <br>
     * 16777000, <br>
     * 6074 <br>
     * ] <br>
     * }
     * 
     * @param colorPickerData
     *            The JSON data for colors
     */
    private void parseColors(final JSONObject colorPickerData)
    {
        if (colorPickerData != null)
        {
            try
            {
                final JSONArray colorsArray = colorPickerData.getJSONArray("colors");

                for (int i = 0; i < colorsArray.length(); i++)
                {
                    // A non-integer entry throws and ends the loop, so only the entries before it
                    // are kept.
                    colors.add(Integer.valueOf(colorsArray.getInt(i)));
                }
            }
            catch (JSONException e)
            {
                // keeps the colors parsed so far
            }
        }
    }

    @Override
    public final void setCurrentSettings(final JSONObject colorPickerCurrentSettingsData)
    {
        colorPickerFrame.setCurrentSettings(colorPickerCurrentSettingsData);
    }

    @Override
    public final JSONObject toJson()
    {
        return colorPickerFrame.toJson();
    }
}
