/*
 * Holds a toggle's on or off state and serializes it as an object with one boolean "value" key.
 * toJson returns null if building the object fails.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "toggle" json frame
 * 
 */
public final class ToggleFrame extends JsonFrame
{
    public boolean value;

    ToggleFrame()
    {
    }

    public final JSONObject toJson()
    {
        JSONObject booleanObject = null;
        try
        {
            booleanObject = new JSONObject();
            booleanObject.put("value", value);
        }
        catch (JSONException e)
        {
            booleanObject = null;
        }

        return booleanObject;
    }

}
