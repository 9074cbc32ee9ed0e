/*
 * Holds an hour, minute and second and serializes them as an object with "hour", "minute" and
 * "second" keys. A failure while building the object yields null.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "TIME PICKER" json frame
 * 
 */
public final class TimeFrame extends JsonFrame
{
    int hour;
    int minute;
    int second;

    public final JSONObject toJson()
    {
        JSONObject timeObject = null;
        try
        {
            timeObject = new JSONObject();
            timeObject.put("hour", hour);
            timeObject.put("minute", minute);
            timeObject.put("second", second);
        }
        catch (JSONException e)
        {
            timeObject = null;
        }
        return timeObject;
    }
}
