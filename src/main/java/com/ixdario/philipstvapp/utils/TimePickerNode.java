/*
 * Content of a time picker node. setCurrentSettings copies "hour", "minute" and "second" into the
 * TimeFrame owned by the node, and toJson returns that frame's JSON.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time Picker node and its data
 * 
 */
public final class TimePickerNode extends NodeData
{
    private final TimeFrame timeFrame = new TimeFrame();

    /**
     * Default.
     */
    TimePickerNode()
    {
        super();
    }

    @Override
    public final void setCurrentSettings(final JSONObject data)
    {
        final TimeFrame timeFrameObj = timeFrame;
        if (data != null)
        {
            try
            {
                // The keys are read in order. If one is missing, the fields before it keep their
                // new values and the rest keep their old ones.
                timeFrameObj.hour = data.getInt("hour");
                timeFrameObj.minute = data.getInt("minute");
                timeFrameObj.second = data.getInt("second");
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
        return timeFrame.toJson();
    }

}
