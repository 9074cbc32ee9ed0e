/*
 * Models a node made of several sliders. The constructor builds one MultipleSliderItemNode per
 * entry of the static "sliders" array. setCurrentSettings passes each entry of "values" to the
 * slider at the same position, and toJson collects each slider's JSON under "enum_values".
 */
package com.ixdario.philipstvapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the multiple slider node data
 * 
 */
public final class MultipleSliderNode extends NodeData
{
    private final List<MultipleSliderItemNode> sliders;

    MultipleSliderNode(final JSONObject data)
    {
        super();

        sliders = new ArrayList<>();
        JSONArray slidersArray = null;
        try
        {
            slidersArray = data.getJSONArray("sliders");

            // Reached only when "sliders" is an array. Otherwise the list stays empty.
            parseSliders(slidersArray);
        }
        catch (JSONException e)
        {
            // no "sliders" array: the node has no sliders
        }
    }

    private void parseSliders(final JSONArray slidersArray)
    {
        if (slidersArray != null)
        {
            try
            {
                for (int i = 0; i < slidersArray.length(); i++)
                {
                    // A non-object entry throws, so sliders before it are kept and later ones are
                    // dropped.
                    final MultipleSliderItemNode slider = new MultipleSliderItemNode(slidersArray.getJSONObject(i));
                    sliders.add(slider);
                }
            }
            catch (Exception e)
            {
                // keeps the sliders parsed so far
            }
        }
    }

    @Override
    public final void setCurrentSettings(final JSONObject data)
    {
        if (data != null)
        {
            try
            {
                final JSONArray sliderValues = data.getJSONArray("values");

                final int length = sliderValues.length();

                for (int i = 0; i < length; i++)
                {
                    // Values are matched to sliders by position, not by "slider_id". If a later
                    // value is not an object, the earlier sliders keep their updates.
                    sliders.get(i).setCurrentSettings(sliderValues.getJSONObject(i));
                }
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
        JSONObject multipleSliderObject = null;
        try
        {
            multipleSliderObject = new JSONObject();

            final JSONArray enumArray = new JSONArray();
            for (int i = 0; i < sliders.size(); i++)
            {
                // Output entry i belongs to slider i.
                enumArray.put(sliders.get(i).toJson());
            }

            multipleSliderObject.put("enum_values", enumArray);
        }
        catch (JSONException e)
        {
            multipleSliderObject = null;
        }

        return multipleSliderObject;
    }
}
