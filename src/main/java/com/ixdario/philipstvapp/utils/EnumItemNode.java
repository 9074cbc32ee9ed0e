package com.ixdario.philipstvapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum item node and its data
 * 
 */
public final class EnumItemNode extends NodeData
{
    /**
     * Holds the current settings. The enumId and stringId fields below are the static values read
     * at construction.
     */
    public final EnumItemFrame enumItemFrame;

    /**
     * Enum id of ENUM NODE, which will be used to detect selected item inside
     * list.
     */
    public final int enumId;

    /**
     * String id of the item.
     */
    public final String stringId;

    /**
     * Icon name of the item.
     */
    private final String icon;

    /**
     * Constructs list menu items
     * 
     * @param enumObject
     *            The JSONobject presenting the enum item. Example data:
     *            "enum_id": 0,"string_id": "smdl_picture","icon": "PictureMenu"
     */
    EnumItemNode(final JSONObject enumObject)
    {
        enumItemFrame = new EnumItemFrame();
        int id = 0;
        String stringIdString = null;
        String iconString = null;
        if (enumObject != null)
        {
            try
            {
                // enum_id is required. If it is missing, the exception skips the optional reads,
                // leaving enumId 0 and stringId and icon null. optString returns an empty string,
                // not null, for a missing key.
                id = enumObject.getInt("enum_id");
                stringIdString = enumObject.optString("string_id");
                iconString = enumObject.optString("icon");

            }
            catch (JSONException e)
            {
                iconString = null;
            }
        }

        enumId = id;
        stringId = stringIdString;
        icon = iconString;
    }

    @Override
    public final void setCurrentSettings(final JSONObject enumItemCurrentSettingsObject)
    {
        final EnumItemFrame enumItemFrameObj = enumItemFrame;
        if (enumItemCurrentSettingsObject != null)
        {
            try
            {
                // The three required keys are read first. If one is missing, the fields before it
                // are already updated, while string_id and icon keep their old values.
                enumItemFrameObj.enumId = enumItemCurrentSettingsObject.getInt("enum_id");
                enumItemFrameObj.controllable = enumItemCurrentSettingsObject.getBoolean("controllable");
                enumItemFrameObj.available = enumItemCurrentSettingsObject.getBoolean("available");
                enumItemFrameObj.stringId = enumItemCurrentSettingsObject.optString("string_id");
                enumItemFrameObj.icon = enumItemCurrentSettingsObject.optString("icon");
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
        return enumItemFrame.toJson();
    }

}
