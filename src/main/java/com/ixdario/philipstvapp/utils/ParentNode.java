/*
 * Content of a parent node. It keeps which child is active in the ActiveNodeFrame created with the
 * node, updates that id from "activenode_id" in the current settings, and serializes it through
 * that frame.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Parent node and its data</h1>
 * 
 */
public final class ParentNode extends NodeData
{
    public ActiveNodeFrame activeNodeFrame;

    /**
     * Default.
     */
    public ParentNode()
    {
        activeNodeFrame = new ActiveNodeFrame();
    }

    @Override
    public final void setCurrentSettings(final JSONObject currSettingsOfChildren)
    {
        final ActiveNodeFrame activeNodeFrame = this.activeNodeFrame;

        if (currSettingsOfChildren != null)
        {
            try
            {
                // A missing or non-integer id leaves the previous active id in place.
                activeNodeFrame.activeNodeId = currSettingsOfChildren.getInt("activenode_id");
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
        return activeNodeFrame.toJson();
    }

}
