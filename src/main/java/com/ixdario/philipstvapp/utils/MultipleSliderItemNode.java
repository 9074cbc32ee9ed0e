package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the MULTIPLE SLIDER ITEM node type, which has min, max, slider id int
 * values in this and will show the picker to add the values.
 * 
 */
public final class MultipleSliderItemNode extends NodeData
{
    private final SliderValueFrame sliderValue = new SliderValueFrame();

    /** The slider id for this node */
    private final int sliderId;

    /** Integer variable representing the max range presented by this slider */
    private final int max;

    /** Integer variable representing the min range represented by this picker */
    private final int min;

    /** Integer variable representing the step size of the slider values */
    private final int stepSize;

    /**
     * Constructs multiple slider node, this will hold the picker information of
     * multiple slider. <br>
     * <b>Example JSON:<b><br>
     * <li>"slider_id": 1 <br>
     * <li>"slider_data": { <br>
     * <li>"min": 100, <br>
     * <li>"max": 1000, <br>
     * <li>"step_size": 10 <br>
     * <li>} <br>
     */
    MultipleSliderItemNode(final JSONObject nodeObject)
    {
        // These defaults stand for any value not read. A failed read keeps what was parsed before
        // it: for example, slider_id read but min missing gives sliderId set, with min, max and
        // stepSize 0.
        int smin = 0;
        int smax = 0;
        int sstepSize = 0;
        int ssliderId = 0;

        if (nodeObject != null)
        {
            try
            {
                ssliderId = nodeObject.getInt("slider_id");
                final JSONObject sliderDataObj = nodeObject.getJSONObject("slider_data");

                smin = sliderDataObj.getInt("min");

                smax = sliderDataObj.getInt("max");

                // step_size is optional here and defaults to 0 through optInt, unlike in
                // SliderNode, where it is required.
                sstepSize = sliderDataObj.optInt("step_size");
            }
            catch (JSONException e)
            {
                sstepSize = 0;
            }
        }

        max = smax;
        min = smin;
        stepSize = sstepSize;
        sliderId = ssliderId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setCurrentSettings(final JSONObject currentSettings)
    {
        final SliderValueFrame sliderValueFrame = sliderValue;
        if (currentSettings != null)
        {
            try
            {
                // slider_id is read before value. If value is missing, the new slider_id is kept
                // together with the old value.
                sliderValueFrame.sliderId = currentSettings.getInt("slider_id");
                sliderValueFrame.value = currentSettings.getInt("value");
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
        return sliderValue.toJson();
    }
}
