/*
 * Stand-in for a Philips TV (a device, not rebuilt): the TV's JSON API 6 over HTTP on port 1925, as the
 * app's request classes (request/*Request, tvdata/NotifyThread2, services/SystemInfoFetcher) call it,
 * with HTTP digest authentication, PIN pairing and the notifychange long-poll, and announced with JmDNS
 * as services/JmdnsDiscoveryEngine looks for it. Its state (volume, power, channel, context, pairings,
 * last keys) changes with the requests; every answer is computed from it.
 * The secrets are libPtaCore's (com.ixdario.ptacore.PtaCore), so run it with
 * -Djava.library.path=DIR where stubs/native/build.sh DIR put the libPtaCore stand-in.
 * Run: java -Djava.library.path=DIR -cp CLASSES:jmdns.jar standin.tv.TvStandIn [address [port]]
 */
package standin.tv;

import com.ixdario.ptacore.PtaCore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class TvStandIn {
    public static final int DEFAULT_PORT = 1925;
    /** The JmDNS type JmdnsDiscoveryEngine listens to; it then uses the advertised port over HTTP. */
    public static final String SERVICE_TYPE = "_philipstv_rpc._tcp.local.";
    /** "6_": SystemInfoFetcher.parseServicePrefix reads the API version from the service name. */
    public static final String SERVICE_NAME = "6_Philips TV stand-in";
    static final String NAME = "Philips TV stand-in";
    static final String SERIAL = "ZH1A1604000001";
    static final String NETTV_VERSION = "6.0.2";
    static final String REALM = "XTV";
    static final int PAIR_TIMEOUT_S = 60;
    static final String[] CHANNEL_NAMES = {"TV One", "TV Two", "News 24", "Sport", "Movies"};
    static final String ALL_LIST = "allter";
    static final String FAV_LIST = "1";
    private static final Pattern DIGEST_PARAM = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]*)");

    private final InetAddress address;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private JmDNS jmdns;
    /** After leaveNetwork(): the TV's port, bound but never accepting, and the connections that fill its queue. */
    private final List<Closeable> offNetwork = new ArrayList<>();
    /** A TV takes this long to switch its power: meanwhile the power key and wake-ups do nothing. */
    public static final long POWER_SWITCH_MILLIS = 2000;
    /** How long a notifychange is held when nothing differs (the app's read timeout is 150 s). */
    public volatile long notifyHoldMillis = 60000;

    // TV state, guarded by this
    private int volume = 15;
    private final int minVolume = 0;
    private final int maxVolume = 60;
    private boolean muted = false;
    private String power = "On";
    private long powerSwitched;
    private int preset = 1;
    private String listId = ALL_LIST;
    private String[] context = {"WatchTv", "Playstate", "NA", "NA"};
    /** The TV guide source: "ip" is the programme-data server (stubs/standin/epg), the guide the app shows. */
    String epgSource = "ip";
    private final List<String> keys = new ArrayList<>();
    private int changes;
    private boolean stopped;
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, String> paired = new HashMap<>();
    private Pairing pending;
    /** The areas of the API kept in their own files of this folder (see Part). */
    private final List<Part> parts = new ArrayList<>();
    private final TvRemote remote;
    /** The settings menu (the parts add their nodes) and the Ambilight. */
    public final TvSettings settings;
    public final TvAmbilight ambilight;
    /** The channel database edits (favourites), channel logos and EPG source. */
    public final TvChannels channels;
    /** The recorder: recordings, schedule, disk, and the streams of channels and recordings. */
    public final TvRecordings recordings;

    /**
     * One area of the TV's API (remote, Ambilight, recordings, ...) kept in its own file: it answers its own
     * paths from its own state, and adds its keys to the notifychange state. Called holding the TV's lock.
     */
    interface Part {
        /**
         * The answer to a request of path that passed authentication: the JSON to send (null: 200 without a
         * body), REPLIED when the part sent its answer itself, or NOT_MINE when the path is not this part's.
         */
        Object answer(HttpExchange ex, String path, boolean post, Object body) throws IOException;

        /** Adds this part's keys to the state notifychange answers with. */
        default void notification(Map<String, Object> state) {
        }

        /** The paths of its notifychange keys whose change the client's view is compared with (as WATCHED). */
        default String[][] watched() {
            return new String[0][];
        }

        /** A key of the remote, pressed on the app or on the TV's own remote. */
        default void key(String key) {
        }

        /** The TV starts: a part with servers of its own opens them. */
        default void start() throws IOException {
        }

        /** The TV stops: the part releases what it holds. */
        default void stop() {
        }

        /** Adds this part's entries to featuring.jsonfeatures of /system. */
        default void features(Map<String, Object> jsonfeatures) {
        }
    }

    static final Object NOT_MINE = new Object();
    static final Object REPLIED = new Object();

    private static final class Pairing {
        String deviceId;
        String authKey;
        String pin;
        long timestamp;
    }

    public TvStandIn(InetAddress address, int port) {
        this.address = address;
        this.port = port;
        remote = add(new TvRemote(this));
        add(new TvCompanion(this));
        settings = add(new TvSettings(this));
        ambilight = add(new TvAmbilight(this, settings));
        add(new TvRenderer(this));
        channels = add(new TvChannels(this));
        recordings = add(new TvRecordings(this));
        add(new TvApps(this));
    }

    /** Adds an area of the API; its state changes are announced with changed(). */
    synchronized <T extends Part> T add(T part) {
        parts.add(part);
        return part;
    }

    public static void main(String[] args) throws IOException {
        InetAddress address = args.length > 0 ? InetAddress.getByName(args[0]) : lanAddress();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        TvStandIn tv = new TvStandIn(address, port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(tv::stop));
        System.out.println("TV stand-in on http://" + address.getHostAddress() + ":" + port
                + " announced as '" + SERVICE_NAME + "' " + SERVICE_TYPE);
    }

    /** This machine's LAN address: the first IPv4 address of an interface that is up and not loopback. */
    public static InetAddress lanAddress() throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isUp() && !ni.isLoopback()) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        return a;
                    }
                }
            }
        }
        return InetAddress.getLoopbackAddress();
    }

    public TvStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        jmdns = JmDNS.create(address, "philips-tv-standin");
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, SERVICE_NAME, getPort(), "Philips TV stand-in"));
        for (Part part : parts) {
            part.start();
        }
        return this;
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        for (Part part : parts) {
            part.stop();
        }
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException e) {
                System.out.println("JmDNS close: " + e.getMessage());
            }
            jmdns = null;
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        for (Closeable each : offNetwork) {
            try {
                each.close();
            } catch (IOException e) {
                System.out.println("close: " + e.getMessage());
            }
        }
        offNetwork.clear();
    }

    /**
     * The TV leaves the network as a TV does (unplugged, its Wi-Fi gone): JmDNS says goodbye as stop() does, and
     * its address stops answering, so connections to it time out rather than being refused. Its port stays bound,
     * listening but never accepting, with its accept queue kept full: the system answers no new connection.
     * Its port is bound again a second after stop(), once the requests under way have ended, so that none of them
     * takes a place in the queue.
     */
    public void leaveNetwork() throws IOException {
        int tvPort = getPort();
        stop();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ServerSocket silent = new ServerSocket();
        offNetwork.add(silent);
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress(address, tvPort), 1);
        for (int i = 0; i < 64; i++) {
            Socket queued = new Socket();
            offNetwork.add(queued);
            try {
                queued.connect(silent.getLocalSocketAddress(), 200);
            } catch (SocketTimeoutException full) {
                return;
            }
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The PIN the TV shows for the pending pairing; null when none. */
    public synchronized String getPin() {
        return pending != null ? pending.pin : null;
    }

    public synchronized List<String> getLastKeys() {
        return new ArrayList<>(keys);
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized String getPowerState() {
        return power;
    }

    /** The remote-control side: pointer, text field, wake-on-LAN. */
    public TvRemote remote() {
        return remote;
    }

    public synchronized int getCurrentCcid() {
        return ccid(preset);
    }

    /** Device ids paired with this TV, with their auth keys. */
    public synchronized Map<String, String> getPairedDevices() {
        return new HashMap<>(paired);
    }

    /** A key of the remote (RemoteKey labels), from the app's /input/key or from the TV's own remote. */
    public synchronized void pressKey(String key) {
        switch (key) {
            case "VolumeUp": volume = Math.min(maxVolume, volume + 1); muted = false; break;
            case "VolumeDown": volume = Math.max(minVolume, volume - 1); muted = false; break;
            case "Mute": muted = !muted; break;
            case "Standby":
                if (System.currentTimeMillis() - powerSwitched >= POWER_SWITCH_MILLIS) {
                    power = "On".equals(power) ? "Standby" : "On";
                    powerSwitched = System.currentTimeMillis();
                }
                break;
            case "PowerOn": power = "On"; break;
            case "PowerOff": power = "Standby"; break;
            case "ChannelStepUp": preset = preset % CHANNEL_NAMES.length + 1; watchTv(); break;
            case "ChannelStepDown": preset = (preset + CHANNEL_NAMES.length - 2) % CHANNEL_NAMES.length + 1; watchTv(); break;
            case "Home": context = new String[] {"NA", "Home", "NA", "NA"}; break;
            case "WatchTV": case "Back": case "Exit": watchTv(); break;
            default: break;
        }
        for (Part part : parts) {
            part.key(key);
        }
        keys.add(key);
        if (keys.size() > 50) {
            keys.remove(0);
        }
        changed();
    }

    /** A wake-up (Wake-on-LAN) powers on a TV in standby that is not still switching; true when it did. */
    synchronized boolean wake() {
        if (!"Standby".equals(power) || System.currentTimeMillis() - powerSwitched < POWER_SWITCH_MILLIS) {
            return false;
        }
        power = "On";
        powerSwitched = System.currentTimeMillis();
        changed();
        return true;
    }

    private void watchTv() {
        context = new String[] {"WatchTv", "Playstate", "NA", "NA"};
    }

    /** The state changed: a held notifychange answers. Call holding the TV's lock. */
    void changed() {
        changes++;
        notifyAll();
    }

    static int ccid(int preset) {
        return 500 + preset;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object body = Json.parse(text);
            boolean post = "POST".equals(method) || "PUT".equals(method);
            switch (path) {
                case "/system":
                case "/6/system":
                    reply(ex, 200, systemInfo());
                    return;
                case "/system/serialnumber_encrypted":
                    reply(ex, 200, Json.obj("serialnumber_encrypted", encrypt(SERIAL)));
                    return;
                case "/6/pair/request":
                    reply(ex, 200, pairRequest(body));
                    return;
                case "/6/pair/grant":
                    Map<String, String> granting = new HashMap<>();
                    synchronized (this) {
                        if (pending != null) {
                            granting.put(pending.deviceId, pending.authKey);
                        }
                    }
                    if (authorized(ex, granting)) {
                        reply(ex, 200, pairGrant(body));
                    }
                    return;
                default:
                    break;
            }
            Map<String, String> users;
            synchronized (this) {
                // user "1" with libPtaCore's password until a device has paired, the paired devices after
                users = paired.isEmpty() ? Map.of("1", PtaCore.getAuthPassword()) : new HashMap<>(paired);
            }
            if (!authorized(ex, users)) {
                return;
            }
            Object answer = null; // a POST is answered 200 without a body
            synchronized (this) {
                switch (path) {
                    case "/6/input/key":
                        pressKey(Json.str(body, "key"));
                        break;
                    case "/6/audio/volume":
                        if (post) {
                            muted = Boolean.TRUE.equals(Json.get(body, "muted"));
                            volume = Math.max(minVolume, Math.min(maxVolume, Integer.parseInt(Json.str(body, "current"))));
                            changed();
                        } else {
                            answer = Json.obj("muted", muted, "current", volume, "min", minVolume, "max", maxVolume);
                        }
                        break;
                    case "/6/activities/tv":
                        if (post) {
                            int ccid = Integer.parseInt(Json.str(body, "channel", "ccid"));
                            if (ccid <= ccid(0) || ccid > ccid(CHANNEL_NAMES.length)) {
                                reply(ex, 404, Json.obj("error", "unknown channel " + ccid));
                                return;
                            }
                            String before = preset + listId + context[0];
                            preset = ccid - ccid(0);
                            String list = Json.str(body, "channelList", "id");
                            if (ALL_LIST.equals(list) || FAV_LIST.equals(list)) {
                                listId = list;
                            }
                            watchTv();
                            if (!before.equals(preset + listId + context[0])) { // the channel it shows already: no change
                                changed();
                            }
                        } else {
                            answer = activity();
                        }
                        break;
                    case "/6/powerstate":
                        if (post) {
                            power = "Standby".equals(Json.str(body, "powerstate")) ? "Standby" : "On";
                            changed();
                        } else {
                            answer = Json.obj("powerstate", power);
                        }
                        break;
                    case "/6/context":
                        answer = contextJson();
                        break;
                    case "/6/channeldb/tv":
                        answer = channelDb();
                        break;
                    case "/6/channeldb/tv/channelLists/" + ALL_LIST:
                        // the lists never change: version "1"; If-None-Match with it gets 304
                        if ("1".equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                            ex.sendResponseHeaders(304, -1);
                            ex.close();
                            return;
                        }
                        ex.getResponseHeaders().set("ETag", "1");
                        answer = channelList();
                        break;
                    case "/6/notifychange":
                        answer = awaitChange(Json.get(body, "notification"));
                        break;
                    default:
                        answer = NOT_MINE;
                        for (Part part : parts) {
                            answer = part.answer(ex, path, post, body);
                            if (answer != NOT_MINE) {
                                break;
                            }
                        }
                        if (answer == REPLIED) {
                            return;
                        } else if (answer == NOT_MINE) {
                            reply(ex, 404, Json.obj("error", "Not Found"));
                            return;
                        }
                }
            }
            if (answer == null) {
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else {
                reply(ex, 200, answer);
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            reply(ex, 400, Json.obj("error", "Bad request: " + e.getMessage()));
        } catch (InterruptedException e) {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Digest authentication as utils/DigestAuthentication answers it: no (or an empty) Authorization or an
     * unknown nonce gets 401 with a challenge; a wrong user or response gets 403 (a new challenge would
     * make the app's Downloader send again without end).
     */
    private boolean authorized(HttpExchange ex, Map<String, String> users) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> p = new HashMap<>();
        if (header != null && header.startsWith("Digest ")) {
            Matcher m = DIGEST_PARAM.matcher(header.substring(7));
            while (m.find()) {
                p.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
            }
        }
        boolean knownNonce;
        synchronized (this) {
            knownNonce = p.get("nonce") != null && nonces.contains(p.get("nonce"));
        }
        if (!knownNonce) {
            String nonce = randomHex(16);
            synchronized (this) {
                nonces.add(nonce);
            }
            ex.getResponseHeaders().set("WWW-Authenticate",
                    "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\"" + randomHex(8) + "\"");
            reply(ex, 401, Json.obj("error", "Unauthorized"));
            return false;
        }
        String password = users.get(p.get("username"));
        String uri = ex.getRequestURI().getPath();
        if (password != null && uri.equals(p.get("uri"))) {
            String ha1 = md5(p.get("username") + ":" + p.get("realm") + ":" + password);
            String ha2 = md5(ex.getRequestMethod() + ":" + uri);
            String expected = md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
            if (REALM.equals(p.get("realm")) && expected.equals(p.get("response"))) {
                return true;
            }
        }
        reply(ex, 403, Json.obj("error", "Forbidden"));
        return false;
    }

    // ------------------------------------------------------------------ answers

    private Map<String, Object> systemInfo() {
        Map<String, Object> jsonfeatures = Json.obj("editfavorites", List.of("TVChannels"),
                "textentry", List.of("context_based", "initial_string_available"),
                "inputkey", List.of("key"), "pointer", List.of("context_based"));
        synchronized (this) {
            for (Part part : parts) {
                part.features(jsonfeatures);
            }
        }
        return Json.obj("menulanguage", "English", "name", NAME, "country", "Netherlands",
                "serialnumber_encrypted", encrypt(SERIAL),
                "softwareversion_encrypted", encrypt("TPM161E_012.002.045.001"),
                "model_encrypted", encrypt("55PUS7601/12"),
                "deviceid_encrypted", encrypt("sitv" + SERIAL.toLowerCase()),
                "nettvversion", NETTV_VERSION, "epgsource", epgSource,
                "api_version", Json.obj("Major", 6, "Minor", 2, "Patch", 0),
                "featuring", Json.obj(
                        "jsonfeatures", jsonfeatures,
                        "systemfeatures", Json.obj("tvtype", "consumer", "content", List.of("dms_tad", "pvr"),
                                "pairing_type", "digest_auth_pairing", "companion_screen", "true")),
                "notifyChange", "http", "os_type", "Linux");
    }

    /** A new PIN pairing for the device of the body; a request while one is pending replaces it. */
    private synchronized Map<String, Object> pairRequest(Object body) {
        String deviceId = Json.str(body, "device", "id");
        if (deviceId == null || deviceId.isEmpty()) {
            return Json.obj("error_id", "INVALID_PARAMETER", "error_text", "device id missing");
        }
        pending = new Pairing();
        pending.deviceId = deviceId;
        pending.authKey = randomHex(32);
        pending.pin = String.format("%04d", random.nextInt(10000));
        pending.timestamp = System.currentTimeMillis() / 1000;
        System.out.println("TV shows pairing PIN " + pending.pin + " for " + Json.str(body, "device", "device_name"));
        return Json.obj("error_id", "SUCCESS", "error_text", "Authorization required",
                "auth_key", pending.authKey, "timestamp", pending.timestamp, "timeout", PAIR_TIMEOUT_S);
    }

    /** The pending pairing's grant: TIMEOUT past the timeout, INVALID_PIN for a wrong PIN or signature. */
    private synchronized Map<String, Object> pairGrant(Object body) {
        if (pending == null) {
            return Json.obj("error_id", "INVALID_PIN", "error_text", "No pairing pending");
        }
        if (System.currentTimeMillis() / 1000 > pending.timestamp + PAIR_TIMEOUT_S) {
            pending = null;
            return Json.obj("error_id", "TIMEOUT", "error_text", "Pairing timed out");
        }
        String pin = Json.str(body, "auth", "pin");
        String signature = Json.str(body, "auth", "auth_signature");
        if (!pending.pin.equals(pin) || !String.valueOf(pending.timestamp).equals(Json.str(body, "auth", "auth_timestamp"))
                || !sign(String.valueOf(pending.timestamp), pending.pin).equals(signature)) {
            return Json.obj("error_id", "INVALID_PIN", "error_text", "Invalid pin");
        }
        paired.put(pending.deviceId, pending.authKey);
        System.out.println("TV paired with " + pending.deviceId);
        pending = null;
        return Json.obj("error_id", "SUCCESS", "error_text", "Pairing completed");
    }

    private Map<String, Object> contextJson() {
        return Json.obj("level1", context[0], "level2", context[1], "level3", context[2], "data", context[3]);
    }

    private Map<String, Object> activity() {
        return Json.obj("channel", Json.obj("ccid", ccid(preset), "preset", preset, "name", CHANNEL_NAMES[preset - 1]),
                "channelList", Json.obj("id", listId, "version", "1"));
    }

    private Map<String, Object> channelDb() {
        return Json.obj(
                "channelLists", List.of(Json.obj("id", ALL_LIST, "version", "1", "listType", "MixedSources",
                        "medium", "mixed", "operator", "None", "installCountry", "Netherlands", "active", true,
                        "virtual", true, "modifiable", false, "name", "All channels")),
                "favoriteLists", List.of(channels.favouriteListRef()));
    }

    private Map<String, Object> channelList() {
        List<Object> channels = new ArrayList<>();
        for (int p = 1; p <= CHANNEL_NAMES.length; p++) {
            channels.add(Json.obj("ccid", ccid(p), "preset", p, "name", CHANNEL_NAMES[p - 1],
                    "logoVersion", "0", "serviceType", "audio_video", "type", "DVB_T"));
        }
        return Json.obj("id", ALL_LIST, "version", "1", "listType", "MixedSources", "medium", "mixed",
                "operator", "None", "installCountry", "Netherlands", "Channel", channels);
    }

    // ------------------------------------------------------------------ notifychange

    /** The state as NotifyThread2 (API 6) posts and reads it. */
    private Map<String, Object> notification() {
        String mac = "";
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            byte[] hw = ni != null ? ni.getHardwareAddress() : null;
            if (hw != null) {
                mac = hex(hw).replaceAll("(..)(?!$)", "$1:");
            }
        } catch (SocketException e) {
            System.out.println("no MAC: " + e.getMessage());
        }
        Map<String, Object> state = Json.obj("context", contextJson(),
                "powerstate", Json.obj("powerstate", power),
                "activities/tv", activity(),
                "channeldb/tv", channelDb(),
                "input/textentry", Json.obj("textentry", "not requested", "initialstring", ""),
                "input/pointer", Json.obj("status", "disabled"),
                "network/devices", List.of(Json.obj("intf", "eth0", "ip", address.getHostAddress(), "mac", mac,
                        "wake-on-lan", "Enabled")),
                "system/epgsource", Json.obj("epgsource", epgSource),
                "system/nettvversion", NETTV_VERSION);
        for (Part part : parts) {
            part.notification(state);
        }
        return state;
    }

    /** The values compared with the client's view; a key the client did not post is not compared. */
    private static final String[][] WATCHED = {
            {"context", "level1"}, {"context", "level2"}, {"context", "level3"}, {"context", "data"},
            {"powerstate", "powerstate"}, {"activities/tv", "channel", "ccid"},
            {"activities/tv", "channelList", "id"}, {"activities/tv", "channelList", "version"},
            {"input/textentry", "textentry"}, {"system/epgsource", "epgsource"}};

    private boolean differs(Object posted, Map<String, Object> state) {
        List<String[]> watched = new ArrayList<>(Arrays.asList(WATCHED));
        for (Part part : parts) {
            watched.addAll(Arrays.asList(part.watched()));
        }
        for (String[] path : watched) {
            if (Json.get(posted, path[0]) != null
                    && !String.valueOf(Json.str(state, path)).equals(String.valueOf(Json.str(posted, path)))) {
                return true;
            }
        }
        return Json.get(posted, "channeldb/tv") != null
                && !listVersions(Json.get(posted, "channeldb/tv")).equals(listVersions(state.get("channeldb/tv")));
    }

    private static Set<String> listVersions(Object channelDb) {
        Set<String> versions = new HashSet<>();
        for (String kind : new String[] {"channelLists", "favoriteLists"}) {
            Object lists = Json.get(channelDb, kind);
            if (lists instanceof List) {
                for (Object list : (List<?>) lists) {
                    versions.add(Json.str(list, "id") + ":" + Json.str(list, "version"));
                }
            }
        }
        return versions;
    }

    /**
     * Answers at once when the TV differs from the client's view, else holds the answer until the TV's
     * state changes (any change: volume and keys too) or notifyHoldMillis passes; the answer is the state then.
     */
    private synchronized Map<String, Object> awaitChange(Object posted) throws InterruptedException {
        int seen = changes;
        long end = System.currentTimeMillis() + notifyHoldMillis;
        while (!stopped && changes == seen && !differs(posted, notification())) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        return notification();
    }

    // ------------------------------------------------------------------ libPtaCore secrets

    /** AES/CBC of a *_encrypted field, with libPtaCore's key and IV, as AppUtils.decrypt reads it. */
    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes16(PtaCore.getEncryptionKeyString()), "AES"),
                    new IvParameterSpec(bytes16(PtaCore.getEncryptionIvString())));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AppUtils.sign: Base64 of the hex HMAC-SHA1 of data + secret, keyed with libPtaCore's auth key. */
    static String sign(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(PtaCore.getAuthKey(), "HmacSHA1"));
            byte[] digest = mac.doFinal((data + secret).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hex(digest).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes16(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }

    private String randomHex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
