/*
 * Stand-in for the native UPnP stack (libUPnPStack, not available): the bodies of com.ixdario.upnp.UPnPControlPoint's
 * natives that the app's jobs reach, reached through stubs/native/upnpstack.c. A control point on the UPnP
 * network of this machine: it searches devices with SSDP (M-SEARCH sent to the phone's own address, port 1900,
 * where the devices of this machine answer), reads their descriptions, invokes their actions with SOAP,
 * subscribes to their events (GENA) and makes the upcalls of the native library on the UPnPControlPoint
 * (device arriving/leaving, avtDeviceUpdate). The phone's own media server is browsed in its database.
 */
package standin.upnp;

import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPControlPoint;
import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPEventInfo;
import com.ixdario.upnp.UPnPPlaylist;
import com.ixdario.upnp.UPnPTransform;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ControlPoint {
    /** The port devices answer SSDP searches on. */
    public static final int SSDP_PORT = 1900;
    private static final String[] STATES = {"ERROR", "PLAYING", "PAUSED_PLAYBACK", "STOPPED", "TRANSITIONING",
        "RECORDING", "NO_MEDIA_PRESENT"};

    private static UPnPControlPoint events;
    private static boolean started;
    private static final Map<String, Device> devices = new LinkedHashMap<>();

    /** A device found on the network: its description's services (AVT, RCS, CMS, CDS) and subscriptions. */
    private static final class Device {
        final UPnPDeviceInfo info = new UPnPDeviceInfo();
        String location;
        boolean renderer;
        final Map<String, String[]> services = new HashMap<>(); // short name: type, control URL, event URL, SCPD URL
        final Map<String, Set<String>> actions = new HashMap<>();
        final Map<String, String> sids = new HashMap<>();
    }

    private ControlPoint() {
    }

    // ------------------------------------------------------------------ start, search, devices

    static boolean StartCP(UPnPControlPoint self, String devicePanel) {
        synchronized (ControlPoint.class) {
            if (!UPnPStack.isUp()) {
                return false;
            }
            events = self;
            started = true;
            devices.clear(); // a new control point knows no devices yet
        }
        return true;
    }

    static void StopCP(UPnPControlPoint self) {
        List<Device> gone;
        synchronized (ControlPoint.class) {
            if (self != events) {
                return; // one an earlier start of the app left behind
            }
            gone = new ArrayList<>(devices.values());
            devices.clear();
            started = false;
        }
        for (Device d : gone) {
            unsubscribe(d);
            leaving(d);
        }
        self.deviceRemovalCompleted();
    }

    static void ClearReferernce(UPnPControlPoint self) {
        synchronized (ControlPoint.class) {
            if (self == events) {
                events = null;
            }
        }
    }

    static int GetPort(UPnPControlPoint self) {
        return UPnPStack.port;
    }

    static int PrepareToRemoveAndScan(UPnPControlPoint self) {
        return started ? 0 : -1;
    }

    /** Searches all devices: new ones arrive, the known ones that no longer answer leave. */
    static boolean SearchAllDevices(UPnPControlPoint self) {
        Set<String> found = search("ssdp:all");
        List<Device> gone = new ArrayList<>();
        synchronized (ControlPoint.class) {
            for (Device d : devices.values()) {
                if (!found.contains(d.info.getUdn()) && !MediaServer.isLocal(d.info.getUdn())) {
                    gone.add(d);
                }
            }
            for (Device d : gone) {
                devices.remove(d.info.getUdn());
            }
        }
        for (Device d : gone) {
            leaving(d);
        }
        UPnPControlPoint listener = events;
        if (listener != null) {
            listener.deviceListingOver();
        }
        return true;
    }

    /** M-SEARCH at this machine's devices; the UDNs that answered (the new ones arrive). */
    private static Set<String> search(String target) {
        Set<String> found = new LinkedHashSet<>();
        Set<String> locations = new LinkedHashSet<>();
        if (!started) {
            return found;
        }
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(UPnPStack.ip, 0))) {
            byte[] msg = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                    + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(UPnPStack.ip), SSDP_PORT));
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
                Map<String, String> h = new HashMap<>();
                for (String line : text.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        h.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                if (text.startsWith("HTTP/1.1 200") && h.get("LOCATION") != null && h.get("USN") != null) {
                    found.add(h.get("USN").split("::")[0]);
                    locations.add(h.get("LOCATION"));
                }
            }
        } catch (IOException e) {
            System.out.println("SSDP search: " + e.getMessage());
        }
        for (String location : locations) {
            arrived(location);
        }
        return found;
    }

    /** A device announced itself at location: read its description; a new one arrives. */
    static void arrived(String location) {
        Device d = new Device();
        d.location = location;
        try {
            Document desc = Upnp.parse(Upnp.http("GET", location, null, null).text());
            Element device = (Element) desc.getElementsByTagNameNS("*", "device").item(0);
            URL base = new URL(location);
            String type = Upnp.text(device, "deviceType");
            d.renderer = type.contains("MediaRenderer");
            d.info.setUdn(Upnp.text(device, "UDN"));
            d.info.setFriendlyName(Upnp.text(device, "friendlyName"));
            d.info.setModelName(Upnp.text(device, "modelName"));
            d.info.setModelNumber(Upnp.text(device, "modelNumber"));
            d.info.setModelDescription(Upnp.text(device, "modelDescription"));
            Upnp.set(d.info, "mIpaddress", base.getHost());
            Upnp.set(d.info, "mTVSerialNumber", Upnp.text(device, "serialNumber"));
            NodeList services = device.getElementsByTagNameNS("*", "service");
            for (int i = 0; i < services.getLength(); i++) {
                Element s = (Element) services.item(i);
                String st = Upnp.text(s, "serviceType");
                String name = st.contains("AVTransport") ? "AVT" : st.contains("RenderingControl") ? "RCS"
                        : st.contains("ConnectionManager") ? "CMS" : st.contains("ContentDirectory") ? "CDS" : st;
                d.services.put(name, new String[] {st, new URL(base, Upnp.text(s, "controlURL")).toString(),
                    new URL(base, Upnp.text(s, "eventSubURL")).toString(), new URL(base, Upnp.text(s, "SCPDURL")).toString()});
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("UPnP device at " + location + " unreadable: " + e);
            return;
        }
        UPnPControlPoint listener;
        synchronized (ControlPoint.class) {
            Device known = devices.get(d.info.getUdn());
            if (!started || known != null) {
                if (known != null && !location.equals(known.location)) {
                    devices.put(d.info.getUdn(), d); // it restarted elsewhere: reached there from now on
                }
                return;
            }
            devices.put(d.info.getUdn(), d);
            listener = events;
        }
        if (listener != null) {
            listener.deviceArriving(d.info);
            if (d.renderer) {
                listener.mediaRendererDeviceArriving(d.info);
            } else {
                listener.mediaServerDeviceArriving(d.info);
            }
        }
    }

    static void left(String udn) {
        Device d;
        synchronized (ControlPoint.class) {
            d = devices.remove(udn);
        }
        if (d != null) {
            leaving(d);
        }
    }

    private static void leaving(Device d) {
        UPnPControlPoint listener = events;
        if (listener != null) {
            listener.deviceLeaving(d.info);
            if (d.renderer) {
                listener.mediaRendererDeviceLeaving(d.info);
            } else {
                listener.mediaServerDeviceLeaving(d.info);
            }
        }
    }

    // ------------------------------------------------------------------ actions

    private static synchronized String[] service(String udn, String service) throws Upnp.Error {
        Device d = devices.get(udn);
        String[] s = d != null ? d.services.get(service) : null;
        if (!started || s == null) {
            throw new Upnp.Error(-1, "no " + service + " on " + udn);
        }
        return s;
    }

    private static Map<String, String> call(String udn, String service, String action, String... args)
            throws Upnp.Error, IOException {
        String[] s = service(udn, service);
        return Upnp.call(s[1], s[0], action, args);
    }

    /** Invokes the action: 0, the UPnP error code, or -1 when the device cannot be reached. */
    private static int invoke(String udn, String service, String action, String... args) {
        try {
            call(udn, service, action, args);
            return 0;
        } catch (Upnp.Error e) {
            return e.code;
        } catch (IOException e) {
            return -1;
        }
    }

    private static String[] values(String udn, String service, String action, String[] names, String... args) {
        try {
            Map<String, String> out = call(udn, service, action, args);
            String[] v = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                v[i] = out.get(names[i]);
            }
            return v;
        } catch (Upnp.Error | IOException e) {
            return null;
        }
    }

    static int SetUrl(UPnPControlPoint self, String udn, UPnPAVObject object) {
        return invoke(udn, "AVT", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", object.getResourceValue(35, 0),
                "CurrentURIMetaData", Upnp.didl(List.of(object)));
    }

    static int Play(UPnPControlPoint self, String udn) {
        return invoke(udn, "AVT", "Play", "InstanceID", "0", "Speed", "1");
    }

    static int Pause(UPnPControlPoint self, String udn) {
        return invoke(udn, "AVT", "Pause", "InstanceID", "0");
    }

    static int Stop(UPnPControlPoint self, String udn) {
        return invoke(udn, "AVT", "Stop", "InstanceID", "0");
    }

    static int Next(UPnPControlPoint self, String udn) {
        return invoke(udn, "AVT", "Next", "InstanceID", "0");
    }

    static int Previous(UPnPControlPoint self, String udn) {
        return invoke(udn, "AVT", "Previous", "InstanceID", "0");
    }

    static int Seek(UPnPControlPoint self, String udn, String unit, int seconds) {
        return invoke(udn, "AVT", "Seek", "InstanceID", "0", "Unit", unit, "Target", Upnp.time(seconds));
    }

    /** The TV's take-away stream (TAD), by its media server's AVTransport: paused, moved to seconds, its position. */
    static int TADPause(UPnPControlPoint self, String udn) {
        return Pause(self, udn);
    }

    static int TADTimeSeek(UPnPControlPoint self, String udn, String seconds) {
        return Seek(self, udn, "REL_TIME", Integer.parseInt(seconds.trim()));
    }

    /** In seconds, as the app reads it; null when the TV does not answer. */
    static String TADGetPlaybackPosition(UPnPControlPoint self, String udn) {
        String[] position = GetPositionInfo(self, udn);
        return position != null ? String.valueOf(Upnp.seconds(position[2])) : null;
    }

    static int SelectTrack(UPnPControlPoint self, String udn, int track) {
        return invoke(udn, "AVT", "Seek", "InstanceID", "0", "Unit", "TRACK_NR", "Target", String.valueOf(track));
    }

    /** Track, duration, position (h:mm:ss), absolute time, track URI and metadata. */
    static String[] GetPositionInfo(UPnPControlPoint self, String udn) {
        return values(udn, "AVT", "GetPositionInfo", new String[] {"Track", "TrackDuration", "RelTime", "AbsTime",
            "TrackURI", "TrackMetaData"}, "InstanceID", "0");
    }

    /** The state as the index of the app's PlaybackState, the status and the speed. */
    static String[] GetTransportInfo(UPnPControlPoint self, String udn, int instance) {
        String[] v = values(udn, "AVT", "GetTransportInfo", new String[] {"CurrentTransportState",
            "CurrentTransportStatus", "CurrentSpeed"}, "InstanceID", String.valueOf(instance));
        if (v != null) {
            v[0] = String.valueOf(Math.max(0, Arrays.asList(STATES).indexOf(v[0])));
        }
        return v;
    }

    /** Number of tracks, current URI, duration, the URI's metadata and the next URI. */
    static String[] GetMediaInfo(UPnPControlPoint self, String udn) {
        return values(udn, "AVT", "GetMediaInfo", new String[] {"NrTracks", "CurrentURI", "MediaDuration",
            "CurrentURIMetaData", "NextURI"}, "InstanceID", "0");
    }

    static int SetVolume(UPnPControlPoint self, String udn, int volume) {
        return invoke(udn, "RCS", "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    static int GetVolume(UPnPControlPoint self, String udn) {
        String[] v = values(udn, "RCS", "GetVolume", new String[] {"CurrentVolume"}, "InstanceID", "0", "Channel", "Master");
        return v != null ? Integer.parseInt(v[0]) : -1;
    }

    static int SetMute(UPnPControlPoint self, String udn, boolean mute) {
        return invoke(udn, "RCS", "SetMute", "InstanceID", "0", "Channel", "Master", "DesiredMute", mute ? "1" : "0");
    }

    static boolean GetMute(UPnPControlPoint self, String udn) {
        String[] v = values(udn, "RCS", "GetMute", new String[] {"CurrentMute"}, "InstanceID", "0", "Channel", "Master");
        return v != null && ("1".equals(v[0]) || "true".equalsIgnoreCase(v[0]));
    }

    static String GetProtocolInfo(UPnPControlPoint self, String udn) {
        String[] v = values(udn, "CMS", "GetProtocolInfo", new String[] {"Sink"});
        return v != null ? v[0] : null;
    }

    /** 1 when the service's description lists the action, 0 when not, -1 for an unknown device or service. */
    static int CheckIfActionExist(UPnPControlPoint self, String udn, String service, String action) {
        Device d;
        synchronized (ControlPoint.class) {
            d = devices.get(udn);
        }
        String[] s = d != null ? d.services.get(service) : null;
        if (s == null) {
            return -1;
        }
        Set<String> names;
        synchronized (d) {
            names = d.actions.get(service);
            if (names == null) {
                names = new LinkedHashSet<>();
                try {
                    NodeList list = Upnp.parse(Upnp.http("GET", s[3], null, null).text()).getElementsByTagNameNS("*", "action");
                    for (int i = 0; i < list.getLength(); i++) {
                        names.add(Upnp.text(list.item(i), "name"));
                    }
                } catch (IOException e) {
                    return -1;
                }
                d.actions.put(service, names);
            }
        }
        return names.contains(action) ? 1 : 0;
    }

    static UPnPPlaylist GetPlaylistInfo(UPnPControlPoint self, String udn, String type) {
        if (CheckIfActionExist(self, udn, "AVT", "GetPlaylistInfo") != 1) {
            return null;
        }
        String[] v = values(udn, "AVT", "GetPlaylistInfo", new String[] {"PlaylistInfo"}, "InstanceID", "0",
                "PlaylistType", type);
        try {
            Document info = v != null ? Upnp.parse(v[0]) : null;
            if (info == null) {
                return null;
            }
            UPnPPlaylist playlist = new UPnPPlaylist();
            playlist.setStringValue(UPnPPlaylist.UPnP_PLAYLIST_STATE, Upnp.text(info, "playlistState"));
            playlist.setIntegerValue(UPnPPlaylist.UPnP_PLAYLIST_MAX_CHUNK_LENGTH,
                    Integer.parseInt(Upnp.text(info, "playlistChunkLengthMax").trim()));
            playlist.setIntegerValue(UPnPPlaylist.UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE,
                    Integer.parseInt(Upnp.text(info, "playlistTotalLengthMax").trim()));
            return playlist;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Sends a chunk of a streaming playlist: 1000 + the number of tracks taken, or the error. */
    static int SetStreamingPlaylist(UPnPControlPoint self, String udn, UPnPAVObject[] objects, int chunkLength,
            int totalLength, String step) {
        String data = Upnp.didl(Arrays.asList(objects));
        int r = invoke(udn, "AVT", "SetStreamingPlaylist", "InstanceID", "0", "PlaylistData", data, "PlaylistDataLength",
                String.valueOf(data.length()), "PlaylistOffset", "0", "PlaylistTotalLength", String.valueOf(data.length()),
                "PlaylistMIMEType", "text/xml", "PlaylistExtendedType", "DLNA.ORG_PN=DIDL_S", "PlaylistStep", step);
        return r == 0 ? 1000 + objects.length : r;
    }

    /** The object of a media server by id, or the one a renderer (by its UDN) plays. */
    static UPnPAVObject GetAVObject(UPnPControlPoint self, String id) {
        synchronized (ControlPoint.class) {
            if (!devices.containsKey(id)) {
                List<UPnPAVObject> o = MediaServer.browse(id, 0, 0, 1, MediaServer.LOCAL);
                return o != null ? o.get(0) : null;
            }
        }
        String[] position = GetPositionInfo(self, id);
        try {
            List<UPnPAVObject> o = position != null ? Upnp.objects(position[5]) : List.of();
            return o.isEmpty() ? null : o.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    /** The item's subtitles on the renderer: the TV here has none to offer, so there is nothing to set. */
    static int GetRendererItemInfo(UPnPControlPoint self, String udn, UPnPAVObject item) {
        try {
            service(udn, "AVT");
            return 0;
        } catch (Upnp.Error e) {
            return -1;
        }
    }

    /** Zoom, pan, rotation of RenderingControl:2; null when the renderer offers none. */
    static UPnPTransform[] GetAllowedTransforms(UPnPControlPoint self, String udn) {
        return CheckIfActionExist(self, udn, "RCS", "GetAllowedTransforms") == 1 ? new UPnPTransform[0] : null;
    }

    // ------------------------------------------------------------------ media servers

    static UPnPAVObject[] Browse(UPnPControlPoint self, String udn, String id, int flag, String filter, int start,
            int count, String sort) {
        List<UPnPAVObject> page;
        if (MediaServer.isLocal(udn)) {
            page = MediaServer.browse(id, flag, start, count, MediaServer.LOCAL);
            if (page == null) {
                return new UPnPAVObject[] {failed(701)};
            }
        } else {
            try {
                // A count of 0 or less is sent as 100 here, although a RequestedCount of 0 in UPnP
                // ContentDirectory asks the device for all entries.
                Map<String, String> r = call(udn, "CDS", "Browse", "ObjectID", id.isEmpty() ? "0" : id, "BrowseFlag",
                        flag == 0 ? "BrowseMetadata" : "BrowseDirectChildren", "Filter", filter, "StartingIndex",
                        String.valueOf(start), "RequestedCount", String.valueOf(count > 0 ? count : 100),
                        "SortCriteria", sort);
                page = Upnp.objects(r.get("Result"));
                for (UPnPAVObject o : page) {
                    o.setStringValue(66, udn);
                }
            } catch (Upnp.Error e) {
                return new UPnPAVObject[] {failed(e.code)};
            } catch (IOException e) {
                return null;
            }
        }
        return page.toArray(new UPnPAVObject[0]);
    }

    private static UPnPAVObject failed(int code) {
        UPnPAVObject o = new UPnPAVObject();
        Upnp.set(o, "mBrowseResult", code);
        return o;
    }

    static UPnPAVObject[] Search(UPnPControlPoint self, String udn, String container, String text, String condition,
            String sort, int start, int count) {
        return MediaServer.isLocal(udn) ? MediaServer.search(text, condition).toArray(new UPnPAVObject[0]) : null;
    }

    static String UriToFilename(UPnPControlPoint self, String uri) {
        return MediaServer.file(uri);
    }

    static int SetLastPlaybackPosition(UPnPControlPoint self, String udn, String objectId, String position) {
        return MediaServer.isLocal(udn) ? MediaServer.setLastPosition(objectId, position) : -1;
    }

    static int SavePlaylist(UPnPControlPoint self, String path, UPnPAVObject[] objects) {
        try {
            Files.write(new File(path).toPath(), Upnp.didl(Arrays.asList(objects)).getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    static UPnPAVObject[] GetSavedPlaylist(UPnPControlPoint self, String path) {
        try {
            return Upnp.objects(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8))
                    .toArray(new UPnPAVObject[0]);
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ events (GENA)

    static void Subscribe(UPnPControlPoint self, String udn) {
        Device d;
        synchronized (ControlPoint.class) {
            d = devices.get(udn);
        }
        if (d == null) {
            return;
        }
        for (String service : new String[] {"AVT", "RCS"}) {
            String[] s = d.services.get(service);
            if (s == null || d.sids.containsKey(service)) {
                continue;
            }
            try {
                Map<String, String> h = new HashMap<>();
                h.put("CALLBACK", "<" + UPnPStack.base() + "/event/" + URLEncoder.encode(udn, "UTF-8") + "/" + service + ">");
                h.put("NT", "upnp:event");
                h.put("TIMEOUT", "Second-1800");
                Upnp.Response r = Upnp.http("SUBSCRIBE", s[2], h, null);
                if (r.status == 200 && r.headers.get("sid") != null) {
                    synchronized (ControlPoint.class) {
                        d.sids.put(service, r.headers.get("sid"));
                    }
                }
            } catch (IOException e) {
                System.out.println("SUBSCRIBE " + s[2] + ": " + e.getMessage());
            }
        }
    }

    static void UnSubscribe(UPnPControlPoint self, String udn) {
        Device d;
        synchronized (ControlPoint.class) {
            d = devices.get(udn);
        }
        if (d != null) {
            unsubscribe(d);
        }
    }

    private static void unsubscribe(Device d) {
        Map<String, String> sids;
        synchronized (ControlPoint.class) {
            sids = new HashMap<>(d.sids);
            d.sids.clear();
        }
        for (Map.Entry<String, String> sid : sids.entrySet()) {
            try {
                Upnp.http("UNSUBSCRIBE", d.services.get(sid.getKey())[2], Map.of("SID", sid.getValue()), null);
            } catch (IOException e) {
                System.out.println("UNSUBSCRIBE: " + e.getMessage());
            }
        }
    }

    static synchronized boolean IsSubscribed(UPnPControlPoint self, String udn) {
        Device d = devices.get(udn);
        return d != null && !d.sids.isEmpty();
    }

    /** NOTIFY /event/{udn}/{AVT|RCS}: the LastChange of a renderer, handed to avtDeviceUpdate (1 = RCS). */
    static void event(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().split("/");
        String udn = URLDecoder.decode(path[2], "UTF-8");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        UPnPControlPoint listener;
        synchronized (ControlPoint.class) {
            Device d = devices.get(udn);
            listener = events;
            String sid = d != null ? d.sids.get(path[3]) : null;
            // the first event may come before the SUBSCRIBE answer gave its SID
            if (d == null || (sid != null && !sid.equals(ex.getRequestHeaders().getFirst("SID")))) {
                UPnPStack.reply(ex, 412, null, new byte[0]);
                return;
            }
        }
        UPnPStack.reply(ex, 200, null, new byte[0]);
        String change = Upnp.text(Upnp.parse(body), "LastChange");
        if (change == null || change.isEmpty() || listener == null) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        for (Element e : Upnp.children(Upnp.parse(change).getElementsByTagNameNS("*", "InstanceID").item(0))) {
            values.put(e.getLocalName(), e.getAttribute("val"));
        }
        UPnPEventInfo info = new UPnPEventInfo();
        Upnp.set(info, "mDeviceSubCode", "RCS".equals(path[3]) ? 1 : 0);
        Upnp.set(info, "mUdn", udn);
        Upnp.set(info, "mTransportState", values.get("TransportState"));
        Upnp.set(info, "mCurrentTrack", values.containsKey("CurrentTrack") ? Integer.parseInt(values.get("CurrentTrack")) : 0);
        Upnp.set(info, "mNumberOfTracks", values.containsKey("NumberOfTracks") ? Integer.parseInt(values.get("NumberOfTracks")) : 0);
        List<UPnPAVObject> track = Upnp.objects(values.get("CurrentTrackMetaData"));
        Upnp.set(info, "mAVObject", track.isEmpty() ? null : track.get(0));
        listener.avtDeviceUpdate(info);
    }
}
