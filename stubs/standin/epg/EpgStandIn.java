/*
 * Stand-in for the programme-data (IP-EPG) server the app signs on to (not to be had): an HTTP server on this
 * machine. The app finds it only through the SAS_SIGN_ON_URL setting (getSignOnUrl()): the sign-on there
 * (epg/SignOnThread: digest authentication with the credentials the app's SSOToken carries) hands back the
 * URLs of the services below, all on this server; the session sign-on (ipepg_seso) sets the session cookie
 * the data services then ask for. Services: the RCID mappings, the channel mappings of a TV channel list,
 * the programme files of each channel and the logo ETags and logos (epg/EpgManager, tvdata/
 * ServerChannelMappingsFetcher, tvdata/ChannelLogoCache), the programme details (getprograminfo.ashx), the
 * terms-of-use permissions, the recommender's token and its "now on TV" recommendations (epg/
 * RecommendationManager). Answers are computed from the data file (Guide) for today's dates and from the
 * sessions and tokens handed out. Other services are added with service(name, path) and route(path, Route).
 * It is a small HTTP/1.1 server of its own (one request a connection): com.sun.net.httpserver writes header
 * names in its own case ("Set-cookie"), and the JVM's HttpURLConnection the app runs on here, unlike Android's,
 * looks up the header map by exact case (epg/CookieCallback reads "Set-Cookie").
 * Run: java -Djava.library.path=DIR -cp CLASSES standin.epg.EpgStandIn [address [port [data file]]]
 */
package standin.epg;

import com.ixdario.ptacore.PtaCore;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class EpgStandIn {
    public static final Path DATA = Paths.get("stubs/standin/epg/guide.txt");
    static final String REALM = "tvauth";
    private static final Pattern DIGEST_PARAM = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]*)");
    private static final Pattern PROGRAMME_FILE = Pattern.compile("/ipepg/programs/(\\w+)_full_(\\d+)\\.json");
    private static final DateTimeFormatter LOCAL_MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final DateTimeFormatter LOCAL_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    /** A service: the answer to a request of its path: JSON (maps, lists, strings, numbers) for 200, or a Reply. */
    public interface Route {
        Object answer(Request request) throws IOException;
    }

    /** A request as a route sees it; a route adds its own response headers to responseHeaders. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** The form fields of a POST (application/x-www-form-urlencoded). */
        public final Map<String, String> form;
        public final String body;
        /** Request headers by lower-case name. */
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Request(String method, URI uri, String body) {
            this.method = method;
            this.path = uri.getPath();
            this.query = fields(uri.getRawQuery());
            this.form = fields(body);
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** An answer other than JSON with 200. */
    public static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, Object json) {
            return new Reply(code, "application/json;charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    public final Guide guide;
    /** Catch-up TV, video on demand and search. */
    public final Cloud cloud;
    private final InetAddress address;
    private final int port;
    private ServerSocket server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    /** Routes by path; a path ending with "/" takes every path under it that has no route of its own or of a deeper folder. */
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** The services the sign-on hands back: name, path on this server. */
    private final Map<String, String> services = new LinkedHashMap<>();
    // state, guarded by this
    private final Set<String> nonces = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<String> served = new ArrayList<>();

    public EpgStandIn(InetAddress address, int port, Path data) throws IOException {
        this.address = address;
        this.port = port;
        this.guide = new Guide(data);
        service("ipepg_seso", "/ipepg/seso");
        service("ipepg_ui", "/ipepg/ui/");
        service("ipepg_data", "/ipepg/data/");
        service("recommender_data", "/recommender/");
        service("recommender_authtoken", "/recommender/auth/");
        service("recommender_available_ontv", "/recommender/");
        route("/tvauth/login", this::signOn);
        route("/ipepg/seso", this::sessionSignOn);
        route("/api/permissions/", r -> Json.obj("pTA", true, "cTA", true, "alTA", true));
        route("/recommender/auth/GetGNTokens.ashx", this::token);
        route("/recommender/getuserrecommendations", this::recommendations);
        route("/ipepg/data/all/rcid", this::rcids);
        route("/ipepg/data/", this::channelMapping);
        route("/ipepg/logos/etags.json", this::logoEtags);
        route("/ipepg/logos/", this::logo);
        route("/ipepg/programs/", this::programmeFile);
        route("/ipepg/ui/interfaces/getprograminfo.ashx", this::programInfo);
        cloud = new Cloud(this, data.resolveSibling("vod.txt"));
    }

    public static void main(String[] args) throws IOException {
        InetAddress address = args.length > 0 ? InetAddress.getByName(args[0]) : InetAddress.getLoopbackAddress();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        EpgStandIn epg = new EpgStandIn(address, port, args.length > 2 ? Paths.get(args[2]) : DATA).start();
        Runtime.getRuntime().addShutdownHook(new Thread(epg::stop));
        System.out.println("Programme-data stand-in: set the app's SAS_SIGN_ON_URL to " + epg.getSignOnUrl());
    }

    /** Names a service the sign-on hands back to the app, at that path of this server (its routes answer it). */
    public synchronized void service(String name, String path) {
        services.put(name, path);
    }

    /** Adds a route at that path (ending with "/": the paths under it); a later route for a path replaces it. */
    public synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    public EpgStandIn start() throws IOException {
        server = new ServerSocket(port, 50, address);
        executor = Executors.newCachedThreadPool();
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            System.out.println("programme-data stand-in close: " + e.getMessage());
        }
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://" + address.getHostAddress() + ":" + server.getLocalPort();
    }

    /** What the app's SAS_SIGN_ON_URL setting is set to. */
    public String getSignOnUrl() {
        return getBaseUrl() + "/tvauth/login";
    }

    /** The paths served so far (with 200 or 304), in order. */
    public synchronized List<String> getServed() {
        return new ArrayList<>(served);
    }

    // ------------------------------------------------------------------ HTTP

    /** One request on the connection: read it, answer it, close. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            // Only a Content-Length body is read here, and a request without one is taken to have
            // no body. A chunked request body, which any HTTP/1.1 server must accept, is not
            // decoded by this stub.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Request request = new Request(requestLine[0], URI.create(requestLine[1]), new String(body, StandardCharsets.UTF_8));
            request.headers.putAll(headers);
            Reply reply;
            try {
                reply = answer(request);
            } catch (RuntimeException e) {
                reply = Reply.json(400, Json.obj("error", "bad request: " + e));
            }
            if (reply.code == 200 || reply.code == 304) {
                synchronized (this) {
                    served.add(request.path);
                }
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.code + (reply.code < 300 ? " OK" : " Status") + "\r\n");
            for (Map.Entry<String, String> h : request.responseHeaders.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Type: ").append(reply.contentType).append("\r\nContent-Length: ").append(reply.body.length)
                    .append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("programme-data stand-in: " + e);
        }
    }

    private Reply answer(Request request) throws IOException {
        Route route;
        synchronized (this) { // the route of the path, else of the longest folder holding it
            route = routes.get(request.path);
            String folder = "";
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                String path = entry.getKey();
                if (route == null && path.endsWith("/") && request.path.startsWith(path) && path.length() > folder.length()) {
                    folder = path;
                }
            }
            if (route == null) {
                route = routes.get(folder);
            }
        }
        if (route == null) {
            return Reply.json(404, Json.obj("error", "not found"));
        }
        Object answer = route.answer(request);
        return answer instanceof Reply ? (Reply) answer : Reply.json(200, answer);
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    static Map<String, String> fields(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty() && !text.startsWith("{") && !text.startsWith("[")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    // ------------------------------------------------------------------ sign-on and sessions

    /** The SAS sign-on: the services the app may use, each on this server. */
    private Object signOn(Request r) {
        Reply refused = signedOn(r);
        if (refused != null) {
            return refused;
        }
        List<Object> list = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, String> service : services.entrySet()) {
                list.add(Json.obj("service", service.getKey(), "url", getBaseUrl() + service.getValue()));
            }
        }
        return list;
    }

    /** The session sign-on: a session cookie that expires in a day. */
    private Object sessionSignOn(Request r) {
        Reply refused = signedOn(r);
        if (refused != null) {
            return refused;
        }
        String session = randomHex(12);
        synchronized (this) {
            sessions.add(session);
        }
        r.responseHeaders.put("Set-Cookie", "IPEPG=Session=" + session + "&ExpireTimeStamp="
                + LocalDateTime.now().plusDays(1).format(LOCAL_SECONDS) + "&tcaccepted=true&");
        return Json.obj("status", "ok");
    }

    /**
     * Digest authentication of a sign-on, as utils/DigestAuthentication answers it: the user and password are
     * the ClientId and SessionKey sealed in the form's SSOToken (AES with libPtaCore's key, as EpgUtils seals it).
     * Null when signed on; else the refusal: 401 with a challenge, 403 for a token that does not open.
     */
    private Reply signedOn(Request r) {
        Map<String, String> credentials = new HashMap<>();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes16(PtaCore.getEncryptionKeyString()), "AES"),
                    new IvParameterSpec(bytes16(PtaCore.getEncryptionIvString())));
            String token = new String(cipher.doFinal(Base64.getMimeDecoder().decode(r.form.getOrDefault("SSOToken", ""))),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(token);
            while (m.find()) {
                credentials.put(m.group(1), m.group(2));
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return Reply.json(403, Json.obj("error", "invalid SSOToken"));
        }
        String header = r.header("Authorization");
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
        String user = credentials.get("ClientId");
        String password = credentials.get("SessionKey");
        if (knownNonce && user != null && user.equals(p.get("username")) && password != null) {
            String ha1 = md5(user + ":" + REALM + ":" + password);
            String ha2 = md5(r.method + ":" + r.path);
            if (md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                    .equals(p.get("response"))) {
                return null;
            }
        }
        String nonce = randomHex(16);
        synchronized (this) {
            nonces.add(nonce);
        }
        r.responseHeaders.put("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\"");
        return Reply.json(401, Json.obj("error", "Unauthorized"));
    }

    /** Null when the request carries a session cookie this server handed out; else the 401 to answer. */
    public Reply inSession(Request r) {
        Matcher m = Pattern.compile("Session=(\\w+)").matcher(r.header("Cookie") != null ? r.header("Cookie") : "");
        synchronized (this) {
            if (m.find() && sessions.contains(m.group(1))) {
                return null;
            }
        }
        return Reply.json(401, Json.obj("error", "no session"));
    }

    // ------------------------------------------------------------------ recommender

    private Object token(Request r) {
        Reply refused = inSession(r);
        if (refused != null) {
            return refused;
        }
        String token = randomHex(16);
        synchronized (this) {
            tokens.add(token);
        }
        return Json.obj("tokens", Json.obj("valid_until", LocalDateTime.now().plusDays(1).format(LOCAL_SECONDS),
                "httpsusertoken", token));
    }

    /**
     * What runs on the channels of the channel set (scids, comma-separated) from linearrangestart to
     * linearrangestop minutes from now: each programme running in that time.
     */
    Object recommendations(Request r) {
        Reply refused = inSession(r);
        if (refused != null) {
            return refused;
        }
        synchronized (this) {
            if (!tokens.contains(r.query.get("usertoken"))) {
                return Json.obj("header", Json.obj("resultdesc", "Error", "code", 1006, "records", 0));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        long from = now + 60L * Integer.parseInt(r.query.getOrDefault("linearrangestart", "-15").replace("+", "").trim());
        long to = now + 60L * Integer.parseInt(r.query.getOrDefault("linearrangestop", "15").replace("+", "").trim());
        List<Object> progs = new ArrayList<>();
        for (String scid : r.query.getOrDefault("channelset", "").split(",")) {
            Guide.Channel channel = guide.byScid(scid.trim());
            for (long t = from; channel != null && t < to; ) {
                Guide.Programme p = guide.at(channel, t);
                if (p == null) {
                    break;
                }
                progs.add(Json.obj("clid", p.id, "start", local(p.start, LOCAL_MINUTES), "end", local(p.end, LOCAL_MINUTES),
                        "title", Json.obj("type", "main", "lang", "en", "value", p.title), "channel", Json.obj("id", channel.scid)));
                t = p.end;
            }
        }
        return Json.obj("header", Json.obj("resultdesc", "OK", "records", progs.size()),
                "progs", List.of(Json.obj("contenttype", "L", "prog", progs)));
    }

    // ------------------------------------------------------------------ programme data

    /** The update count of the programme files: one full update a day. */
    static int updateCount() {
        return (int) (LocalDate.now().toEpochDay() % 10000);
    }

    private Object rcids(Request r) {
        Reply refused = inSession(r);
        if (refused != null) {
            return refused;
        }
        String version = String.valueOf(updateCount());
        r.responseHeaders.put("ETag", version);
        r.responseHeaders.put("Expires", ZonedDateTime.now().plusHours(4).format(HTTP_DATE));
        if (version.equals(r.header("If-None-Match"))) {
            return new Reply(304, "application/json", new byte[0]);
        }
        List<Object> rcids = new ArrayList<>();
        for (Guide.Channel channel : guide.channels) {
            rcids.add(Json.obj("scid", channel.scid, "rcid", channel.rcid(), "SubIncrement", updateCount(),
                    "incrementUpdateCount", updateCount()));
        }
        String base = getBaseUrl();
        return Json.obj("baseUrl", base + "/ipepg/programs", "baseThumbnailUrl", base + "/ipepg/logos/",
                "baseLogosUrl", base + "/ipepg/logos", "baseETAGFileUrl", base + "/ipepg/logos",
                "fullUpdateVersion", updateCount(), "rcids", rcids);
    }

    /** The channel mapping of a TV channel list (/ipepg/data/<list id>): the scid of each channel the server knows. */
    private Object channelMapping(Request r) {
        Reply refused = inSession(r);
        if (refused != null) {
            return refused;
        }
        String listId = r.path.substring("/ipepg/data/".length());
        List<Object> channels = new ArrayList<>();
        for (Guide.Channel channel : guide.channels) {
            channels.add(Json.obj("ccid", channel.ccid, "scid", channel.scid, "logoid", channel.scid,
                    "epgdefault", true, "recommend", true));
        }
        return Json.obj("version", "1", "channelList", Json.obj("id", listId, "version", "1"), "channels", channels);
    }

    private Object logoEtags(Request r) {
        Map<String, Object> etags = new LinkedHashMap<>();
        for (Guide.Channel channel : guide.channels) {
            etags.put(channel.scid + ".png", "\"" + Integer.toHexString(channel.name.hashCode()) + "\"");
        }
        return etags;
    }

    /** A channel's logo (/ipepg/logos/<scid>.png): a PNG in a colour of its own with a bar as long as its name. */
    private Object logo(Request r) throws IOException {
        Guide.Channel channel = guide.byScid(r.path.substring("/ipepg/logos/".length()).replace(".png", ""));
        if (channel == null) {
            return Reply.json(404, Json.obj("error", "no logo"));
        }
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, y >= 6 && y < 10 && x >= 4 && x < 4 + 4 * channel.name.length()
                        ? 0xffffff : 0x404040 | (channel.scid.hashCode() * 2654435 & 0xbfbfbf));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    /** The programme file of a channel (<rcid>_full_<update count>.json): its programmes of today and tomorrow. */
    private Object programmeFile(Request r) {
        Reply refused = inSession(r);
        if (refused != null) {
            return refused;
        }
        Matcher m = PROGRAMME_FILE.matcher(r.path);
        Guide.Channel channel = m.matches() ? guide.byRcid(m.group(1)) : null;
        if (channel == null || Integer.parseInt(m.group(2)) != updateCount()) {
            return Reply.json(404, Json.obj("error", "no such programme file"));
        }
        List<Object> programs = new ArrayList<>();
        LocalDate today = LocalDate.now(guide.zone);
        for (LocalDate day : Arrays.asList(today, today.plusDays(1))) {
            for (Guide.Programme p : guide.programmes(channel, day)) {
                programs.add(Json.obj("id", p.id, "status", "create", "utcStartTime", p.start, "utcEndTime", p.end,
                        "title", p.title, "text", p.text, "Program_genre", p.genre));
            }
        }
        return Json.obj("updateCount", updateCount(), "scid", channel.scid, "programs", programs);
    }

    private Object programInfo(Request r) {
        Reply refused = inSession(r);
        if (refused != null) {
            return refused;
        }
        Guide.Programme p = guide.programme(Integer.parseInt(r.query.get("programId")));
        if (p == null) {
            return Reply.json(404, Json.obj("error", "no such programme"));
        }
        return Json.obj("programId", p.id, "programTitle", p.title, "startTime", p.start, "endTime", p.end,
                "summary", p.text, "seasonNumber", "", "seriesNumber", "", "seriesCount", 0,
                "actors", List.of(), "directors", List.of(), "authors", List.of());
    }

    // ------------------------------------------------------------------ helpers

    static String local(long epochSeconds, DateTimeFormatter format) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(epochSeconds), java.time.ZoneId.systemDefault()).format(format);
    }

    private static byte[] bytes16(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
