package com.ixdario.philipstvapp.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the TV's settings menu JSON (menuitems/settings/structure, current and update).
 * <ul>
 * <li>structure: a node {"node_id","context","type","string_id","icon","data"}; a PARENT_NODE
 * holds its child nodes in data.nodes.
 * <li>current and update values: [{"value":{"Nodeid":id,"data":{..}}}], the data being the
 * node's current settings as its {@link NodeData} reads and writes them; current values also
 * tell whether the TV offers the node ("Available").
 * </ul>
 */
public final class LogTags {

    public static final String TAG = LogTags.class.getSimpleName();

    /** Parent id of the root node. */
    private static final int NO_PARENT = -1;

    private LogTags() {
    }

    /**
     * Flattens the menu tree into its nodes by node id, parents before their children. Each node
     * keeps the ids of its children and the id of its parent.
     */
    public static Map<Integer, NodeStaticStructure> parseStructure(JSONObject root) {
        Map<Integer, NodeStaticStructure> nodes = new LinkedHashMap<Integer, NodeStaticStructure>();
        addNode(root, NO_PARENT, nodes);
        return nodes;
    }

    private static void addNode(JSONObject packet, int parentId, Map<Integer, NodeStaticStructure> nodes) {
        JSONObject data = packet.optJSONObject("data");
        JSONArray children = data == null ? null : data.optJSONArray("nodes");
        List<Integer> childIds = null;
        if (children != null) {
            childIds = new ArrayList<Integer>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    childIds.add(child.optInt("node_id"));
                }
            }
        }
        NodeStaticStructure node = new NodeStaticStructure(packet, childIds, parentId);
        nodes.put(node.nodeId, node);
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    addNode(child, node.nodeId, nodes);
                }
            }
        }
    }

    /**
     * Applies the current values to the nodes they name; values of nodes not in the map are
     * skipped.
     *
     * @return the same map
     */
    public static Map parseCurrentValues(JSONArray values, Map nodeMap) {
        for (int i = 0; i < values.length(); i++) {
            JSONObject entry = values.optJSONObject(i);
            JSONObject value = entry == null ? null : entry.optJSONObject("value");
            if (value == null) {
                continue;
            }
            NodeStaticStructure node = (NodeStaticStructure) nodeMap.get(value.optInt("Nodeid"));
            if (node != null) {
                node.available = value.optBoolean("Available");
                if (node.content != null) {
                    node.content.setCurrentSettings(value.optJSONObject("data"));
                }
            }
        }
        return nodeMap;
    }

    /** The update values of the given nodes: each node's id and its current settings. */
    public static JSONArray toValuesArray(List nodes) throws JSONException {
        JSONArray values = new JSONArray();
        for (Object item : nodes) {
            NodeStaticStructure node = (NodeStaticStructure) item;
            JSONObject value = new JSONObject();
            value.put("Nodeid", node.nodeId);
            value.put("data", node.content.toJson());
            values.put(new JSONObject().put("value", value));
        }
        return values;
    }
}
