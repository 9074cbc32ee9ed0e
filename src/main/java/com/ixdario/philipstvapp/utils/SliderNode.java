package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the slider node type, which has min, max, step size and current
 * value.
 * 
 */
public final class SliderNode extends NodeData
{
    public final SliderFrame sliderFrame;

    /** Integer variable representing the max range presented by this slider */
    public final int max;

    /** Integer variable representing the min range represented by this picker */
    public final int min;

    /** Integer variable representing the step size of the slider values */
    private final int stepSize;

    /**
     * Constructs slider node, this will hold the picker information like max,
     * min and step size. <br>
     * <b>Example JSON:<b><br>
     * "slider_data": { <br>
     * "min": 100, <br>
     * "max": 1000, <br>
     * "step_size": 10 <br>
     * }
     */
    SliderNode(final JSONObject sliderData)
    {
        sliderFrame = new SliderFrame();

        int smin = 0;
        int smax = 0;
        int sstepSize = 0;

        if (sliderData != null)
        {
            try
            {
                // Expects the whole node data object, which wraps the bounds in slider_data. All
                // three keys are required here: a missing step_size keeps min and max as read,
                // with stepSize 0.
                final JSONObject sliderObj = sliderData.getJSONObject("slider_data");

                smin = sliderObj.getInt("min");

                smax = sliderObj.getInt("max");

                sstepSize = sliderObj.getInt("step_size");
            }
            catch (JSONException e)
            {
                sstepSize = 0;
            }
        }

        max = smax;
        min = smin;
        stepSize = sstepSize;
    }

    @Override
    public final void setCurrentSettings(final JSONObject sliderCurrentSettingsData)
    {
        final SliderFrame sliderFrame = this.sliderFrame;
        if (sliderCurrentSettingsData != null)
        {
            try
            {
                // A missing or non-integer value keeps the previous value, which is 0 until set.
                sliderFrame.value = sliderCurrentSettingsData.getInt("value");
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
        return sliderFrame.toJson();
    }

}
