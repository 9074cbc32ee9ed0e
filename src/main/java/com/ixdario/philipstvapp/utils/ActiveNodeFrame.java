/*
 * Holds the id of a parent node's active child and serializes it as an object with the single key
 * "activenode_id". toJson returns null if building that object fails.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "Active Node" json frame
 * 
 */
public final class ActiveNodeFrame extends JsonFrame
{
    public int activeNodeId;//Active node id 

    public final JSONObject toJson()
    {
        JSONObject activeNodeObject = null;
        try
        {
            activeNodeObject = new JSONObject();
            activeNodeObject.put("activenode_id", activeNodeId);
        }
        catch (JSONException e)
        {
            activeNodeObject = null;
        }

        return activeNodeObject;
    }

}
