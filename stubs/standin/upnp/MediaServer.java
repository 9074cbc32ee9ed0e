/*
 * Stand-in for the native UPnP stack (libUPnPStack, not available): the bodies of com.ixdario.upnp.UPnPMediaServer's
 * natives, the phone's media server. Its database (kept in the file Initialize names) holds the media the app's
 * scan (MediaScanThread) added; Browse answers are built from it: Music (all tracks, albums, artists, genres),
 * Pictures (all, by date), Videos and the scan's own folders. Media are reached as http://localHost:49153/...?id
 * by the app itself; once Start shares them on the network, this stack's HTTP server serves that media server
 * (description, ContentDirectory Browse) and the files at the stack's own address.
 */
package standin.upnp;

import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPMediaServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public final class MediaServer {
    static final String LOCAL = "http://localHost:49153";
    private static final String FOLDERS = "0/FOROOT";
    /** The views of the database: container id, title, then its sub containers or the items' type and grouping. */
    private static final String[][] VIEWS = {
        {"0", "", "0/Music", "0/Pictures", "0/Videos", FOLDERS},
        {"0/Music", "Music", "0/Music/All", "0/Music/Albums", "0/Music/Artists", "0/Music/Genres"},
        {"0/Pictures", "Pictures", "0/Pictures/All", "0/Pictures/Dates"},
        {"0/Videos", "Videos", "0/Videos/All"},
        {FOLDERS, "Folders", FOLDERS + "/All Audio", FOLDERS + "/All Image", FOLDERS + "/All Videos"},
    };
    /** Item views: id, title, object type (2 audio, 3 video, 4 image), string value grouped by (-1 none). */
    private static final Object[][] LISTS = {
        {"0/Music/All", "All tracks", 2, -1}, {"0/Music/Albums", "Albums", 2, 2}, {"0/Music/Artists", "Artists", 2, 1},
        {"0/Music/Genres", "Genres", 2, 3}, {"0/Pictures/All", "All pictures", 4, -1}, {"0/Pictures/Dates", "By date", 4, 4},
        {"0/Videos/All", "All videos", 3, -1}, {FOLDERS + "/All Audio", "Audio", 2, -1},
        {FOLDERS + "/All Image", "Images", 4, -1}, {FOLDERS + "/All Videos", "Videos", 3, -1},
    };

    private static UPnPMediaServer events;
    private static String dbPath;
    static String udn;
    private static String name;
    private static boolean started;
    private static long updateId;
    /** The scanned media by object id, as the scan described them (file paths). */
    private static final Map<String, UPnPAVObject> items = new LinkedHashMap<>();
    private static final Map<String, String> lastPositions = new LinkedHashMap<>();

    private MediaServer() {
    }

    // ------------------------------------------------------------------ natives of UPnPMediaServer

    static synchronized void Initialize(UPnPMediaServer self, String path, String serverUdn) {
        if (self != events) {
            started = false; // a new media server (an earlier start of the app left its own behind)
        }
        events = self;
        udn = serverUdn;
        if (!path.equals(dbPath)) {
            dbPath = path;
            items.clear();
            File db = new File(path);
            try {
                if (db.exists()) {
                    for (UPnPAVObject o : Upnp.objects(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8))) {
                        items.put(o.getStringValue(7), o);
                    }
                }
            } catch (IOException e) {
                System.out.println("media server: database " + path + " unreadable, starts empty: " + e.getMessage());
            }
        }
    }

    static boolean Start(UPnPMediaServer self, String serverName, String webDir, boolean force4to3) {
        synchronized (MediaServer.class) {
            if (!UPnPStack.isUp() || udn == null) {
                return false;
            }
            name = serverName;
            started = true;
        }
        // the control point hears the announcement of this server as of any other
        ControlPoint.arrived(UPnPStack.base() + "/dms/description.xml");
        return true;
    }

    static void Stop(UPnPMediaServer self) {
        synchronized (MediaServer.class) {
            if (self != events) {
                return; // one an earlier start of the app left behind
            }
            started = false;
        }
        ControlPoint.left(udn);
    }

    static String GetIP(UPnPMediaServer self) {
        return UPnPStack.ip;
    }

    static int GetPort(UPnPMediaServer self) {
        return UPnPStack.port;
    }

    static synchronized String GetServerName(UPnPMediaServer self) {
        return name;
    }

    static synchronized void SetServerName(UPnPMediaServer self, String serverName) {
        name = serverName;
    }

    static synchronized String[] GetObjectIDFromDatabase(UPnPMediaServer self, String container) {
        List<String> ids = new ArrayList<>();
        for (UPnPAVObject o : items.values()) {
            if (container.equals(o.getStringValue(8))) {
                ids.add(o.getStringValue(7));
            }
        }
        return ids.toArray(new String[0]);
    }

    static synchronized int AddObjectListToDatabase(UPnPMediaServer self, UPnPAVObject[] objects) {
        for (UPnPAVObject o : objects) {
            String mime = o.getStringValue(11) != null ? o.getStringValue(11) : "application/octet-stream";
            o.setResourceValue(36, 0, "http-get:*:" + mime + ":*");
            if (o.getNumOfRes() > 1) {
                o.setResourceValue(36, 1, "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN");
            }
            items.put(o.getStringValue(7), copy(o));
        }
        return save();
    }

    static synchronized int DeleteObjectListFromDatabase(UPnPMediaServer self, String[] ids) {
        items.keySet().removeAll(Arrays.asList(ids));
        return save();
    }

    /** The views of one media type are built from the items (at each browse): the content changed. */
    static void CreateOtherView(UPnPMediaServer self, int type) {
        UPnPMediaServer listener;
        long id;
        synchronized (MediaServer.class) {
            listener = events;
            id = ++updateId;
        }
        try {
            Method m = UPnPMediaServer.class.getDeclaredMethod("onInternalSystemUpdate", String.class, int.class);
            m.setAccessible(true);
            m.invoke(listener, udn, (int) id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int save() {
        if (dbPath == null) {
            return -1;
        }
        try {
            Files.write(new File(dbPath).toPath(), Upnp.didl(new ArrayList<>(items.values())).getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ the database, for the control point

    static synchronized boolean isLocal(String serverUdn) {
        return serverUdn != null && serverUdn.equals(udn);
    }

    private static UPnPAVObject copy(UPnPAVObject o) {
        try {
            return Upnp.objects(Upnp.didl(List.of(o))).get(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static UPnPAVObject folder(String id, String parent, String title, int children) {
        UPnPAVObject o = new UPnPAVObject();
        o.setObjectID(id);
        o.setParentID(parent);
        o.setTitle(title);
        o.setUPNPClass("object.container.storageFolder");
        o.setObjectType(0);
        Upnp.set(o, "mChildCount", children);
        return o;
    }

    /** An item as this server gives it out: its URLs at base, in container. */
    private static UPnPAVObject item(UPnPAVObject stored, String container, String base) {
        UPnPAVObject o = copy(stored);
        String id = o.getStringValue(7);
        o.setParentID(container);
        o.setStringValue(66, udn);
        o.setStringValue(65, lastPositions.get(id));
        o.setResourceUrl(base + "/MediaItems?" + id, 0);
        if (o.getNumOfRes() > 1) {
            o.setResourceUrl(base + "/Thumbnail?" + id, 1);
        }
        if (o.getStringValue(22) != null) {
            o.setAlbumArt(base + "/AlbumArt?" + id);
        }
        return o;
    }

    private static Object[] list(String id) {
        for (Object[] l : LISTS) {
            if (id.equals(l[0])) {
                return l;
            }
        }
        return null;
    }

    /** The children of a container, or null when there is no such container. */
    private static List<UPnPAVObject> children(String id, String base) {
        List<UPnPAVObject> out = new ArrayList<>();
        for (String[] view : VIEWS) {
            if (view[0].equals(id)) {
                for (int i = 2; i < view.length; i++) {
                    out.add(folder(view[i], id, title(view[i]), children(view[i], base).size()));
                }
                return out;
            }
        }
        String parent = id.contains("/") ? id.substring(0, id.lastIndexOf('/')) : "";
        Object[] l = list(id);
        Object[] group = l == null ? list(parent) : null;
        if (l == null && (group == null || (int) group[3] < 0)) {
            return null;
        }
        Object[] spec = l != null ? l : group;
        TreeSet<String> groups = new TreeSet<>();
        List<UPnPAVObject> found = new ArrayList<>();
        for (UPnPAVObject o : items.values()) {
            boolean folderOfScan = id.startsWith(FOLDERS) && !id.equals(o.getStringValue(8));
            if (o.getObjectType() != (int) spec[2] || folderOfScan) {
                continue;
            }
            String value = (int) spec[3] >= 0 ? o.getStringValue((int) spec[3]) : null;
            value = value == null || value.isEmpty() ? "Unknown" : value.replace('/', '_');
            if (l != null && (int) spec[3] >= 0) {
                groups.add(value);
            } else if (l != null || id.equals(parent + "/" + value)) {
                found.add(item(o, id, base));
            }
        }
        for (String value : groups) {
            out.add(folder(id + "/" + value, id, value, children(id + "/" + value, base).size()));
        }
        found.sort(Comparator.comparing(o -> o.getTitle() == null ? "" : o.getTitle().toLowerCase(Locale.ROOT)));
        out.addAll(found);
        return out;
    }

    private static String title(String id) {
        for (String[] view : VIEWS) {
            if (view[0].equals(id)) {
                return view[1];
            }
        }
        Object[] l = list(id);
        return l != null ? (String) l[1] : id.substring(id.lastIndexOf('/') + 1);
    }

    /** Browse of this server: the object itself (flag 0) or a page of its children (count 0: up to 100). */
    static synchronized List<UPnPAVObject> browse(String id, int flag, int start, int count, String base) {
        String objectId = id == null || id.isEmpty() ? "0" : id;
        if (flag == 0) {
            UPnPAVObject stored = items.get(objectId);
            if (stored != null) {
                return List.of(item(stored, stored.getStringValue(8), base));
            }
            String parent = objectId.contains("/") ? objectId.substring(0, objectId.lastIndexOf('/')) : "-1";
            List<UPnPAVObject> children = children(objectId, base);
            return children == null ? null : List.of(folder(objectId, parent, title(objectId), children.size()));
        }
        List<UPnPAVObject> children = children(objectId, base);
        if (children == null) {
            return null;
        }
        int from = Math.min(Math.max(start, 0), children.size());
        return new ArrayList<>(children.subList(from, Math.min(children.size(), from + (count > 0 ? count : 100))));
    }

    /** Items whose title, artist or album contains the text (or equals it, condition " = "). */
    static synchronized List<UPnPAVObject> search(String text, String condition) {
        List<UPnPAVObject> out = new ArrayList<>();
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (UPnPAVObject o : items.values()) {
            for (int field : new int[] {0, 1, 2}) {
                String v = o.getStringValue(field) == null ? "" : o.getStringValue(field).toLowerCase(Locale.ROOT);
                if (" = ".equals(condition) ? v.equals(t) : v.contains(t)) {
                    out.add(item(o, o.getStringValue(8), LOCAL));
                    break;
                }
            }
        }
        return out;
    }

    /** The file behind one of this server's URLs ("" when it is none of them). */
    static synchronized String file(String uri) {
        int q = uri == null ? -1 : uri.lastIndexOf('?');
        UPnPAVObject o = q < 0 ? null : items.get(uri.substring(q + 1));
        if (o == null) {
            return "";
        }
        String path = uri.substring(0, q);
        String file = path.endsWith("/Thumbnail") ? o.getResourceValue(35, 1)
                : path.endsWith("/AlbumArt") ? o.getStringValue(22) : o.getResourceValue(35, 0);
        return file != null ? file : "";
    }

    static synchronized int setLastPosition(String id, String position) {
        if (!items.containsKey(id)) {
            return -1;
        }
        lastPositions.put(id, position);
        return 0;
    }

    // ------------------------------------------------------------------ on the network (Start)

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String friendlyName;
        synchronized (MediaServer.class) {
            if (!started) {
                UPnPStack.reply(ex, 404, null, new byte[0]);
                return;
            }
            friendlyName = name;
        }
        if (path.equals("/dms/description.xml")) {
            String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                    + "<minor>0</minor></specVersion><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                    + "<friendlyName>" + Upnp.esc(friendlyName) + "</friendlyName><manufacturer>Acme</manufacturer>"
                    + "<modelName>Acme Micro Server</modelName><modelNumber>2k14Android</modelNumber>"
                    + "<UDN>" + Upnp.esc(udn) + "</UDN><serviceList><service><serviceType>" + Upnp.CDS + "</serviceType>"
                    + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/dms/cds.xml</SCPDURL>"
                    + "<controlURL>/dms/cds</controlURL><eventSubURL>/dms/cds/event</eventSubURL></service></serviceList>"
                    + "</device></root>";
            UPnPStack.reply(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/dms/cds")) {
            Map<String, String> a = Upnp.arguments(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            List<UPnPAVObject> page = !"Browse".equals(a.get("")) ? null : browse(a.get("ObjectID"),
                    "BrowseMetadata".equals(a.get("BrowseFlag")) ? 0 : 1, Integer.parseInt(a.get("StartingIndex")),
                    Integer.parseInt(a.get("RequestedCount")), UPnPStack.base());
            if (page == null) {
                UPnPStack.reply(ex, 500, "text/xml", Upnp.fault(701, "No such object").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String total;
            synchronized (MediaServer.class) {
                List<UPnPAVObject> all = "BrowseMetadata".equals(a.get("BrowseFlag")) ? page
                        : children(a.get("ObjectID").isEmpty() ? "0" : a.get("ObjectID"), UPnPStack.base());
                total = String.valueOf(all.size());
            }
            String answer = Upnp.envelope(Upnp.action(Upnp.CDS, "BrowseResponse", "Result", Upnp.didl(page),
                    "NumberReturned", String.valueOf(page.size()), "TotalMatches", total, "UpdateID", String.valueOf(updateId)));
            UPnPStack.reply(ex, 200, "text/xml", answer.getBytes(StandardCharsets.UTF_8));
        } else {
            String file = file(ex.getRequestURI().toString());
            if (file.isEmpty() || !new File(file).isFile()) {
                UPnPStack.reply(ex, 404, null, new byte[0]);
                return;
            }
            String type = Files.probeContentType(new File(file).toPath());
            UPnPStack.reply(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(new File(file).toPath()));
        }
    }
}
