package com.ixdario.philipstvapp.utils;

import org.json.JSONObject;

/**
 * <h1>NodeData</h1> The NodeData is the base class of the data of a node.
 * Every node holds two sets of data:
 * <li>Static data: given when the node is created.
 * <li>Dynamic data: current settings for given node.
 * 
 */
public abstract class NodeData
{
    /**
     * Package-private, so every node type is defined in this package. Subclasses get static data
     * in their constructor and dynamic data through setCurrentSettings.
     */
    NodeData()
    {
    }

    /**
     * Applies the node's current settings read from the given json object
     */
    public abstract void setCurrentSettings(JSONObject currSettingsOfChildren);

    /**
     * Builds the json object holding the node's current settings
     * 
     * @return Json Object with the current settings
     */
    public abstract JSONObject toJson();
}
