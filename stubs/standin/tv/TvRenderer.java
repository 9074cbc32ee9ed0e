/*
 * Stand-in for the Philips TV's media renderer (its DLNA MediaRenderer, part of the device): a plain UPnP device on
 * the TV's address, found by SSDP (it answers M-SEARCH on UDP port 1900 of that address), described at
 * /description.xml, with AVTransport (a URL or a streaming playlist, play, pause, stop, seek, next, previous),
 * RenderingControl (the TV's own volume and mute) and ConnectionManager (the formats it plays), driven with
 * SOAP and reporting its state with GENA events (LastChange). It fetches each URL it is to play, as the TV
 * does, and plays it on its clock: the position runs while playing and the next track follows at the end.
 */
package standin.tv;

import com.ixdario.upnp.UPnPAVObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.upnp.ControlPoint;
import standin.upnp.Upnp;

/**
 * Serves the renderer's description, SCPDs, SOAP control and GENA events on an HTTP server bound
 * to an ephemeral port of the TV's address, and speaks SSDP only by answering M-SEARCH. Unlike a
 * UPnP device, it never multicasts ssdp:alive or ssdp:byebye NOTIFY messages, so a control point
 * finds it only by searching.
 */
public class TvRenderer implements TvStandIn.Part {
    static final String SINK = "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/x-wav:*,"
            + "http-get:*:image/jpeg:*,http-get:*:image/png:*,http-get:*:video/mp4:*,http-get:*:video/mpeg:*";
    static final String STREAMING_URI = "File:///#StreamingPlaylist";
    /** Longest chunk and whole length (s) of a streaming playlist the TV takes. */
    static final int CHUNK_MAX = 600;
    static final int TOTAL_MAX = 7200;
    private static final String[][] SERVICES = {
        {"AVTransport", Upnp.AVT, "SetAVTransportURI", "Play", "Pause", "Stop", "Next", "Previous", "Seek",
            "GetPositionInfo", "GetTransportInfo", "GetMediaInfo", "GetPlaylistInfo", "SetStreamingPlaylist"},
        {"RenderingControl", Upnp.RCS, "GetVolume", "SetVolume", "GetMute", "SetMute"},
        {"ConnectionManager", Upnp.CMS, "GetProtocolInfo"},
    };
    private static final Map<TvStandIn, TvRenderer> RENDERERS = new WeakHashMap<>();

    private final TvStandIn tv;
    public final String udn;
    private HttpServer server;
    private DatagramSocket ssdp;
    private ExecutorService notifier;
    private ScheduledExecutorService clock;

    // state, guarded by the TV's lock
    /** The tracks: URL, DIDL-Lite metadata, duration (s). */
    private final List<Object[]> tracks = new ArrayList<>();
    private int current = -1;
    private boolean streaming;
    private String state = "NO_MEDIA_PRESENT";
    private long positionMs;
    private long playingSince;
    private ScheduledFuture<?> endOfTrack;
    /** Subscribers by SID: service, callback URL, next SEQ. */
    private final Map<String, Object[]> subscribers = new LinkedHashMap<>();
    private final List<String> fetchedUrls = new ArrayList<>();
    private byte[] lastFetched;

    TvRenderer(TvStandIn tv) {
        this.tv = tv;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(("renderer " + TvStandIn.SERIAL).getBytes(StandardCharsets.UTF_8));
        synchronized (RENDERERS) {
            RENDERERS.put(tv, this);
        }
    }

    /** The renderer of that TV stand-in. */
    public static TvRenderer of(TvStandIn tv) {
        synchronized (RENDERERS) {
            return RENDERERS.get(tv);
        }
    }

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) {
        return TvStandIn.NOT_MINE;
    }

    /** The TV's own volume and mute keys change what RenderingControl reports. */
    @Override
    public void key(String key) {
        if (key.startsWith("Volume") || key.equals("Mute")) {
            event("RenderingControl");
        }
    }

    @Override
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(tv.getAddress(), 0), 0);
        notifier = Executors.newSingleThreadExecutor();
        clock = Executors.newSingleThreadScheduledExecutor();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        try {
            ssdp = new DatagramSocket(new InetSocketAddress(tv.getAddress(), ControlPoint.SSDP_PORT));
            Thread answering = new Thread(this::answerSearches, "TV renderer SSDP");
            answering.setDaemon(true);
            answering.start();
        } catch (SocketException e) {
            System.out.println("TV renderer: no SSDP on " + tv.getAddress() + ": " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        if (server != null) {
            server.stop(0);
            notifier.shutdownNow();
            clock.shutdownNow();
            server = null;
        }
    }

    // ------------------------------------------------------------------ what the tests read

    public String getTransportState() {
        synchronized (tv) {
            return state;
        }
    }

    /** The URLs of the tracks it holds, in order. */
    public List<String> getTrackUrls() {
        synchronized (tv) {
            List<String> urls = new ArrayList<>();
            for (Object[] t : tracks) {
                urls.add((String) t[0]);
            }
            return urls;
        }
    }

    public int getCurrentTrack() {
        synchronized (tv) {
            return current + 1;
        }
    }

    /** The URLs it fetched, in order, and the bytes of the last one. */
    public List<String> getFetchedUrls() {
        synchronized (tv) {
            return new ArrayList<>(fetchedUrls);
        }
    }

    public byte[] getLastFetched() {
        synchronized (tv) {
            return lastFetched;
        }
    }

    // ------------------------------------------------------------------ SSDP

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                String target = null;
                for (String line : text.split("\r\n")) {
                    if (line.toUpperCase().startsWith("ST:")) {
                        target = line.substring(3).trim();
                    }
                }
                // the TV's devices: this renderer and its media server (TvRecordings)
                String[] dms = tv.recordings.mediaServerDevice();
                String[][] devices = {{udn, "urn:schemas-upnp-org:device:MediaRenderer:1",
                    server != null ? base() + "/description.xml" : null}, dms != null ? dms : new String[3]};
                for (String[] d : devices) {
                    String type = d[1];
                    if (!text.startsWith("M-SEARCH") || !(("ssdp:all").equals(target) || "upnp:rootdevice".equals(target)
                            || d[0] != null && d[0].equals(target) || type != null && type.equals(target)) || d[2] == null) {
                        continue;
                    }
                    // Answers at once, with one message per device. A UPnP device waits a random
                    // delay up to the search's MX seconds and answers ssdp:all with one message
                    // per device and per service. It also gives upnp:rootdevice searches the USN
                    // uuid::upnp:rootdevice, not the uuid::deviceType sent here.
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + d[2]
                            + "\r\nSERVER: Linux/1.0 UPnP/1.0 TvStandIn/1.0\r\nST: " + target + "\r\nUSN: "
                            + d[0] + "::" + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!ssdp.isClosed()) {
                    System.out.println("TV renderer SSDP: " + e.getMessage());
                }
            }
        }
    }

    private String base() {
        return "http://" + tv.getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ HTTP: description, SOAP, GENA

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/description.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>")
                    .append(Upnp.esc(TvStandIn.NAME)).append("</friendlyName><manufacturer>Philips</manufacturer>"
                    + "<modelName>Philips TV DMR</modelName><modelNumber>2k15MTK</modelNumber><serialNumber>")
                    .append(TvStandIn.SERIAL).append("</serialNumber><UDN>").append(udn).append("</UDN><serviceList>");
            for (String[] s : SERVICES) {
                xml.append("<service><serviceType>").append(s[1]).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                        .append(s[0]).append("</serviceId><SCPDURL>/").append(s[0]).append(".xml</SCPDURL><controlURL>/")
                        .append(s[0]).append("/control</controlURL><eventSubURL>/").append(s[0])
                        .append("/event</eventSubURL></service>");
            }
            reply(ex, 200, xml.append("</serviceList></device></root>").toString());
            return;
        }
        for (String[] s : SERVICES) {
            if (path.equals("/" + s[0] + ".xml")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
                // The SCPD lists action names only. A UPnP SCPD also gives each action's argument
                // list and a serviceStateTable, so a control point that reads the arguments from
                // here finds none.
                for (int i = 2; i < s.length; i++) {
                    xml.append("<action><name>").append(s[i]).append("</name></action>");
                }
                reply(ex, 200, xml.append("</actionList></scpd>").toString());
                return;
            } else if (path.equals("/" + s[0] + "/control") && method.equals("POST")) {
                control(ex, s);
                return;
            } else if (path.equals("/" + s[0] + "/event")) {
                subscription(ex, s[0], method);
                return;
            }
        }
        reply(ex, 404, "");
    }

    private static void reply(HttpExchange ex, int code, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void control(HttpExchange ex, String[] service) throws IOException {
        Map<String, String> a = Upnp.arguments(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = a.get("");
        try {
            String[] out;
            synchronized (tv) {
                out = act(service[0], action, a);
            }
            reply(ex, 200, Upnp.envelope(Upnp.action(service[1], action + "Response", out)));
        } catch (Upnp.Error e) {
            reply(ex, 500, Upnp.fault(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            reply(ex, 500, Upnp.fault(402, "Invalid Args: " + e));
        }
    }

    private void subscription(HttpExchange ex, String service, String method) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("SID");
        String callback = ex.getRequestHeaders().getFirst("CALLBACK");
        synchronized (tv) {
            if (method.equals("UNSUBSCRIBE")) {
                reply(ex, subscribers.remove(sid) != null ? 200 : 412, "");
                return;
            } else if (!method.equals("SUBSCRIBE") || (sid == null && callback == null)
                    || (sid != null && !subscribers.containsKey(sid))) {
                reply(ex, 412, "");
                return;
            }
            if (sid == null) {
                sid = "uuid:" + UUID.randomUUID();
                subscribers.put(sid, new Object[] {service, callback.replaceAll("[<>]", ""), 0});
                event(service); // the initial event, to the new subscriber among the others
            }
        }
        ex.getResponseHeaders().set("SID", sid);
        // The timeout is fixed at 1800 seconds whatever the request asks, and nothing removes a
        // subscriber once it runs out. In UPnP eventing, a subscription that is not renewed within
        // its timeout ends. A request that carries both SID and CALLBACK is taken here as a
        // renewal, where UPnP answers 400.
        ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
        reply(ex, 200, "");
    }

    /** Sends the service's state (LastChange) to its subscribers, in order. Call holding the TV's lock. */
    private void event(String service) {
        StringBuilder change = new StringBuilder("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/")
                .append(service.equals("AVTransport") ? "AVT" : "RCS").append("/\"><InstanceID val=\"0\">");
        if (service.equals("AVTransport")) {
            Object[] t = current >= 0 ? tracks.get(current) : new Object[] {"", "", 0L};
            change.append(value("TransportState", state)).append(value("CurrentTrack", String.valueOf(current + 1)))
                    .append(value("NumberOfTracks", String.valueOf(tracks.size())))
                    .append(value("CurrentTrackURI", (String) t[0])).append(value("CurrentTrackMetaData", (String) t[1]))
                    .append(value("AVTransportURI", streaming ? STREAMING_URI : (String) t[0]));
        } else {
            change.append(value("Volume", String.valueOf(tv.getVolume() * 100 / 60)))
                    .append(value("Mute", tv.isMuted() ? "1" : "0"));
        }
        String body = "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property>"
                + "<LastChange>" + Upnp.esc(change.append("</InstanceID></Event>").toString()) + "</LastChange>"
                + "</e:property></e:propertyset>";
        for (Map.Entry<String, Object[]> s : subscribers.entrySet()) {
            Object[] sub = s.getValue();
            if (!service.equals(sub[0]) || notifier == null) {
                continue;
            }
            int seq = (int) sub[2];
            sub[2] = seq + 1;
            String sid = s.getKey();
            notifier.execute(() -> {
                Map<String, String> h = new LinkedHashMap<>();
                h.put("Content-Type", "text/xml; charset=\"utf-8\"");
                h.put("NT", "upnp:event");
                h.put("NTS", "upnp:propchange");
                h.put("SID", sid);
                h.put("SEQ", String.valueOf(seq));
                try {
                    Upnp.http("NOTIFY", (String) sub[1], h, body.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    System.out.println("TV renderer event to " + sub[1] + ": " + e.getMessage());
                }
            });
        }
    }

    private static String value(String name, String v) {
        return "<" + name + " val=\"" + Upnp.esc(v) + "\"/>";
    }

    // ------------------------------------------------------------------ the actions

    /** Runs an action holding the TV's lock: its out arguments as name, value pairs. */
    private String[] act(String service, String action, Map<String, String> a) throws Upnp.Error {
        // The InstanceID argument is never read, so every action works on the one transport. A
        // UPnP renderer answers 718 (Invalid InstanceID) for an instance it does not have.
        switch (service + "#" + action) {
            case "AVTransport#SetAVTransportURI":
                Object[] track = track(a.get("CurrentURI"), a.get("CurrentURIMetaData"));
                fetch(track);
                setPlaying(false);
                tracks.clear();
                tracks.add(track);
                current = 0;
                streaming = false;
                positionMs = 0;
                state = "STOPPED";
                break;
            case "AVTransport#Play":
                if (current < 0) {
                    throw new Upnp.Error(701, "Transition not available");
                }
                setPlaying(true);
                break;
            case "AVTransport#Pause":
                if (!state.equals("PLAYING")) {
                    throw new Upnp.Error(701, "Transition not available");
                }
                setPlaying(false);
                state = "PAUSED_PLAYBACK";
                break;
            case "AVTransport#Stop":
                if (current < 0) {
                    throw new Upnp.Error(701, "Transition not available");
                }
                setPlaying(false);
                positionMs = 0;
                state = "STOPPED";
                break;
            case "AVTransport#Next":
            case "AVTransport#Previous":
                select(current + (action.equals("Next") ? 1 : -1));
                break;
            case "AVTransport#Seek":
                seek(a.get("Unit"), a.get("Target"));
                break;
            case "AVTransport#SetStreamingPlaylist":
                playlist(a.get("PlaylistData"), a.get("PlaylistStep"));
                break;
            case "AVTransport#GetPositionInfo": {
                Object[] t = current >= 0 ? tracks.get(current) : new Object[] {"", "", 0L};
                String position = Upnp.time(position() / 1000);
                return new String[] {"Track", String.valueOf(current + 1), "TrackDuration", Upnp.time((long) t[2]),
                    "TrackMetaData", (String) t[1], "TrackURI", (String) t[0], "RelTime", position, "AbsTime", position,
                    "RelCount", "2147483647", "AbsCount", "2147483647"};
            }
            case "AVTransport#GetTransportInfo":
                // Status is always OK and speed always 1, because Play never reads its Speed
                // argument. On a UPnP renderer, CurrentSpeed reports the speed that Play was
                // given.
                return new String[] {"CurrentTransportState", state, "CurrentTransportStatus", "OK", "CurrentSpeed", "1"};
            case "AVTransport#GetMediaInfo": {
                long total = 0;
                for (Object[] t : tracks) {
                    total += (long) t[2];
                }
                String uri = streaming ? STREAMING_URI : current >= 0 ? (String) tracks.get(current)[0] : "";
                return new String[] {"NrTracks", String.valueOf(tracks.size()), "MediaDuration", Upnp.time(total),
                    "CurrentURI", uri, "CurrentURIMetaData", current >= 0 && !streaming ? (String) tracks.get(current)[1] : "",
                    "NextURI", "", "NextURIMetaData", "", "PlayMedium", "NETWORK", "RecordMedium", "NOT_IMPLEMENTED",
                    "WriteStatus", "NOT_IMPLEMENTED"};
            }
            case "AVTransport#GetPlaylistInfo":
                return new String[] {"PlaylistInfo", "<playlistInfo><playlistState>" + (streaming ? "Active" : "Idle")
                    + "</playlistState><playlistChunkLengthMax>" + CHUNK_MAX + "</playlistChunkLengthMax>"
                    + "<playlistTotalLengthMax>" + TOTAL_MAX + "</playlistTotalLengthMax></playlistInfo>"};
            case "RenderingControl#GetVolume":
                return new String[] {"CurrentVolume", String.valueOf(tv.getVolume() * 100 / 60)};
            case "RenderingControl#SetVolume": {
                int target = Math.max(0, Math.min(60, Integer.parseInt(a.get("DesiredVolume").trim()) * 60 / 100));
                for (int i = 0; i <= 60 && tv.getVolume() != target; i++) {
                    tv.pressKey(tv.getVolume() < target ? "VolumeUp" : "VolumeDown");
                }
                return new String[0];
            }
            case "RenderingControl#GetMute":
                return new String[] {"CurrentMute", tv.isMuted() ? "1" : "0"};
            case "RenderingControl#SetMute":
                if (tv.isMuted() != ("1".equals(a.get("DesiredMute")) || "true".equals(a.get("DesiredMute")))) {
                    tv.pressKey("Mute");
                }
                return new String[0];
            case "ConnectionManager#GetProtocolInfo":
                return new String[] {"Source", "", "Sink", SINK};
            default:
                throw new Upnp.Error(401, "Invalid Action");
        }
        event("AVTransport");
        return new String[0];
    }

    private static Object[] track(String uri, String metadata) throws Upnp.Error {
        long duration = 0;
        try {
            List<UPnPAVObject> objects = Upnp.objects(metadata);
            if (!objects.isEmpty() && objects.get(0).getResourceDuration(0) > 0) {
                duration = objects.get(0).getResourceDuration(0);
            }
        } catch (IOException e) {
            throw new Upnp.Error(402, "Invalid Args: metadata");
        }
        if (uri == null || uri.isEmpty()) {
            throw new Upnp.Error(716, "Resource not found");
        }
        return new Object[] {uri, metadata != null ? metadata : "", duration};
    }

    /** Loads the track's media from its URL, as the TV does before playing it. */
    private void fetch(Object[] track) throws Upnp.Error {
        String url = (String) track[0];
        try {
            Upnp.Response r = Upnp.http("GET", url, null, null);
            if (r.status != 200) {
                throw new Upnp.Error(716, "Resource not found: HTTP " + r.status);
            }
            fetchedUrls.add(url);
            lastFetched = r.body;
        } catch (IOException | IllegalArgumentException e) {
            throw new Upnp.Error(716, "Resource not found: " + e.getMessage());
        }
    }

    private long position() {
        long now = positionMs + (state.equals("PLAYING") ? System.currentTimeMillis() - playingSince : 0);
        long duration = current >= 0 ? (long) tracks.get(current)[2] * 1000 : 0;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** Starts or stops the clock of the current track; at its end the next one plays, or the TV stops. */
    private void setPlaying(boolean playing) {
        positionMs = position();
        if (endOfTrack != null) {
            endOfTrack.cancel(false);
            endOfTrack = null;
        }
        if (playing) {
            state = "PLAYING";
            playingSince = System.currentTimeMillis();
            long duration = (long) tracks.get(current)[2] * 1000;
            if (duration > 0 && clock != null) {
                endOfTrack = clock.schedule(this::trackEnded, Math.max(0, duration - positionMs), TimeUnit.MILLISECONDS);
            }
        }
    }

    private void trackEnded() {
        synchronized (tv) {
            if (!state.equals("PLAYING")) {
                return;
            }
            try {
                select(current + 1);
            } catch (Upnp.Error e) {
                setPlaying(false);
                positionMs = 0;
                state = "STOPPED";
            }
            event("AVTransport");
        }
    }

    /** Moves to a track (0-based), keeping on playing if it played. */
    private void select(int index) throws Upnp.Error {
        if (index < 0 || index >= tracks.size()) {
            throw new Upnp.Error(711, "Illegal seek target");
        }
        boolean playing = state.equals("PLAYING");
        fetch(tracks.get(index));
        setPlaying(false);
        current = index;
        positionMs = 0;
        if (playing) {
            setPlaying(true);
        }
    }

    private void seek(String unit, String target) throws Upnp.Error {
        if ("TRACK_NR".equals(unit)) {
            select(Integer.parseInt(target.trim()) - 1);
            if (!state.equals("PLAYING")) {
                setPlaying(true);
            }
        } else if ("REL_TIME".equals(unit) || "ABS_TIME".equals(unit)) {
            long to = Upnp.seconds(target) * 1000;
            long duration = current >= 0 ? (long) tracks.get(current)[2] * 1000 : -1;
            if (current < 0 || to < 0 || (duration > 0 && to > duration)) {
                throw new Upnp.Error(711, "Illegal seek target");
            }
            boolean playing = state.equals("PLAYING");
            setPlaying(false);
            positionMs = to;
            if (playing) {
                setPlaying(true);
            }
        } else {
            throw new Upnp.Error(710, "Seek mode not supported");
        }
    }

    /** A chunk of a streaming playlist (DIDL-Lite): Initial starts it, Continue adds to it. */
    private void playlist(String data, String step) throws Upnp.Error {
        List<Object[]> chunk = new ArrayList<>();
        try {
            for (UPnPAVObject o : Upnp.objects(data)) {
                chunk.add(track(o.getResourceValue(35, 0), Upnp.didl(List.of(o))));
            }
        } catch (IOException e) {
            throw new Upnp.Error(402, "Invalid Args: PlaylistData");
        }
        if ("Continue".equals(step) && streaming) {
            tracks.addAll(chunk);
        } else if (("Initial".equals(step) || "Replace".equals(step)) && !chunk.isEmpty()) {
            fetch(chunk.get(0));
            setPlaying(false);
            tracks.clear();
            tracks.addAll(chunk);
            streaming = true;
            current = 0;
            positionMs = 0;
            setPlaying(true);
        } else {
            throw new Upnp.Error(402, "Invalid Args: PlaylistStep " + step);
        }
    }
}
