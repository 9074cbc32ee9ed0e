/*
 * Holds a picked day, month and year as package-visible ints, and writes them as a JSON object
 * with the keys date, month and year.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "DATE PICKER" json frame
 * 
 */
public final class DateFrame extends JsonFrame
{
    int date;
    int month;
    int year;

    public final JSONObject toJson()
    {
        JSONObject dateObject = null;
        try
        {
            dateObject = new JSONObject();
            dateObject.put("date", date);
            dateObject.put("month", month);
            dateObject.put("year", year);
        }
        catch (JSONException e)
        {
            // On a JSONException the method returns null, so callers get either all three keys or
            // nothing.
            dateObject = null;
        }
        return dateObject;
    }
}
