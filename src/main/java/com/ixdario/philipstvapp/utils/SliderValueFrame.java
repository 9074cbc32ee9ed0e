/*
 * Builds a JSON object holding a slider id under "slider_id" and its value under "value", through
 * toJson.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "Slider Value" json frame
 * 
 */
public final class SliderValueFrame extends JsonFrame
{
    int sliderId;
    int value;

    /**
     * Package-private, so only classes in this package can create frames.
     */
    SliderValueFrame()
    {
    }

    public final JSONObject toJson()
    {
        JSONObject frameJsonObject = null;
        try
        {
            frameJsonObject = new JSONObject();
            frameJsonObject.put("slider_id", sliderId);
            frameJsonObject.put("value", value);
        }
        catch (JSONException e)
        {
            // A JSONException yields null rather than a partial object, so callers must check the
            // result for null.
            frameJsonObject = null;
        }
        return frameJsonObject;
    }

}
