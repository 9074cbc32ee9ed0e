/*
 * Describes one node of the settings tree: its id, type, context, texts, icon, raw data string,
 * child list and position, plus a NodeData content object chosen by the node type. One constructor
 * takes values that are already separated, with the data as a JSON string. The other reads a whole
 * node packet. Both use a switch over NodeType to pick the content subclass, and that content
 * later receives current settings and produces JSON.
 */
package com.ixdario.philipstvapp.utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * nodes hierarchy
 * 
 */
public class NodeStaticStructure
{
    public final int nodeId;

    public final String stringId;

    public final String context;

    public final String type;

    /**
     * Raw text of the node's "data" object. The content object is built from its parsed form.
     */
    public final String data;


    public final String icon;

    public final int position;

    public final NodeData content;

    private final List children;

    /** Whether the TV offers this setting now ("Available" in the current values). */
    public boolean available;

    public NodeStaticStructure(final int id, final String type, final String actualContext, final String msgId,
            final String iconName, final String dataString, final List childList, final int pos)
    {
        nodeId = id;
        stringId = msgId;
        context = actualContext;
        this.type = type;
        position = pos;
        children = childList;
        data = dataString;
        icon = iconName;
        JSONObject dataJSONObject = null;
        try
        {
            // Text that is not valid JSON leaves dataJSONObject null, and the content constructors
            // below then receive null.
            dataJSONObject = new JSONObject(dataString);
        }
        catch (JSONException ex)
        {
            dataJSONObject = null;
        }
        // valueOf needs the exact constant name, such as "LIST_NODE". Any other string throws
        // IllegalArgumentException, and a null type throws NullPointerException.
        final NodeType nodeType = NodeType.valueOf(type);

        switch (nodeType)
        {
            case PARENT_NODE:
                // Parent, time, date, text entry and toggle content is built without the data
                // object. Only the other types read it.
                content = new ParentNode();
                break;
            case LIST_NODE:
                content = new ListNode(dataJSONObject);
                break;
            case COLOR_PICKER_NODE:
                content = new ColorPickerNode(dataJSONObject);
                break;
            case WALL_COLOR_NODE:
                content = new ColorListSetting(dataJSONObject);
                break;
            case SLIDER_NODE:
                content = new SliderNode(dataJSONObject);
                break;
            case MULTIPLE_SLIDER:
                content = new MultipleSliderNode(dataJSONObject);
                break;
            case TIME_PICKER:
                content = new TimePickerNode();
                break;
            case DATE_PICKER:
                content = new DatePickerNode();
                break;
            case TEXT_ENTRY:
                content = new TextEntryNode();
                break;
            case TOGGLE_NODE:
                content = new BooleanSetting();
                break;
            default:
                content = null;
        }
    }

    /**
     * Reads "node_id", "context", "type" and "data" as required keys. "icon" and "string_id" are
     * optional, and optString returns an empty string when they are absent.
     */
    NodeStaticStructure(final JSONObject packet, final List childList, final int pos)
    {
        int id = 0;
        String actualContext = null;
        String type = null;
        String iconString = null;
        String stringIdString = null;
        String dataString = null;
        NodeData nodeContent;

        if (packet != null)
        {
            try
            {
                // The locals are filled in reading order, so the fields keep whatever was read
                // before a missing key. For example, a packet with "node_id" 7 but no "context"
                // ends with nodeId 7, every string null and content null.
                id = packet.getInt("node_id");
                actualContext = packet.getString("context");
                type = packet.getString("type");
                iconString = packet.optString("icon");
                stringIdString = packet.optString("string_id");

                // Required for every type: a packet without a "data" object gets null content,
                // even for types whose content ignores the data.
                JSONObject dataJson = packet.getJSONObject("data");
                // Kept as text, so data has the same form the string-based constructor stores.
                dataString = dataJson.toString();

                final NodeType nodeType = NodeType.valueOf(type);

                switch (nodeType)
                {
                    case PARENT_NODE:
                        nodeContent = new ParentNode();
                        break;
                    case LIST_NODE:
                        dataJson = packet.getJSONObject("data");
                        nodeContent = new ListNode(dataJson);
                        break;
                    case SLIDER_NODE:
                        dataJson = packet.getJSONObject("data");
                        nodeContent = new SliderNode(dataJson);
                        break;
                    case MULTIPLE_SLIDER:
                        dataJson = packet.getJSONObject("data");
                        nodeContent = new MultipleSliderNode(dataJson);
                        break;
                    case DATE_PICKER:
                        packet.getJSONObject("data");
                        nodeContent = new DatePickerNode();
                        break;
                    case TIME_PICKER:
                        packet.getJSONObject("data");
                        nodeContent = new TimePickerNode();
                        break;
                    case TEXT_ENTRY:
                        packet.getJSONObject("data");
                        nodeContent = new TextEntryNode();
                        break;
                    case TOGGLE_NODE:
                        packet.getJSONObject("data");
                        nodeContent = new BooleanSetting();
                        break;
                    case COLOR_PICKER_NODE:
                        dataJson = packet.getJSONObject("data");
                        nodeContent = new ColorPickerNode(dataJson);
                        break;
                    case WALL_COLOR_NODE:
                        dataJson = packet.getJSONObject("data");
                        nodeContent = new ColorListSetting(dataJson);
                        break;
                    default:
                        nodeContent = null;
                        break;
                }
            }
            catch (JSONException e)
            {
                nodeContent = null;
            }
        }
        else
        {
            nodeContent = null;
        }

        nodeId = id;
        stringId = stringIdString;
        context = actualContext;
        this.type = type;
        position = pos;
        // The field holds the same list reference the caller passed.
        children = childList;
        data = dataString;
        icon = iconString;
        content = nodeContent;
    }
}
