/*
 * Stand-in for a Philips Hue bridge (a device, not rebuilt): its REST API v1 over HTTP on port 80, as the
 * app's request/CreateUserRequest, the Hue SDK stand-in (com.philips.lighting.hue.sdk.PHHueSDK) and the TV
 * (standin.tv.TvAmbilight, Ambilight+Hue) call it. It keeps a link button, the users it created and its
 * lights with their state; every answer is computed from that state.
 * - POST /api {"devicetype"}: a new user while the link button was pressed in the last 30 s, else error 101.
 *   The answer is one object ({"success":{"username"}} or {"error":{..}}), as CreateUserRequest reads it;
 *   a real bridge wraps it in an array.
 * - GET /api/config (or with an unknown user): the public part of its configuration (name, mac, bridgeid);
 *   GET /api/USER/config: all of it, with the whitelist of users.
 * - GET /api/USER/lights, PUT /api/USER/lights/ID (name), PUT /api/USER/lights/ID/state (on, bri, hue, sat).
 * Run: java -cp CLASSES standin.hue.HueBridge [address [port]] (port 80 needs root); press Enter to press its
 * link button.
 */
package standin.hue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.tv.Json;

public class HueBridge {
    /** The bridge's port, the HTTP default (CreateUserRequest names no port). */
    public static final int DEFAULT_PORT = 80;
    static final long LINK_WINDOW_MS = 30000;
    public static final String[] LIGHT_NAMES = {"Hue color lamp 1", "Hue color lamp 2", "Hue go", "Hue lightstrip"};

    private final InetAddress address;
    private final int port;
    private final String mac;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // state, guarded by this
    private long linkPressedAt = -LINK_WINDOW_MS;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> lights = new LinkedHashMap<>();

    public HueBridge(InetAddress address, int port) {
        this.address = address;
        this.port = port;
        byte[] ip = address.getAddress();
        mac = String.format("00:17:88:%02x:%02x:%02x", ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff);
        for (int i = 0; i < LIGHT_NAMES.length; i++) {
            // the last one is switched off at the wall: not reachable
            Map<String, Object> state = Json.obj("on", false, "bri", 254L, "hue", 8418L, "sat", 140L,
                    "effect", "none", "alert", "none", "colormode", "hs", "reachable", i < LIGHT_NAMES.length - 1);
            lights.put(String.valueOf(i + 1), Json.obj("state", state, "type", "Extended color light",
                    "name", LIGHT_NAMES[i], "modelid", "LCT015", "uniqueid", mac + ":01:00:0" + (i + 1) + "-0b",
                    "swversion", "1.46.13"));
        }
    }

    public static void main(String[] args) throws IOException {
        InetAddress address = args.length > 0 ? InetAddress.getByName(args[0]) : InetAddress.getLoopbackAddress();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        HueBridge bridge = new HueBridge(address, port).start();
        System.out.println("Hue bridge stand-in on http://" + address.getHostAddress() + ":" + port + " (" + bridge.mac
                + "); press Enter to press its link button");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (in.readLine() != null) {
            bridge.pressLinkButton();
            System.out.println("link button pressed: a user can be created in the next 30 s");
        }
        bridge.stop();
    }

    public HueBridge start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getMac() {
        return mac;
    }

    /** The round button on top of the bridge: a user can be created in the next 30 s. */
    public synchronized void pressLinkButton() {
        linkPressedAt = System.currentTimeMillis();
    }

    /** The users created, with their device type. */
    public synchronized Map<String, String> getUsers() {
        return new LinkedHashMap<>(users);
    }

    /** The state of a light: on, bri, hue, sat, reachable, ... */
    public synchronized Map<String, Object> getLightState(String id) {
        return new LinkedHashMap<>(state(lights.get(id)));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            String method = ex.getRequestMethod();
            Object body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.length < 2 || !"api".equals(path[1])) {
                reply(ex, 404, error(4, ex.getRequestURI().getPath(), "method, GET, not available for resource"));
                return;
            }
            Object answer;
            synchronized (this) {
                if (path.length == 2 && "POST".equals(method)) {
                    answer = createUser(body);
                } else if (path.length == 3 && "config".equals(path[2]) || path.length == 4 && "config".equals(path[3])
                        && !users.containsKey(path[2])) {
                    answer = publicConfig();
                } else if (path.length < 4 || !users.containsKey(path[2])) {
                    answer = List.of(error(1, "/" + (path.length > 3 ? path[3] : ""), "unauthorized user"));
                } else {
                    answer = resource(method, path, body);
                }
            }
            reply(ex, 200, answer);
        } catch (IllegalArgumentException | ClassCastException | NullPointerException e) {
            reply(ex, 400, List.of(error(2, "", "body contains invalid json: " + e.getMessage())));
        }
    }

    private Object createUser(Object body) {
        String deviceType = Json.str(body, "devicetype");
        if (deviceType == null || deviceType.isEmpty()) {
            return error(5, "/", "invalid/missing parameters in body");
        }
        if (System.currentTimeMillis() - linkPressedAt > LINK_WINDOW_MS) {
            return error(101, "", "link button not pressed");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder user = new StringBuilder();
        for (byte b : bytes) {
            user.append(String.format("%02x", b & 0xff));
        }
        users.put(user.toString(), deviceType);
        return Json.obj("success", Json.obj("username", user.toString()));
    }

    /** An authorized user's request: path is /api/USER/RESOURCE[/ID[/state]]. */
    private Object resource(String method, String[] path, Object body) {
        if ("config".equals(path[3]) && path.length == 4) {
            // A real bridge's full configuration also carries network, time and software-update
            // fields, such as netmask, gateway, timezone and swupdate; this stub adds only
            // ipaddress, linkbutton and whitelist to the public part.
            Map<String, Object> config = publicConfig();
            Map<String, Object> whitelist = new LinkedHashMap<>();
            for (Map.Entry<String, String> user : users.entrySet()) {
                // On a real bridge each whitelist entry also holds "create date" and "last use
                // date"; here it holds only the device type as name.
                whitelist.put(user.getKey(), Json.obj("name", user.getValue()));
            }
            config.put("ipaddress", address.getHostAddress());
            config.put("linkbutton", System.currentTimeMillis() - linkPressedAt <= LINK_WINDOW_MS);
            config.put("whitelist", whitelist);
            return config;
        }
        if (!"lights".equals(path[3])) {
            return List.of(error(3, "/" + path[3], "resource, /" + path[3] + ", not available"));
        }
        if (path.length == 4) {
            return lights;
        }
        Map<String, Object> light = lights.get(path[4]);
        String address = "/lights/" + path[4] + (path.length > 5 ? "/" + path[5] : "");
        if (light == null || path.length > 6 || path.length == 6 && !"state".equals(path[5])) {
            return List.of(error(3, address, "resource, " + address + ", not available"));
        }
        if ("GET".equals(method)) {
            return path.length == 6 ? state(light) : light;
        }
        List<Object> results = new ArrayList<>();
        Map<String, Object> target = path.length == 6 ? state(light) : light;
        for (Map.Entry<?, ?> change : ((Map<?, ?>) body).entrySet()) {
            String key = (String) change.getKey();
            Object value = change.getValue();
            boolean known = path.length == 6 ? List.of("on", "bri", "hue", "sat").contains(key) : "name".equals(key);
            if (!known) {
                results.add(error(6, address + "/" + key, "parameter, " + key + ", not available"));
                continue;
            }
            if (value instanceof Long) {
                long max = "hue".equals(key) ? 65535 : 254;
                value = Math.max("bri".equals(key) ? 1 : 0, Math.min(max, (Long) value));
            }
            // A real bridge answers error 201 (device is set to off) when bri, hue or sat is sent
            // to a light that is off; this stub stores the value whatever "on" is.
            target.put(key, value);
            results.add(Json.obj("success", Json.obj(address + "/" + key, value)));
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state(Map<String, Object> light) {
        return (Map<String, Object>) light.get("state");
    }

    private Map<String, Object> publicConfig() {
        return Json.obj("name", "Philips hue", "datastoreversion", "70", "swversion", "1935144040",
                "apiversion", "1.31.0", "mac", mac, "bridgeid", mac.replace(":", "").substring(0, 6).toUpperCase()
                        + "FFFE" + mac.replace(":", "").substring(6).toUpperCase(),
                "factorynew", false, "modelid", "BSB002");
    }

    private static Map<String, Object> error(int type, String address, String description) {
        return Json.obj("error", Json.obj("type", type, "address", address, "description", description));
    }

    private static void reply(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
