/*
 * Models a list setting whose items come from the static "enums" array and whose state comes from
 * the current settings. setCurrentSettings feeds each "enum_values" entry to an item, records
 * "selected_item" and rebuilds availableItems from the items marked available. getSelectedIndex
 * maps the selected enum id to a position in that filtered list, and toJson writes the state back.
 */
package com.ixdario.philipstvapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * list node and its data
 * 
 */
public final class ListNode extends NodeData
{
    public final List<EnumItemNode> enumItems = new ArrayList<>();
    public final List<EnumItemNode> availableItems = new ArrayList<>();
    /**
     * An enum id, not a list position. It stays -1 until the current settings report a selection.
     */
    public int selectedItem = -1;
    /**
     * Cleared only when setCurrentSettings sees the reported selection differ from the stored one.
     */
    public boolean pendingUpdate = false;

    ListNode(final JSONObject data)
    {
        super();

        JSONArray enumsArray = null;
        try
        {
            enumsArray = data.getJSONArray("enums");
            parseEnums(enumsArray);
        }
        catch (JSONException e)
        {
            // no "enums" array: the list stays empty
        }
    }

    /**
     * This method will be used to add the items to list that comes under
     * "enums" array under "list" node data.
     * 
     * @param enumsArray
     *            The JSONArray "enums" inside List node. Example to parse:
     *            "enums": [{"enum_id": 0,"string_id": "smdl_picture","icon": "PictureMenu"}]
     */
    private void parseEnums(final JSONArray enumsArray)
    {
        if (enumsArray != null)
        {
            try
            {
                for (int i = 0; i < enumsArray.length(); i++)
                {
                    // An entry that is not an object throws, so items before it are kept and later
                    // ones are dropped.
                    final EnumItemNode enumItem = new EnumItemNode(enumsArray.getJSONObject(i));
                    enumItems.add(enumItem);
                }
            }
            catch (Exception e)
            {
                // keeps the items parsed so far
            }
        }
    }
    /**
     * Refills the list of available enum items
     */
    private void updateAvailableItems()
    {
        availableItems.clear();
        for (int i = 0; i < enumItems.size(); i++)
        {
            EnumItemFrame enumView = enumItems.get(i).enumItemFrame;
            if (enumView!=null && true == enumView.available)
            {
                availableItems.add(enumItems.get(i));
            }
        }
    }

    /**
     * Creates an List of ids corresponding to each item
     * 
     */
    public final List<String> getStringIds()
    {
        List<String> itemIds = new ArrayList<>();

        for (int i = 0; i < enumItems.size(); i++)
        {
            // Index i of the result names item i of enumItems. An id is empty when its entry had
            // no "string_id".
            itemIds.add(i, enumItems.get(i).stringId);
        }

        return itemIds;
    }

    @Override
    public final void setCurrentSettings(final JSONObject currentSettingsData)
    {
        if (currentSettingsData != null)
        {
            try
            {
                final JSONArray enumValues = currentSettingsData.getJSONArray("enum_values");

                final int length = enumValues.length();

                for (int i = 0; i < length; i++)
                {
                    // Values are matched to items by position, not by enum id.
                    enumItems.get(i).setCurrentSettings(enumValues.getJSONObject(i));
                }

                // optInt yields 0 when the key is absent, which is why has() is checked before the
                // value is used.
                final int currentSettingsSelectedItem = currentSettingsData.optInt("selected_item");

                // For example, with selectedItem 3 and a reported 5, selectedItem becomes 5 and
                // pendingUpdate is cleared. A reported 3 leaves both unchanged.
                if (currentSettingsData.has("selected_item") && currentSettingsSelectedItem != selectedItem)
                {
                    pendingUpdate = false;
                    selectedItem = currentSettingsSelectedItem;
                }

                updateAvailableItems();
            }
            catch (JSONException e)
            {
                // settings that could not be read are ignored
            }
        }
    }

    public final int getSelectedIndex()
    {
        // Example: if the available items have enum ids 0, 2 and 5 and selectedItem is 5, the
        // result is 2.
        for (int i = 0; i < availableItems.size(); i++)
        {
            if (selectedItem == availableItems.get(i).enumId)
            {
                return i;
            }
        }

        // Also returned when the selection is unavailable or unset, so the first available item
        // stands in.
        return 0;
    }

    @Override
    public final JSONObject toJson()
    {
        JSONObject listContentObject = null;
        try
        {
            listContentObject = new JSONObject();
            listContentObject.put("selected_item", selectedItem);

            final JSONArray enumArray = new JSONArray();
            for (int i = 0; i < enumItems.size(); i++)
            {
                // Every item is written, available or not, in enumItems order.
                enumArray.put(enumItems.get(i).toJson());
            }

            listContentObject.put("enum_values", enumArray);
        }
        catch (JSONException e)
        {
            listContentObject = null;
        }
        return listContentObject;
    }

}
