// Stands in for the Philips Hue SDK (com.philips.lighting.hue.sdk.PHHueSDK), which is not served.
// It does the SDK's work over HTTP against the Hue bridges of the network (a real one, or standin.hue.HueBridge):
// - search(): asks port 80 of each address to search, GET /api/config, and keeps those that answer as a bridge
//   (with their MAC). The addresses to search are this machine's own IPv4 addresses (a bridge stand-in run
//   on it) and those the setting (system property) "hue.search" lists, comma separated.
// - connect(ap): GET /api/USER/config with the access point's user name; the bridge is connected when the
//   answer holds its whitelist (the user is known), and its lights are read (GET /api/USER/lights).
// - updateLight(light): PUT /api/USER/lights/ID with the light's name.
// Calls to the bridge run on the SDK's own thread; the search reports to the registered PHSDKListener.
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PHHueSDK {
    /** The error a search that found no bridge reports (the SDK's PHMessageType.BRIDGE_NOT_FOUND). */
    public static final int BRIDGE_NOT_FOUND = 1157;
    static final int TIMEOUT_MS = 1500;

    private final List<PHAccessPoint> accessPointsFound = new CopyOnWriteArrayList<PHAccessPoint>();
    private final List<PHLight> lights = new CopyOnWriteArrayList<PHLight>();
    private volatile PHAccessPoint accessPoint;
    private volatile PHSDKListener listener;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PHHueSDK");
        thread.setDaemon(true);
        return thread;
    });

    public void registerSDKListener(PHSDKListener listener) {
        this.listener = listener;
    }

    /** The bridge the SDK is connected to, or null. */
    public PHAccessPoint getAccessPoint() {
        return accessPoint;
    }

    public boolean isAccessPointConnected(PHAccessPoint ap) {
        PHAccessPoint connected = accessPoint;
        return connected != null && ap != null && ap.getIpAddress() != null
                && ap.getIpAddress().equals(connected.getIpAddress());
    }

    /** Searches the bridges (see the top); the registered listener gets them, or BRIDGE_NOT_FOUND. */
    public void search() {
        worker.execute(() -> {
            List<PHAccessPoint> found = new ArrayList<PHAccessPoint>();
            for (String ip : addressesToSearch()) {
                try {
                    JSONObject config = new JSONObject(call("GET", "http://" + ip + "/api/config", null));
                    if (config.has("bridgeid") && config.has("mac")) {
                        found.add(new PHAccessPoint(config.getString("mac"), ip, null));
                    }
                } catch (IOException | JSONException e) {
                    // no bridge there
                }
            }
            accessPointsFound.clear();
            accessPointsFound.addAll(found);
            PHSDKListener l = listener;
            if (l != null) {
                if (found.isEmpty()) {
                    l.onError(BRIDGE_NOT_FOUND, "No bridge found");
                } else {
                    l.onAccessPointsFound(new ArrayList<PHAccessPoint>(found));
                }
            }
        });
    }

    private static Set<String> addressesToSearch() {
        Set<String> addresses = new LinkedHashSet<String>();
        String given = System.getProperty("hue.search");
        if (given != null) {
            for (String address : given.split(",")) {
                if (!address.trim().isEmpty()) {
                    addresses.add(address.trim());
                }
            }
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp()) {
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        if (a instanceof Inet4Address) {
                            addresses.add(a.getHostAddress());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no interfaces to ask
        }
        return addresses;
    }

    /** Connects to the bridge with the access point's user name; the lights are read once it is connected. */
    public void connect(final PHAccessPoint ap) {
        worker.execute(() -> {
            if (ap.getIpAddress() == null || ap.getUsername() == null) {
                return;
            }
            String base = "http://" + ap.getIpAddress() + "/api/" + ap.getUsername();
            try {
                JSONObject config = new JSONObject(call("GET", base + "/config", null));
                if (!config.has("whitelist")) {
                    return; // the user is not known to the bridge
                }
                ap.setMacAddress(config.getString("mac"));
                JSONObject all = new JSONObject(call("GET", base + "/lights", null));
                List<PHLight> read = new ArrayList<PHLight>();
                for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject light = all.getJSONObject(id);
                    read.add(new PHLight(id, light.getString("name"),
                            new PHLightState(light.getJSONObject("state").getBoolean("reachable"))));
                }
                lights.clear();
                lights.addAll(read);
                accessPoint = ap;
            } catch (IOException | JSONException e) {
                // not connected
            }
        });
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    /** The lights of the connected bridge, as last read (empty when none is connected). */
    public List<PHLight> getAllLights() {
        return lights;
    }

    /** Writes the light's name to the connected bridge and keeps it in the lights read. */
    public void updateLight(final PHLight light) {
        final PHAccessPoint ap = accessPoint;
        if (ap == null) {
            return;
        }
        for (int i = 0; i < lights.size(); i++) {
            if (lights.get(i).getIdentifier().equals(light.getIdentifier())) {
                lights.set(i, light);
            }
        }
        worker.execute(() -> {
            try {
                call("PUT", "http://" + ap.getIpAddress() + "/api/" + ap.getUsername() + "/lights/"
                        + light.getIdentifier(), new JSONObject().put("name", light.getName()).toString());
            } catch (IOException | JSONException e) {
                // the bridge is gone; the next connect reads the lights again
            }
        });
    }

    private static String call(String method, String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
