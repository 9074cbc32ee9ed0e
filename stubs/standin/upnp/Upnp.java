/*
 * Part of the stand-in for the native UPnP stack (libUPnPStack, not available; see stubs/native/upnpstack.c):
 * the messages of a plain UPnP network as this stand-in speaks them on both sides (the phone's stack and the
 * TV stand-in's renderer): HTTP/1.1 over sockets (GENA needs SUBSCRIBE and NOTIFY), SOAP actions and faults,
 * DIDL-Lite for UPnPAVObject, and the fields the native library fills in com.ixdario.upnp objects.
 */
package standin.upnp;

import com.ixdario.upnp.UPnPAVObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Upnp {
    public static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";

    private Upnp() {
    }

    /** A UPnP error answered to an action (its errorCode, e.g. 701 transition not available, 716 not found). */
    public static final class Error extends Exception {
        public final int code;

        public Error(int code, String description) {
            super(code + " " + description);
            this.code = code;
        }
    }

    /** An HTTP answer: status, headers (lower-case names) and body. */
    public static final class Response {
        public int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** One HTTP/1.1 exchange on its own connection (Connection: close). */
    public static Response http(String method, String url, Map<String, String> headers, byte[] body) throws IOException {
        URL u = new URL(url);
        int port = u.getPort() > 0 ? u.getPort() : 80;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(u.getHost(), port), 3000);
            socket.setSoTimeout(10000);
            StringBuilder head = new StringBuilder(method).append(' ')
                    .append(u.getFile().isEmpty() ? "/" : u.getFile()).append(" HTTP/1.1\r\n")
                    .append("HOST: ").append(u.getHost()).append(':').append(port).append("\r\n")
                    .append("Connection: close\r\n");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
            }
            head.append("Content-Length: ").append(body != null ? body.length : 0).append("\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            InputStream in = socket.getInputStream();
            Response r = new Response();
            String status = line(in);
            if (status == null || status.split(" ").length < 2) {
                throw new IOException("no HTTP answer from " + url);
            }
            r.status = Integer.parseInt(status.split(" ")[1]);
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            String length = r.headers.get("content-length");
            r.body = length != null ? in.readNBytes(Integer.parseInt(length)) : in.readAllBytes();
            return r;
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ XML

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static Document parse(String xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("bad XML: " + e.getMessage(), e);
        }
    }

    /** The text of the first element of that local name under node, or null. */
    public static String text(Node node, String name) {
        NodeList list = node instanceof Document ? ((Document) node).getElementsByTagNameNS("*", name)
                : ((Element) node).getElementsByTagNameNS("*", name);
        return list.getLength() > 0 ? list.item(0).getTextContent() : null;
    }

    public static List<Element> children(Node node) {
        List<Element> out = new ArrayList<>();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ SOAP

    public static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    /** <u:name xmlns:u="service">, then the arguments given as name, value pairs. */
    public static String action(String service, String name, String... args) {
        StringBuilder b = new StringBuilder("<u:").append(name).append(" xmlns:u=\"").append(service).append("\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            b.append('<').append(args[i]).append('>').append(esc(args[i + 1])).append("</").append(args[i]).append('>');
        }
        return b.append("</u:").append(name).append('>').toString();
    }

    public static String fault(int code, String description) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + esc(description) + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    /** The action element of a SOAP envelope: its name under key "", then its arguments. */
    public static Map<String, String> arguments(String envelope) throws IOException {
        Document d = parse(envelope);
        Element body = (Element) d.getElementsByTagNameNS("*", "Body").item(0);
        Map<String, String> args = new LinkedHashMap<>();
        Element action = body != null && !children(body).isEmpty() ? children(body).get(0) : null;
        if (action == null) {
            throw new IOException("no SOAP action");
        }
        args.put("", action.getLocalName());
        for (Element arg : children(action)) {
            args.put(arg.getLocalName(), arg.getTextContent());
        }
        return args;
    }

    /** Invokes an action of the service at controlUrl; the answer's arguments by name. */
    public static Map<String, String> call(String controlUrl, String service, String name, String... args)
            throws IOException, Error {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "text/xml; charset=\"utf-8\"");
        headers.put("SOAPACTION", "\"" + service + "#" + name + "\"");
        Response r = http("POST", controlUrl, headers, envelope(action(service, name, args)).getBytes(StandardCharsets.UTF_8));
        if (r.status != 200) {
            String code = r.body.length > 0 ? text(parse(r.text()), "errorCode") : null;
            throw new Error(code != null ? Integer.parseInt(code.trim()) : r.status, "HTTP " + r.status);
        }
        Map<String, String> out = arguments(r.text());
        out.remove("");
        return out;
    }

    // ------------------------------------------------------------------ DIDL-Lite

    public static String time(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static long seconds(String time) {
        if (time == null || !time.contains(":")) {
            return -1;
        }
        String[] p = time.split("\\.")[0].split(":");
        long s = 0;
        for (String part : p) {
            s = s * 60 + Long.parseLong(part.trim());
        }
        return s;
    }

    public static String didl(List<UPnPAVObject> objects) {
        StringBuilder b = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (UPnPAVObject o : objects) {
            String tag = o.getObjectType() == 0 ? "container" : "item";
            b.append('<').append(tag).append(" id=\"").append(esc(o.getStringValue(7))).append("\" parentID=\"")
                    .append(esc(o.getStringValue(8))).append('"');
            if (o.getObjectType() == 0 && o.getIntegerValue(49) >= 0) {
                b.append(" childCount=\"").append(o.getIntegerValue(49)).append('"');
            }
            b.append(" restricted=\"1\">");
            element(b, "dc:title", o.getStringValue(0));
            element(b, "upnp:class", o.getStringValue(5));
            element(b, "upnp:artist", o.getStringValue(1));
            element(b, "upnp:album", o.getStringValue(2));
            element(b, "upnp:genre", o.getStringValue(3));
            element(b, "dc:date", o.getStringValue(4));
            element(b, "upnp:albumArtURI", o.getStringValue(22));
            if (o.getStringValue(66) != null) {
                b.append("<desc id=\"server\" nameSpace=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
                        .append(esc(o.getStringValue(66))).append("</desc>");
            }
            for (int i = 0; i < o.getNumOfRes(); i++) {
                UPnPAVObject.Resource res = o.getRessourcesList().get(i);
                b.append("<res protocolInfo=\"").append(esc(res.getProtocolInfo())).append('"');
                if (res.getSize() >= 0) {
                    b.append(" size=\"").append(res.getSize()).append('"');
                }
                if (res.getDuration() >= 0) {
                    b.append(" duration=\"").append(time(res.getDuration())).append('"');
                }
                if (res.getXSize() > 0 && res.getYSize() > 0) {
                    b.append(" resolution=\"").append(res.getXSize()).append('x').append(res.getYSize()).append('"');
                }
                b.append('>').append(esc(res.getURL())).append("</res>");
            }
            b.append("</").append(tag).append('>');
        }
        return b.append("</DIDL-Lite>").toString();
    }

    private static void element(StringBuilder b, String name, String value) {
        if (value != null) {
            b.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        }
    }

    /** The objects of a DIDL-Lite document, as the native stack fills UPnPAVObject. */
    public static List<UPnPAVObject> objects(String didl) throws IOException {
        List<UPnPAVObject> out = new ArrayList<>();
        if (didl == null || didl.trim().isEmpty()) {
            return out;
        }
        for (Element e : children(parse(didl).getDocumentElement())) {
            UPnPAVObject o = new UPnPAVObject();
            o.setObjectID(e.getAttribute("id"));
            o.setParentID(e.getAttribute("parentID"));
            o.setTitle(text(e, "title"));
            o.setUPNPClass(text(e, "class"));
            o.setArtistID(text(e, "artist"));
            o.setAlbumID(text(e, "album"));
            o.setGenre(text(e, "genre"));
            o.setStringValue(4, text(e, "date"));
            o.setAlbumArt(text(e, "albumArtURI"));
            o.setStringValue(66, text(e, "desc"));
            String upnpClass = o.getUPNPClass() != null ? o.getUPNPClass() : "";
            if ("container".equals(e.getLocalName())) {
                o.setObjectType(0);
                set(o, "mChildCount", e.hasAttribute("childCount") ? Integer.parseInt(e.getAttribute("childCount")) : -1);
            } else {
                o.setObjectType(upnpClass.contains("audioItem") ? 2 : upnpClass.contains("videoItem") ? 3
                        : upnpClass.contains("imageItem") ? 4 : 1);
            }
            NodeList ids = e.getElementsByTagNameNS("*", "channelID"); // a TV server's channel or recording id
            if (ids.getLength() > 0) {
                List<String> values = new ArrayList<>();
                List<String> types = new ArrayList<>();
                for (int i = 0; i < ids.getLength(); i++) {
                    values.add(ids.item(i).getTextContent());
                    types.add(((Element) ids.item(i)).getAttribute("type"));
                }
                set(o, "mChannelIdList", values);
                set(o, "mChannelIdTypeList", types);
            }
            NodeList res = e.getElementsByTagNameNS("*", "res");
            o.setNumberOfRes(res.getLength());
            for (int i = 0; i < res.getLength(); i++) {
                Element r = (Element) res.item(i);
                o.setResourceValue(35, i, r.getTextContent());
                o.setResourceValue(36, i, r.getAttribute("protocolInfo"));
                if (r.hasAttribute("size")) {
                    o.setResouceSize(Long.parseLong(r.getAttribute("size")), i);
                }
                if (r.hasAttribute("duration")) {
                    o.setResouceDuration(seconds(r.getAttribute("duration")), i);
                }
                String[] xy = r.getAttribute("resolution").split("x");
                if (xy.length == 2) {
                    o.setResouceResolX(Integer.parseInt(xy[0]), i);
                    o.setResouceResolY(Integer.parseInt(xy[1]), i);
                }
            }
            if (o.getNumOfRes() > 0 && o.getResourceValue(36, 0) != null) {
                o.setMimeType(UPnPAVObject.getMIMEtypeFromProtocolInfo(o.getResourceValue(36, 0)));
            }
            out.add(o);
        }
        return out;
    }

    /** Sets a field of a com.ixdario.upnp object that only the native library fills. */
    public static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
