/*
 * Holds a slider's current value and serializes it as an object with one "value" key. toJson
 * returns null if the object cannot be built.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "slider" json frame
 * 
 */
public final class SliderFrame extends JsonFrame
{
    public int value;

    SliderFrame()
    {
    }

    public final JSONObject toJson()
    {
        JSONObject sliderObject = null;
        try
        {
            sliderObject = new JSONObject();
            sliderObject.put("value", value);
        }
        catch (JSONException e)
        {
            sliderObject = null;
        }

        return sliderObject;
    }

}
