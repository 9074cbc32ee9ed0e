/*
 * Keeps the date a date picker node shows. setCurrentSettings copies "date", "month" and "year"
 * from the current settings into the DateFrame created with the node, and toJson returns that
 * frame's JSON.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Date picker node and its data
 * 
 */
public final class DatePickerNode extends NodeData
{
    private final DateFrame dateFrame;

    DatePickerNode()
    {
        dateFrame = new DateFrame();
    }

    @Override
    public final void setCurrentSettings(final JSONObject dateCurrentSettingsData)
    {
        final DateFrame dateFrameObj = dateFrame;
        if (dateCurrentSettingsData != null)
        {
            try
            {
                // The keys are read in order, so if one is missing or not an integer, the fields
                // before it keep their new values and the later ones keep their old values.
                dateFrameObj.date = dateCurrentSettingsData.getInt("date");
                dateFrameObj.month = dateCurrentSettingsData.getInt("month");
                dateFrameObj.year = dateCurrentSettingsData.getInt("year");
            }
            catch (JSONException e)
            {
                // settings that could not be read are ignored
            }
        }
    }

    @Override
    public final JSONObject toJson()
    {
        return dateFrame.toJson();
    }
}
