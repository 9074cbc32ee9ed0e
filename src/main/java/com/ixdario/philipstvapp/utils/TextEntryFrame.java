/*
 * Holds a text entry node's current value as an int and serializes it as an object with one
 * "value" key. It returns null if building the object fails.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "text entry" json frame
 * 
 */
public final class TextEntryFrame extends JsonFrame
{
    int value;

    TextEntryFrame()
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
