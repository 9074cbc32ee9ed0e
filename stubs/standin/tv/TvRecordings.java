/*
 * Part of the stand-in for a Philips TV (see TvStandIn): its recorder (PVR) on a USB disk, as the JSON API 6
 * serves it to request/RecordingManager and its requests: the recordings list (recorded, scheduled, running and
 * failed items, with a version for If-None-Match and notifychange), the conflict check against its one recording
 * tuner, group actions (add, update, delete), delete and update of one recording, the disk's size and use, and
 * the TV's clock. A recording's state follows the clock: scheduled, then running, then recorded (new, partially
 * viewed, viewed as it is streamed); it fails when it is due while the disk is unplugged or full or the aerial is
 * out; the disk fills with what was recorded. It starts with what the TV's own user did before the app came: two
 * recordings, one failed, one scheduled.
 * It also streams a channel or a recording to the phone (take-away TV), as its media server's items point at them
 * (streamUrl): a generated MPEG transport stream (PAT, PMT, an H.264 and an AAC stream of filler packets, a PCR
 * every 40 ms) sent at its own pace after a two-second head start, from its own HTTP server on the TV's address. A
 * channel the tuner cannot give (aerial out, or the recorder busy on another channel) is refused as the TV refuses
 * it: 503 with its error code in an <h1>; a recording streams what it recorded, then the stream ends.
 * Its media server (a UPnP MediaServer named "Philips TV Server", found through the TV's SSDP answers in TvRenderer)
 * is on that HTTP server too: ContentDirectory Browse of what the TV shows (0/TROOT/TCURRENT, TNOWPLAYING), the
 * channels (F_ccid, A_ccid) and the recordings begun (R_id), each with its stream as res.
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.upnp.Upnp;

public class TvRecordings implements TvStandIn.Part {
    /** The disk, in MB, and what a minute of recording takes on it. */
    public static final long DISK_MB = 32000;
    static final long MB_PER_MINUTE = 30;

    private final TvStandIn tv;
    /** The recordings, guarded by the TV's lock. */
    private final List<Rec> recordings = new ArrayList<>();
    private int nextId = 1;
    private boolean diskConnected = true;
    private boolean aerialConnected = true;
    /** How far the TV's clock is ahead of this machine's, in seconds (time passes on the TV). */
    private long clockOffset;
    /** The streams sent ("channel/ccid", "recording/id"), with the ms of stream each sent (tests read it). */
    private final Map<String, Long> streamed = new java.util.LinkedHashMap<>();
    /** The media server's HTTP server, streaming channels and recordings. */
    private HttpServer streams;
    private ExecutorService streamers;
    /** The take-away stream sent last, which the phone's controls move (the media server's AVTransport). */
    private Tad tad;

    /** A take-away stream: its item ("channel/ccid", "recording/id"), how far into the item it is (ms), paused. */
    static final class Tad {
        final String item;
        long at;
        boolean paused;

        Tad(String item, long at) {
            this.item = item;
            this.at = at;
        }
    }

    /** One recording of the TV; times in seconds. */
    static final class Rec {
        int id;
        long ccid;
        String name;
        boolean manual;
        long start;
        long duration;
        long marginStart;
        long marginEnd;
        long eventId;
        String eventInfo = "";
        String eventExtendedInfo = "";
        /** Set when it could not record, with the reason. */
        String error;
        boolean started;
        boolean stopped;
        /** How much of it was streamed, in seconds. */
        long watched;

        long paddedStart() {
            return start - marginStart;
        }

        long paddedEnd() {
            return start + duration + marginEnd;
        }
    }

    TvRecordings(TvStandIn tv) {
        this.tv = tv;
        long now = System.currentTimeMillis() / 1000;
        long yesterday = now - now % 3600 - 24 * 3600;
        add(TvStandIn.ccid(1), TvStandIn.CHANNEL_NAMES[0] + " evening film", false, yesterday, 5400, 0, 0, 0);
        add(TvStandIn.ccid(3), TvStandIn.CHANNEL_NAMES[2] + " at eight", false, yesterday + 7200, 1800, 0, 0, 0);
        add(TvStandIn.ccid(4), TvStandIn.CHANNEL_NAMES[3] + " live", false, yesterday + 10800, 3600, 0, 0, 0).error =
                "rec_error_nosignal";
        add(TvStandIn.ccid(2), TvStandIn.CHANNEL_NAMES[1] + " late show", false, yesterday + 2 * 24 * 3600, 3600,
                0, 0, 0);
        settle(now);
    }

    private Rec add(long ccid, String name, boolean manual, long start, long duration, long marginStart,
            long marginEnd, long eventId) {
        Rec rec = new Rec();
        rec.id = nextId++;
        rec.ccid = ccid;
        rec.name = name;
        rec.manual = manual;
        rec.start = start;
        rec.duration = duration;
        rec.marginStart = marginStart;
        rec.marginEnd = marginEnd;
        rec.eventId = eventId;
        recordings.add(rec);
        return rec;
    }

    // ------------------------------------------------------------------ state (tests read it)

    /** The recordings as the TV lists them: "id name RecordingType [start]". */
    public List<String> list() {
        synchronized (tv) {
            long now = now();
            settle(now);
            List<String> list = new ArrayList<>();
            for (Rec rec : recordings) {
                list.add(rec.id + " " + rec.name + " " + type(rec, now) + " [" + rec.start + "]");
            }
            return list;
        }
    }

    /** The MB of the disk in use. */
    public long usedMb() {
        synchronized (tv) {
            return used(now());
        }
    }

    /** The streams the TV sent: "channel/ccid" or "recording/id", and how many ms of it. */
    public Map<String, Long> streamed() {
        synchronized (tv) {
            return new java.util.LinkedHashMap<>(streamed);
        }
    }

    /** Unplugs or plugs in the TV's USB disk. */
    public void setDiskConnected(boolean connected) {
        synchronized (tv) {
            diskConnected = connected;
            tv.changed();
        }
    }

    /** Unplugs or plugs in the TV's aerial: a recording due without it fails. */
    public void setAerialConnected(boolean connected) {
        synchronized (tv) {
            aerialConnected = connected;
        }
    }

    /** Time passes on the TV: its recordings move on (start, end or fail). */
    public void passTime(long seconds) {
        synchronized (tv) {
            clockOffset += seconds;
            settle(now());
            tv.changed();
        }
    }

    // ------------------------------------------------------------------ rules

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    /** The recordings that are due start now, or fail when the disk or the aerial cannot take them. */
    private void settle(long now) {
        for (Rec rec : recordings) {
            if (rec.error == null && !rec.started && !rec.stopped && rec.paddedStart() <= now) {
                if (!diskConnected) {
                    rec.error = "rec_error_nodisk";
                } else if (used(now) + (Math.min(now, rec.paddedEnd()) - rec.paddedStart()) / 60 * MB_PER_MINUTE > DISK_MB) {
                    rec.error = "rec_error_diskfull";
                } else if (!aerialConnected) {
                    rec.error = "rec_error_nosignal";
                } else {
                    rec.started = true;
                }
            }
        }
    }

    /** The RecordingType the TV reports for a recording now. */
    static String type(Rec rec, long now) {
        if (rec.error != null) {
            return "recording_failed";
        } else if (rec.stopped) {
            return "recording_user_stopped";
        } else if (now < rec.paddedStart()) {
            return rec.manual ? "recording_manual" : "recording_scheduled";
        } else if (now < rec.paddedEnd()) {
            return "recording_ongoing";
        } else if (rec.watched == 0) {
            return "recording_new";
        }
        return rec.watched < rec.duration ? "recording_partially_viewed" : "recording_viewed";
    }

    /** The disk holds what was recorded so far of each recording that started. */
    private long used(long now) {
        long used = 0;
        for (Rec rec : recordings) {
            if (rec.started && now > rec.paddedStart()) {
                used += (Math.min(now, rec.paddedEnd()) - rec.paddedStart()) / 60 * MB_PER_MINUTE;
            }
        }
        return used;
    }

    /** The recordings still to record (or recording) whose time overlaps [start, end): the tuner records one. */
    private List<Rec> overlapping(long start, long end, int except, long now) {
        List<Rec> found = new ArrayList<>();
        for (Rec rec : recordings) {
            String type = type(rec, now);
            boolean pending = type.equals("recording_scheduled") || type.equals("recording_manual")
                    || type.equals("recording_ongoing");
            if (rec.id != except && pending && rec.paddedStart() < end && start < rec.paddedEnd()) {
                found.add(rec);
            }
        }
        return found;
    }

    /**
     * Why a recording of [start, end) on ccid cannot be made, as the conflict check answers it; null when it can:
     * no disk, a disk too small for it, or other recordings on the tuner then (with the ways to resolve it:
     * cancel them, or record only the part after them).
     */
    private Map<String, Object> refusal(long ccid, long start, long end, int except, long now) {
        if (ccid <= TvStandIn.ccid(0) || ccid > TvStandIn.ccid(TvStandIn.CHANNEL_NAMES.length) || end <= start) {
            return Json.obj("Error", "rec_error_invalid");
        } else if (!diskConnected) {
            return Json.obj("Error", "rec_error_nodisk");
        } else if (used(now) + (end - start) / 60 * MB_PER_MINUTE > DISK_MB) {
            return Json.obj("Error", "rec_error_diskfull");
        }
        List<Rec> others = overlapping(start, end, except, now);
        if (others.isEmpty()) {
            return null;
        }
        List<Object> resolve = new ArrayList<>();
        long freeFrom = start;
        for (Rec rec : others) {
            resolve.add(Json.obj("RecordingId", rec.id, "ResolveAction", "resolve_action_delete",
                    "ResolveActionGroup", "1", "EffectivStartTime", rec.paddedStart(),
                    "EffectiveEndTime", rec.paddedEnd(), "RecName", rec.name));
            freeFrom = Math.max(freeFrom, rec.paddedEnd());
        }
        if (freeFrom < end) {
            resolve.add(Json.obj("RecordingId", -1, "ResolveAction", "resolve_action_partial_recording",
                    "ResolveActionGroup", "2", "EffectivStartTime", freeFrom, "EffectiveEndTime", end,
                    "RecName", ""));
        }
        return Json.obj("Error", "rec_error_conflict", "Resolve", resolve);
    }

    private static long num(Object body, String key, long otherwise) {
        String text = Json.str(body, key);
        return text == null || text.isEmpty() || text.equals("null") ? otherwise : (long) Double.parseDouble(text);
    }

    private Rec find(long id) {
        for (Rec rec : recordings) {
            if (rec.id == id) {
                return rec;
            }
        }
        return null;
    }

    /** Sets a recording's fields from a request's data (RecordingJson's names); the times are padded. */
    private static void fill(Rec rec, Object data) {
        rec.ccid = num(data, "ccid", rec.ccid);
        rec.marginStart = num(data, "MarginStart", rec.marginStart);
        rec.marginEnd = num(data, "MarginEnd", rec.marginEnd);
        rec.start = num(data, "StartTime", rec.start);
        rec.duration = num(data, "Duration", rec.duration);
        rec.eventId = num(data, "EventId", rec.eventId);
        String name = Json.str(data, "RecName");
        if (name != null && !name.isEmpty()) {
            rec.name = name;
        }
        rec.eventInfo = Json.str(data, "EventInfo") != null ? Json.str(data, "EventInfo") : rec.eventInfo;
        rec.eventExtendedInfo = Json.str(data, "EventExtendedInfo") != null ? Json.str(data, "EventExtendedInfo")
                : rec.eventExtendedInfo;
        rec.manual = "recording_manual".equals(Json.str(data, "RecordingType")) || rec.manual;
    }

    // ------------------------------------------------------------------ answers

    private Map<String, Object> listJson(long now) {
        List<Object> list = new ArrayList<>();
        for (Rec rec : recordings) {
            list.add(Json.obj("RecordingId", rec.id, "ccid", rec.ccid, "RecName", rec.name,
                    "RecordingType", type(rec, now), "Duration", rec.duration, "EventId", rec.eventId,
                    "EventInfo", rec.eventInfo, "EventExtendedInfo", rec.eventExtendedInfo,
                    "MarginStart", rec.marginStart, "MarginEnd", rec.marginEnd,
                    "RecError", rec.error != null ? rec.error : "", "StartTime", rec.start));
        }
        return Json.obj("version", version(list), "recordings", list);
    }

    /** The list's version: it changes whenever what the list says changes (also as the clock moves a state on). */
    private static String version(List<Object> list) {
        return Integer.toHexString(Json.write(list).hashCode());
    }

    private String storageStatus() {
        return diskConnected ? "connected" : "removed";
    }

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) throws IOException {
        long now = now();
        settle(now);
        if (path.equals("/6/recordings/list")) {
            Map<String, Object> list = listJson(now);
            if (list.get("version").equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
                return TvStandIn.REPLIED;
            }
            return list;
        } else if (path.equals("/6/recordings/conflictcheck") && post) {
            long start = num(body, "StartTime", 0) - num(body, "MarginStart", 0);
            long end = num(body, "StartTime", 0) + num(body, "Duration", 0) + num(body, "MarginEnd", 0);
            Map<String, Object> refusal = refusal(num(body, "ccid", 0), start, end, -1, now);
            if (refusal != null) {
                TvStandIn.reply(ex, 409, refusal);
                return TvStandIn.REPLIED;
            }
            return Json.obj("status", 0);
        } else if (path.equals("/6/recordings/groupaction") && post) {
            return groupAction(body, now);
        } else if (path.equals("/6/recordings/refresh") && post) {
            return Json.obj();
        } else if (path.equals("/6/system/storage")) {
            return Json.obj("status", storageStatus(), "recordingstotal", DISK_MB, "recordingsusage", used(now));
        } else if (path.equals("/6/timestamp")) {
            return Json.obj("timestamp", now);
        } else if (path.startsWith("/6/recordings/")) {
            String[] parts = path.substring("/6/recordings/".length()).split("/");
            Rec rec = parts[0].matches("\\d+") ? find(Long.parseLong(parts[0])) : null;
            if (rec == null) {
                return TvStandIn.NOT_MINE;
            } else if (parts.length == 1 && "DELETE".equals(ex.getRequestMethod())) {
                recordings.remove(rec);
                tv.changed();
                return null;
            } else if (parts.length == 2 && parts[1].equals("update") && post) {
                if ("recording_user_stopped".equals(Json.str(body, "RecordingType"))) {
                    rec.stopped = true; // it keeps what it recorded so far
                    rec.duration = Math.max(0, Math.min(rec.duration, now - rec.start));
                } else {
                    fill(rec, body);
                }
                tv.changed();
                return Json.obj("status", 0);
            }
        }
        return TvStandIn.NOT_MINE;
    }

    /**
     * The actions in their order: delete, update and add (refused when the tuner or the disk cannot take it).
     * The answer holds the ids added and status 0, or 3 when an add was refused for a conflict.
     */
    private Map<String, Object> groupAction(Object body, long now) {
        Object actions = Json.get(body, "actions");
        if (!(actions instanceof List)) {
            throw new IllegalArgumentException("no actions");
        }
        List<Object> added = new ArrayList<>();
        int status = 0;
        for (Object action : (List<?>) actions) {
            Object data = Json.get(action, "data");
            Rec rec = find(num(data, "RecordingId", -1));
            switch (String.valueOf(Json.str(action, "action"))) {
                case "delete":
                    recordings.remove(rec);
                    break;
                case "update":
                    if (rec != null) {
                        fill(rec, data);
                    }
                    break;
                case "add":
                    Rec made = new Rec();
                    made.name = "";
                    fill(made, data);
                    if (refusal(made.ccid, made.paddedStart(), made.paddedEnd(), -1, now) != null) {
                        status = 3;
                    } else {
                        made.id = nextId++;
                        if (made.name.isEmpty()) {
                            made.name = TvStandIn.CHANNEL_NAMES[(int) (made.ccid - TvStandIn.ccid(1))];
                        }
                        recordings.add(made);
                        added.add(made.id);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + Json.str(action, "action"));
            }
        }
        tv.changed();
        return Json.obj("RecordingId", added, "status", status);
    }

    // ------------------------------------------------------------------ streams (take-away TV)

    @Override
    public void start() throws IOException {
        streams = HttpServer.create(new InetSocketAddress(tv.getAddress(), 0), 0);
        streamers = Executors.newCachedThreadPool();
        streams.setExecutor(streamers);
        streams.createContext("/tad/", this::stream);
        streams.createContext("/dms/", this::mediaServer);
        streams.start();
    }

    @Override
    public void stop() {
        if (streams != null) {
            streams.stop(0);
            streamers.shutdownNow();
            streams = null;
        }
    }

    /** The URL of a channel's ("channel/" + ccid) or a recording's ("recording/" + id) stream, as the TV lists it. */
    public String streamUrl(String item) {
        return "http://" + tv.getAddress().getHostAddress() + ":" + streams.getAddress().getPort() + "/tad/" + item
                + ".ts";
    }

    // ------------------------------------------------------------------ media server ("Philips TV Server")

    /** The media server's UDN, type and description URL, for the TV's SSDP answers (TvRenderer); null when stopped. */
    public String[] mediaServerDevice() {
        return streams == null ? null : new String[] {"uuid:" + java.util.UUID.nameUUIDFromBytes(("server " + TvStandIn.SERIAL)
                .getBytes(StandardCharsets.UTF_8)), "urn:schemas-upnp-org:device:MediaServer:1",
            "http://" + tv.getAddress().getHostAddress() + ":" + streams.getAddress().getPort() + "/dms/description.xml"};
    }

    /** The channel or recording items that the streams URLs serve, as the browse answers list them. */
    private String item(String id, String title, String channelId, String type, String url) {
        return "<item id=\"" + id + "\" parentID=\"0/TROOT\" restricted=\"1\"><dc:title>" + Upnp.esc(title)
                + "</dc:title><upnp:class>object.item.videoItem.videoBroadcast</upnp:class><upnp:channelID type=\""
                + type + "\">" + channelId + "</upnp:channelID><res protocolInfo=\"http-get:*:video/mpeg:"
                + "DLNA.ORG_PN=AVC_TS_MP_HD_AAC_MULT5_ISO\">" + Upnp.esc(url) + "</res></item>";
    }

    /**
     * ContentDirectory Browse: 0/TROOT/TCURRENT and TNOWPLAYING hold the channel the TV shows, F_ccid and A_ccid are
     * the channels (favourite or all), R_id the recordings that have begun; anything else is no such object (701).
     */
    private String browse(String id) throws Upnp.Error {
        synchronized (tv) {
            long now = now();
            settle(now);
            long ccid = tv.getCurrentCcid();
            if (id.equals("0/TROOT/TCURRENT") || id.equals("0/TROOT/TNOWPLAYING")) {
                id = "F_" + ccid;
            }
            if (id.matches("[FA]_\\d+")) {
                long c = Long.parseLong(id.substring(2));
                if (c > TvStandIn.ccid(0) && c <= TvStandIn.ccid(TvStandIn.CHANNEL_NAMES.length)) {
                    return item(id, TvStandIn.CHANNEL_NAMES[(int) (c - TvStandIn.ccid(1))], String.valueOf(c), "WatchTv",
                            streamUrl("channel/" + c));
                }
            } else if (id.matches("R_\\d+")) {
                Rec rec = find(Long.parseLong(id.substring(2)));
                if (rec != null && rec.started) {
                    return item(id, rec.name, id, "R", streamUrl("recording/" + rec.id));
                }
            }
            throw new Upnp.Error(701, "No such object");
        }
    }

    /** GET /dms/description.xml, POST /dms/ContentDirectory/control (Browse). */
    private void mediaServer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String xml;
        int code = 200;
        if (path.equals("/dms/description.xml")) {
            xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                    + "<minor>0</minor></specVersion><device><deviceType>" + mediaServerDevice()[1] + "</deviceType>"
                    + "<friendlyName>" + Upnp.esc(TvStandIn.NAME) + "</friendlyName><manufacturer>Philips</manufacturer>"
                    + "<modelName>Philips TV Server</modelName><modelNumber>2k15MTK</modelNumber><serialNumber>"
                    + TvStandIn.SERIAL + "</serialNumber><UDN>" + mediaServerDevice()[0] + "</UDN><serviceList><service>"
                    + "<serviceType>" + Upnp.CDS + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory"
                    + "</serviceId><SCPDURL>/dms/ContentDirectory.xml</SCPDURL><controlURL>/dms/ContentDirectory/control"
                    + "</controlURL><eventSubURL>/dms/ContentDirectory/event</eventSubURL></service><service><serviceType>"
                    + Upnp.AVT + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>"
                    + "/dms/AVTransport.xml</SCPDURL><controlURL>/dms/AVTransport/control</controlURL><eventSubURL>"
                    + "/dms/AVTransport/event</eventSubURL></service></serviceList>"
                    + "</device></root>";
        } else if (path.equals("/dms/ContentDirectory/control") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> a = Upnp.arguments(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                if (!"Browse".equals(a.get(""))) {
                    throw new Upnp.Error(401, "Invalid Action");
                }
                String result = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\""
                        + "http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                        + browse(a.get("ObjectID")) + "</DIDL-Lite>";
                xml = Upnp.envelope(Upnp.action(Upnp.CDS, "BrowseResponse", "Result", result, "NumberReturned", "1",
                        "TotalMatches", "1", "UpdateID", "0"));
            } catch (Upnp.Error e) {
                code = 500;
                xml = Upnp.fault(e.code, e.getMessage());
            }
        } else if (path.equals("/dms/AVTransport/control") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> a = Upnp.arguments(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                xml = Upnp.envelope(transport(a));
            } catch (Upnp.Error e) {
                code = 500;
                xml = Upnp.fault(e.code, e.getMessage());
            }
        } else {
            code = 404;
            xml = "";
        }
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The take-away stream's AVTransport (the phone's TAD pause, seek and position): Pause ends the stream (asked
     * for again, it goes on where it was), Seek moves it to the REL_TIME target, GetPositionInfo tells how far into
     * its item it is.
     */
    private String transport(Map<String, String> a) throws Upnp.Error {
        synchronized (tv) {
            if (tad == null) {
                throw new Upnp.Error(701, "Transition not available");
            }
            switch (String.valueOf(a.get(""))) {
                case "Pause":
                    tad.paused = true;
                    return Upnp.action(Upnp.AVT, "PauseResponse");
                case "Seek":
                    tad.at = Math.max(0, Upnp.seconds(a.get("Target"))) * 1000;
                    return Upnp.action(Upnp.AVT, "SeekResponse");
                case "GetPositionInfo":
                    String at = Upnp.time(tad.at / 1000);
                    return Upnp.action(Upnp.AVT, "GetPositionInfoResponse", "Track", "1", "RelTime", at, "AbsTime", at);
                default:
                    throw new Upnp.Error(401, "Invalid Action");
            }
        }
    }

    /** Why the tuner cannot give the channel now, as the TV's stream error code; null when it can. */
    private String refusal(long ccid, long now) {
        if (!aerialConnected) {
            return "503.6"; // no signal
        }
        for (Rec rec : recordings) {
            if (type(rec, now).equals("recording_ongoing") && rec.ccid != ccid) {
                return "503.4"; // the tuner records another channel
            }
        }
        return null;
    }

    /** GET /tad/channel/{ccid}.ts or /tad/recording/{id}.ts: the stream, while the client reads it. */
    private void stream(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().replace(".ts", "").split("/");
        long length; // how long the stream runs, in ms
        Rec rec = null;
        String refused = null;
        synchronized (tv) {
            long now = now();
            settle(now);
            if (parts.length == 4 && parts[2].equals("channel") && parts[3].matches("\\d+")
                    && Long.parseLong(parts[3]) > TvStandIn.ccid(0)
                    && Long.parseLong(parts[3]) <= TvStandIn.ccid(TvStandIn.CHANNEL_NAMES.length)) {
                refused = refusal(Long.parseLong(parts[3]), now);
                length = Long.MAX_VALUE;
            } else if (parts.length == 4 && parts[2].equals("recording") && parts[3].matches("\\d+")
                    && (rec = find(Long.parseLong(parts[3]))) != null && rec.started) {
                length = Math.max(0, Math.min(now, rec.paddedEnd()) - rec.paddedStart()) * 1000;
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        }
        if (refused != null) {
            byte[] body = ("<html><body><h1>" + refused + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(503, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mpeg");
        ex.getResponseHeaders().set("transferMode.dlna.org", "Streaming");
        ex.sendResponseHeaders(200, 0);
        String item = parts[2] + "/" + parts[3];
        Tad mine;
        synchronized (tv) {
            mine = tad = new Tad(item, tad != null && tad.paused && tad.item.equals(item) ? tad.at : 0);
        }
        long sent = 0; // ms of stream sent (its clock)
        long begin = System.currentTimeMillis();
        try (OutputStream out = ex.getResponseBody()) {
            for (int frame = 0; ; frame++, sent += 40) {
                long ahead = sent - (System.currentTimeMillis() - begin);
                if (ahead > 2000) { // a two-second head start, then the stream's own pace
                    Thread.sleep(ahead - 2000);
                }
                synchronized (tv) {
                    if (mine.paused || mine.at >= length) { // paused (asked for again, it goes on), or all sent
                        break;
                    }
                    mine.at += 40;
                }
                if (frame % 10 == 0) {
                    out.write(packet(0, frame / 10, null, pat()));
                    out.write(packet(0x100, frame / 10, null, pmt()));
                }
                out.write(packet(0x101, frame, sent * 90, new byte[0]));
                out.write(packet(0x102, frame, null, new byte[0]));
                out.flush();
                synchronized (tv) {
                    streamed.put(item, sent);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client left, or the TV stopped
        } finally {
            if (rec != null) {
                synchronized (tv) {
                    rec.watched = Math.max(rec.watched, mine.at / 1000);
                    tv.changed();
                }
            }
        }
    }

    /** A 188-byte packet of the PID with its continuity counter, an adaptation field with the PCR (90 kHz) if given,
     *  and the payload (a section, with its pointer field) padded with stuffing. */
    static byte[] packet(int pid, int counter, Long pcr, byte[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xff);
        p[0] = 0x47;
        p[1] = (byte) ((section.length > 0 ? 0x40 : 0) | (pid >> 8));
        p[2] = (byte) pid;
        int at = 4;
        if (pcr != null) {
            p[3] = (byte) (0x30 | (counter & 0x0f));
            p[4] = 7;
            p[5] = 0x10;
            long base = pcr;
            p[6] = (byte) (base >> 25);
            p[7] = (byte) (base >> 17);
            p[8] = (byte) (base >> 9);
            p[9] = (byte) (base >> 1);
            p[10] = (byte) (((base & 1) << 7) | 0x7e);
            p[11] = 0;
            at = 12;
        } else {
            p[3] = (byte) (0x10 | (counter & 0x0f));
        }
        if (section.length > 0) {
            p[at] = 0; // pointer field
            System.arraycopy(section, 0, p, at + 1, section.length);
        }
        return p;
    }

    /** The program association: program 1 at PMT PID 0x100. */
    private static byte[] pat() {
        return section(0x00, 1, new byte[] {0x00, 0x01, (byte) 0xe1, 0x00});
    }

    /** The program map: PCR on 0x101, H.264 video on 0x101, AAC audio on 0x102. */
    private static byte[] pmt() {
        return section(0x02, 1, new byte[] {(byte) 0xe1, 0x01, (byte) 0xf0, 0x00,
                0x1b, (byte) 0xe1, 0x01, (byte) 0xf0, 0x00,
                0x0f, (byte) 0xe1, 0x02, (byte) 0xf0, 0x00});
    }

    /** A PSI section of the table with its header and CRC-32 (MPEG-2). */
    private static byte[] section(int table, int id, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[3 + length];
        s[0] = (byte) table;
        s[1] = (byte) (0xb0 | (length >> 8));
        s[2] = (byte) length;
        s[3] = (byte) (id >> 8);
        s[4] = (byte) id;
        s[5] = (byte) 0xc1;
        s[6] = 0;
        s[7] = 0;
        System.arraycopy(body, 0, s, 8, body.length);
        int crc = 0xffffffff;
        for (int i = 0; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xff) << 24;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        s[s.length - 4] = (byte) (crc >> 24);
        s[s.length - 3] = (byte) (crc >> 16);
        s[s.length - 2] = (byte) (crc >> 8);
        s[s.length - 1] = (byte) crc;
        return s;
    }

    @Override
    public void features(Map<String, Object> jsonfeatures) {
        jsonfeatures.put("recordings", List.of("List", "Schedule", "Manage"));
    }

    @Override
    public void notification(Map<String, Object> state) {
        long now = now();
        settle(now);
        state.put("recordings/list", Json.obj("version", listJson(now).get("version")));
        state.put("system/storage/status", storageStatus());
    }

    @Override
    public String[][] watched() {
        return new String[][] {{"recordings/list", "version"}, {"system/storage/status"}};
    }
}
