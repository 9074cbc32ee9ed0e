/*
 * Content of a text entry node. setCurrentSettings copies the integer "value" from the current
 * settings into the TextEntryFrame created with the node, and toJson returns that frame's JSON.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TEXT ENTRY node and its data
 * 
 */
public final class TextEntryNode extends NodeData
{
    private final TextEntryFrame textEntryFrame;

    TextEntryNode()
    {
        textEntryFrame = new TextEntryFrame();
    }

    @Override
    public final void setCurrentSettings(final JSONObject data)
    {
        final TextEntryFrame textEntryRef = textEntryFrame;
        if (data != null)
        {
            try
            {
                // A missing or non-integer value leaves the previous value unchanged.
                textEntryRef.value = data.getInt("value");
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
        return textEntryFrame == null ? null : textEntryFrame.toJson();
    }
}
