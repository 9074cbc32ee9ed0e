/*
 * Holds one item of a list node (its numeric id, string id, icon, and whether it is controllable
 * and available) and writes it as a JSON object under snake_case keys.
 */
package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the "enum value" json frame of a list node item
 * 
 */
public final class EnumItemFrame extends JsonFrame
{
    public int enumId;

    public boolean controllable;

    public boolean available;

    public String stringId;

    public String icon;

    EnumItemFrame()
    {
    }

    public final JSONObject toJson()
    {
        JSONObject enumObject = null;
        try
        {
            enumObject = new JSONObject();
            enumObject.put("enum_id", enumId);
            enumObject.put("controllable", controllable);
            enumObject.put("available", available);
            // A null stringId or icon is removed from the object by org.json's put, so the item
            // then lacks that key.
            enumObject.put("string_id", stringId);
            enumObject.put("icon", icon);
        }
        catch (JSONException e)
        {
            // A failed put returns null instead of a partly filled object.
            enumObject = null;
        }

        return enumObject;
    }

}
