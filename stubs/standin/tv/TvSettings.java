/*
 * Part of the stand-in for a Philips TV (see TvStandIn): the TV's settings menu as the JSON API 6 serves it,
 * GET menuitems/settings/structure (the tree), POST menuitems/settings/current (the values of the nodes asked),
 * POST menuitems/settings/update (new values) and POST strings (the texts of string ids), with the
 * "menuitems/settings/version" notifychange key that changes with every new value.
 * The tree is data: the other parts add their nodes (TvAmbilight adds the Ambilight ones) with the builders
 * below and read or change their values; it keeps no meaning of its own.
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class TvSettings implements TvStandIn.Part {

    /** A node of the menu: PARENT_NODE (children, active child), LIST_NODE (items), SLIDER_NODE or TOGGLE_NODE. */
    public static final class Node {
        public final int id;
        public final String context;
        public final String type;
        public final String stringId;
        final List<Node> children = new ArrayList<>();
        /** LIST_NODE items: enum id, string id, available. */
        final List<Item> items = new ArrayList<>();
        final int min;
        final int max;
        /** Whether the TV offers the setting now. */
        public boolean available = true;
        /** PARENT_NODE: the active child's id; LIST_NODE: the selected enum id; SLIDER_NODE: the value. */
        public int value;
        /** TOGGLE_NODE: the value. */
        public boolean on;

        Node(int id, String context, String type, String stringId, int min, int max) {
            this.id = id;
            this.context = context;
            this.type = type;
            this.stringId = stringId;
            this.min = min;
            this.max = max;
        }

        /** The structure of this node and its children, as menuitems/settings/structure answers it. */
        Map<String, Object> structure() {
            Map<String, Object> data = new LinkedHashMap<>();
            switch (type) {
                case "PARENT_NODE":
                    List<Object> nodes = new ArrayList<>();
                    for (Node child : children) {
                        nodes.add(child.structure());
                    }
                    data.put("nodes", nodes);
                    break;
                case "LIST_NODE":
                    List<Object> enums = new ArrayList<>();
                    for (Item item : items) {
                        enums.add(Json.obj("enum_id", item.id, "string_id", item.stringId, "icon", ""));
                    }
                    data.put("enums", enums);
                    break;
                case "SLIDER_NODE":
                    data.put("slider_data", Json.obj("min", min, "max", max, "step_size", 1));
                    break;
                default:
                    break;
            }
            return Json.obj("node_id", id, "context", context, "type", type, "string_id", stringId, "icon", "",
                    "data", data);
        }

        /** The current data of this node, as menuitems/settings/current answers and update carries it. */
        Map<String, Object> current() {
            switch (type) {
                case "PARENT_NODE":
                    return Json.obj("activenode_id", value);
                case "LIST_NODE":
                    List<Object> values = new ArrayList<>();
                    for (Item item : items) {
                        values.add(Json.obj("enum_id", item.id, "controllable", true, "available", item.available,
                                "string_id", item.stringId, "icon", ""));
                    }
                    return Json.obj("selected_item", value, "enum_values", values);
                case "TOGGLE_NODE":
                    return Json.obj("value", on);
                default:
                    return Json.obj("value", value);
            }
        }

        /** Applies update data; a value the node cannot take (unknown child or item, out of range) is refused. */
        boolean update(Object data) {
            switch (type) {
                case "PARENT_NODE": {
                    int id = Integer.parseInt(Json.str(data, "activenode_id"));
                    for (Node child : children) {
                        if (child.id == id && child.available) {
                            value = id;
                            return true;
                        }
                    }
                    return false;
                }
                case "LIST_NODE": {
                    int id = Integer.parseInt(Json.str(data, "selected_item"));
                    for (Item item : items) {
                        if (item.id == id && item.available) {
                            value = id;
                            return true;
                        }
                    }
                    return false;
                }
                case "TOGGLE_NODE":
                    on = Boolean.parseBoolean(Json.str(data, "value"));
                    return true;
                case "SLIDER_NODE": {
                    int v = Integer.parseInt(Json.str(data, "value"));
                    if (v < min || v > max) {
                        return false;
                    }
                    value = v;
                    return true;
                }
                default:
                    return false;
            }
        }

        /** The selected item of a LIST_NODE, null when none. */
        public Item selected() {
            for (Item item : items) {
                if (item.id == value) {
                    return item;
                }
            }
            return null;
        }

        /** The active child of a PARENT_NODE, null when none. */
        public Node active() {
            for (Node child : children) {
                if (child.id == value) {
                    return child;
                }
            }
            return null;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    /** An item of a LIST_NODE. */
    public static final class Item {
        public final int id;
        public final String stringId;
        /** A name for the item that the owning part understands (e.g. the style constant it stands for). */
        public final String name;
        public boolean available = true;

        Item(int id, String stringId, String name) {
            this.id = id;
            this.stringId = stringId;
            this.name = name;
        }
    }

    private final TvStandIn tv;
    private final Node root;
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final List<Consumer<Node>> listeners = new ArrayList<>();
    private int nextId = 1;
    private int version = 1;
    /** The version the notifychange reports: the menu's version once no value changed for SETTLE_MS. */
    private int announced = 1;
    private ScheduledFuture<?> announcing;
    private final ScheduledExecutorService announcer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TV menu version");
        t.setDaemon(true);
        return t;
    });
    static final long SETTLE_MS = 400;
    /** The version of the values last read with menuitems/settings/current. */
    private int versionRead;

    TvSettings(TvStandIn tv) {
        this.tv = tv;
        root = new Node(nextId++, "settings", "PARENT_NODE", text("settings", "Settings"), 0, 0);
    }

    // ------------------------------------------------------------------ building the tree

    /** Gives a string id its (English) text; returns the id. */
    String text(String stringId, String text) {
        strings.put(stringId, text);
        return stringId;
    }

    /** A PARENT_NODE with its children; the first child is the active one. */
    Node parent(String context, String text, Node... children) {
        Node node = new Node(nextId++, context, "PARENT_NODE", text(context, text), 0, 0);
        for (Node child : children) {
            node.children.add(child);
        }
        node.value = children.length > 0 ? children[0].id : 0;
        return node;
    }

    /** A LIST_NODE; items are {name, text} pairs, numbered from 1; the first is selected. */
    Node list(String context, String text, String[]... items) {
        Node node = new Node(nextId++, context, "LIST_NODE", text(context, text), 0, 0);
        for (String[] item : items) {
            node.items.add(new Item(node.items.size() + 1, text(context + "_" + item[0].toLowerCase(), item[1]), item[0]));
        }
        node.value = node.items.isEmpty() ? 0 : 1;
        return node;
    }

    Node slider(String context, String text, int min, int max, int value) {
        Node node = new Node(nextId++, context, "SLIDER_NODE", text(context, text), min, max);
        node.value = value;
        return node;
    }

    Node toggle(String context, String text, boolean on) {
        Node node = new Node(nextId++, context, "TOGGLE_NODE", text(context, text), 0, 0);
        node.on = on;
        return node;
    }

    /** Adds a node (with its children) under the root of the menu. */
    Node add(Node node) {
        root.children.add(node);
        return node;
    }

    /** Calls the listener with each node an update changed (holding the TV's lock). */
    void onUpdate(Consumer<Node> listener) {
        listeners.add(listener);
    }

    // ------------------------------------------------------------------ state

    /** The node of the context, null when the menu has none. */
    public Node node(String context) {
        return find(root, context);
    }

    private static Node find(Node node, String context) {
        if (node.context.equals(context)) {
            return node;
        }
        for (Node child : node.children) {
            Node found = find(child, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Node byId(Node node, int id) {
        if (node.id == id) {
            return node;
        }
        for (Node child : node.children) {
            Node found = byId(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A value was changed (by the TV itself or an update): the menu's version moves on, and the notify loop
     * reports it once the menu has settled (a slider dragged sends several values in a row).
     */
    void changed() {
        version++;
        if (announcing != null) {
            announcing.cancel(false);
        }
        announcing = announcer.schedule(() -> {
            synchronized (tv) {
                announced = version;
                tv.changed();
            }
        }, SETTLE_MS, TimeUnit.MILLISECONDS);
    }

    /** A value set on the TV itself (its own menu): a slider's value, a list's item, a parent's active child. */
    public void set(String context, int value) {
        synchronized (tv) {
            Node node = node(context);
            node.value = value;
            for (Consumer<Node> listener : listeners) {
                listener.accept(node);
            }
            changed();
        }
    }

    public int getVersion() {
        synchronized (tv) {
            return version;
        }
    }

    /** Whether the values were read (menuitems/settings/current) since they last changed. */
    public boolean isRead() {
        synchronized (tv) {
            return versionRead == version;
        }
    }

    // ------------------------------------------------------------------ API

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) {
        switch (path) {
            case "/6/menuitems/settings/structure":
                ex.getResponseHeaders().set("ETag", String.valueOf(nextId));
                return root.structure();
            case "/6/menuitems/settings/current": {
                List<Object> values = new ArrayList<>();
                for (Object asked : (List<?>) Json.get(body, "nodes")) {
                    Node node = byId(root, Integer.parseInt(Json.str(asked, "nodeid")));
                    if (node != null) {
                        values.add(Json.obj("value", Json.obj("Nodeid", node.id, "Controllable", true,
                                "Available", node.available, "data", node.current())));
                    }
                }
                versionRead = version;
                return Json.obj("values", values);
            }
            case "/6/menuitems/settings/update": {
                List<Node> updated = new ArrayList<>();
                boolean valueChanged = false;
                for (Object entry : (List<?>) Json.get(body, "values")) {
                    Node node = byId(root, Integer.parseInt(Json.str(entry, "value", "Nodeid")));
                    String before = node != null ? Json.write(node.current()) : null;
                    if (node == null || !node.available || !node.update(Json.get(entry, "value", "data"))) {
                        throw new IllegalArgumentException("node " + Json.str(entry, "value", "Nodeid") + " refused "
                                + Json.write(Json.get(entry, "value", "data")));
                    }
                    valueChanged |= !Json.write(node.current()).equals(before);
                    updated.add(node);
                }
                for (Node node : updated) {
                    for (Consumer<Node> listener : listeners) {
                        listener.accept(node);
                    }
                }
                if (valueChanged) {
                    changed();
                }
                return null;
            }
            case "/6/strings": {
                List<Object> translations = new ArrayList<>();
                for (Object asked : (List<?>) Json.get(body, "strings")) {
                    String id = Json.str(asked, "string_id");
                    if (strings.containsKey(id)) {
                        translations.add(Json.obj("string_id", id, "string_translation", strings.get(id)));
                    }
                }
                return Json.obj("translations", translations);
            }
            default:
                return TvStandIn.NOT_MINE;
        }
    }

    @Override
    public void notification(Map<String, Object> state) {
        state.put("menuitems/settings/version", Json.obj("version", String.valueOf(announced)));
    }

    @Override
    public String[][] watched() {
        return new String[][] {{"menuitems/settings/version", "version"}};
    }
}
