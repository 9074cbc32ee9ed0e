/*
 * Part of the stand-in for a Philips TV (see TvStandIn): its Ambilight, as the app's request classes call it
 * (request/Ambilight*Request, Hue*Request): power, mode, style and its expert settings
 * (ambilight/currentconfiguration, supportedstyles), lounge light, the live colours it shows
 * (ambilight/processed) and its Ambilight+Hue set-up (HueLamp/Identifier, Lock, Config), plus the Ambilight
 * nodes of its settings menu (TvSettings: style, brightness, saturation, Hue switches).
 * The colours it shows are computed from that state (mode, style, preset, expert colours, lounge colour,
 * brightness, saturation, the channel watched), and the Hue bulbs of its Hue set-up follow them: the TV
 * sends each bulb's colour to the Hue bridge named in the set-up (its IP, port 80, the user name given).
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvAmbilight implements TvStandIn.Part {
    /** Pixels of each side (a TV lit on three sides). */
    static final Map<String, Integer> SIDES = Map.of("left", 4, "top", 9, "right", 4);
    static final String[] SIDE_ORDER = {"left", "top", "right"};
    static final String[][] VIDEO_PRESETS = {{"STANDARD", "Standard"}, {"NATURAL", "Natural"},
            {"IMMERSIVE", "Immersive"}, {"VIVID", "Vivid"}, {"GAME", "Game"}, {"COMFORT", "Comfort"}, {"RELAX", "Relax"}};
    static final String[][] AUDIO_PRESETS = {{"ENERGY_ADAPTIVE_BRIGHTNESS", "Lumina"},
            {"ENERGY_ADAPTIVE_COLORS", "Colora"}, {"VU_METER", "Retro"}, {"SPECTRUM_ANALYZER", "Spectrum"},
            {"PARTY", "Party"}};
    /** Follow-colour presets, with the hue and saturation (0..255) each shows. */
    static final String[][] COLOR_PRESETS = {{"HOT_LAVA", "Hot lava"}, {"DEEP_WATER", "Deep water"},
            {"FRESH_NATURE", "Fresh nature"}, {"WARM_WHITE", "Warm white"}, {"COOL_WHITE", "Cool white"}};
    static final int[][] COLOR_PRESET_HS = {{0, 255}, {160, 255}, {85, 255}, {20, 70}, {150, 30}};
    static final String[] AUDIO_ALGORITHMS = {"ENERGY_ADAPTIVE_BRIGHTNESS", "ENERGY_ADAPTIVE_COLORS", "VU_METER",
            "SPECTRUM_ANALYZER", "KNIGHT_RIDER_CLOCKWISE", "KNIGHT_RIDER_ALTERNATING", "RANDOM_PIXEL_FLASH", "STROBO",
            "PARTY"};
    static final String[] MODES = {"internal", "manual", "expert", "lounge"};

    private final TvStandIn tv;
    private final TvSettings settings;
    private final TvSettings.Node style;
    private final TvSettings.Node off;
    private final TvSettings.Node brightness;
    private final TvSettings.Node saturation;
    private final TvSettings.Node hueOn;
    private final ExecutorService hueSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TV Hue sender");
        t.setDaemon(true);
        return t;
    });

    // state, guarded by tv
    /** What /system reports under featuring.jsonfeatures.ambilight. */
    private List<String> features = List.of("LoungeLight", "Hue", "Ambilight");
    private String mode = "internal";
    /** The style shown again when Ambilight is switched on. */
    private int lastStyle;
    /** Expert settings posted per style (colorSettings, audioSettings), and whether they are shown. */
    private final Map<String, Object> expertSettings = new LinkedHashMap<>();
    private boolean expert;
    private Map<String, Object> lounge = Json.obj("color", hsb(0, 255, 200), "colorDelta", hsb(0, 0, 0),
            "speed", 0L, "mode", "Default");
    private final long loungeSince = System.currentTimeMillis();
    // Hue set-up
    private String hueUser = "";
    private String hueBridge;
    private String hueIp;
    private int immersion;
    private List<Object> lamps = new ArrayList<>();
    private String lockToken;
    private int tokens;

    TvAmbilight(TvStandIn tv, TvSettings settings) {
        this.tv = tv;
        this.settings = settings;
        off = settings.parent("ambilight_off", "Off");
        TvSettings.Node app = settings.list("ambilight_follow_app", "Follow app");
        app.available = false; // no app drives the Ambilight
        style = settings.parent("ambilight_style", "Ambilight style",
                settings.list("ambilight_follow_video", "Follow video", VIDEO_PRESETS),
                settings.list("ambilight_follow_audio", "Follow audio", AUDIO_PRESETS),
                settings.list("ambilight_follow_color", "Follow colour", COLOR_PRESETS), app, off);
        brightness = settings.slider("ambilight_brightness", "Brightness", 0, 10, 7);
        saturation = settings.slider("ambilight_saturation", "Saturation", -10, 10, 0);
        hueOn = settings.toggle("ambilight_hue_off", "Ambilight+hue", true);
        settings.add(settings.parent("ambilight", "Ambilight", style, brightness, saturation, hueOn,
                settings.list("ambilight_lounge_light_hue", "Lounge light+hue", new String[] {"ON", "On"},
                        new String[] {"OFF", "Off"})));
        lastStyle = style.value;
        settings.onUpdate(node -> {
            if (node == style || node.context.startsWith("ambilight_follow_")) {
                // a style or a preset chosen in the menu: the TV follows its menu again
                mode = "internal";
                expert = false;
            }
            if (node == style && style.value != off.id) {
                lastStyle = style.value;
            }
            sendToBulbs();
        });
    }

    // ------------------------------------------------------------------ state for tests

    /** The style shown: ambilight_off, ambilight_follow_video, ... (the context of its menu node). */
    public String getStyle() {
        synchronized (tv) {
            return style.active().context;
        }
    }

    /** The preset chosen for a style (its name, e.g. NATURAL, HOT_LAVA). */
    public String getPreset(String styleContext) {
        synchronized (tv) {
            return settings.node(styleContext).selected().name;
        }
    }

    public boolean isOn() {
        synchronized (tv) {
            return "lounge".equals(mode) || style.value != off.id;
        }
    }

    public String getMode() {
        synchronized (tv) {
            return mode;
        }
    }

    /** The expert settings shown (colorSettings or audioSettings as posted), null when the menu's preset is. */
    public Object getExpertSettings() {
        synchronized (tv) {
            return expert ? expertSettings.get(style.active().context) : null;
        }
    }

    public int getBrightness() {
        synchronized (tv) {
            return brightness.value;
        }
    }

    public int getSaturation() {
        synchronized (tv) {
            return saturation.value;
        }
    }

    public Object getLounge() {
        synchronized (tv) {
            return Json.parse(Json.write(lounge));
        }
    }

    /** The Hue set-up: UserName_Encrypted, Bridge, IP, Immersion, Lamps. */
    public Object getHueConfig() {
        synchronized (tv) {
            return Json.parse(Json.write(hueConfig()));
        }
    }

    /** A Hue set-up written earlier (as a POST of HueLamp/Config does): the bridge's user, MAC and IP. */
    public void setHueSetUp(String user, String bridge, String ip) {
        synchronized (tv) {
            hueUser = user;
            hueBridge = bridge;
            hueIp = ip;
        }
    }

    /** The colours shown now: side -> pixels, each {r, g, b}. */
    public Object getColors() {
        synchronized (tv) {
            return Json.parse(Json.write(sides()));
        }
    }

    /** What /system reports in featuring.jsonfeatures.ambilight (LoungeLight, Hue, Ambilight). */
    public void setFeatures(String... reported) {
        synchronized (tv) {
            features = List.of(reported);
        }
    }

    @Override
    public void features(Map<String, Object> jsonfeatures) {
        jsonfeatures.put("ambilight", new ArrayList<>(features));
    }

    // ------------------------------------------------------------------ API

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) throws IOException {
        Object answer;
        String menuBefore = menuValues();
        switch (path) {
            case "/6/ambilight/power":
                if (!post) {
                    return Json.obj("power", isOn() ? "On" : "Off");
                }
                if ("On".equals(Json.str(body, "power"))) {
                    style.value = style.value == off.id ? lastStyle : style.value;
                } else if ("Off".equals(Json.str(body, "power"))) {
                    style.value = off.id;
                    mode = "internal";
                } else {
                    throw new IllegalArgumentException("power " + Json.str(body, "power"));
                }
                answer = null;
                break;
            case "/6/ambilight/mode":
                if (!post) {
                    return Json.obj("current", mode);
                }
                if (!List.of(MODES).contains(Json.str(body, "current"))) {
                    throw new IllegalArgumentException("mode " + Json.str(body, "current"));
                }
                mode = Json.str(body, "current");
                answer = null;
                break;
            case "/6/ambilight/lounge":
                if (!post) {
                    return lounge;
                }
                lounge = Json.obj("color", color(Json.get(body, "color")),
                        "colorDelta", Json.get(body, "colorDelta") != null ? color(Json.get(body, "colorDelta")) : hsb(0, 0, 0),
                        "speed", Long.parseLong(Json.str(body, "speed")), "mode", Json.str(body, "mode"));
                answer = null;
                break;
            case "/6/ambilight/currentconfiguration":
                if (!post) {
                    return configuration();
                }
                configure(body);
                answer = null;
                break;
            case "/6/ambilight/supportedstyles":
                return Json.obj("supportedStyles", List.of(
                        Json.obj("styleName", "OFF"),
                        Json.obj("styleName", "FOLLOW_VIDEO", "algorithms", names(VIDEO_PRESETS)),
                        Json.obj("styleName", "FOLLOW_AUDIO", "algorithms", List.of(AUDIO_ALGORITHMS), "maxTuning", 100),
                        Json.obj("styleName", "FOLLOW_COLOR", "algorithms", List.of("MANUAL_HUE", "AUTOMATIC_HUE"),
                                "maxSpeed", 255)));
            case "/6/ambilight/processed":
                return Json.obj("layer1", sides());
            case "/6/HueLamp/Identifier":
                return Json.obj("UserName_Encrypted", hueUser, "Password_Encrypted", "");
            case "/6/HueLamp/Lock":
                return lock(ex, body);
            default:
                if (!path.startsWith("/6/HueLamp/Config/")) {
                    return TvStandIn.NOT_MINE;
                }
                String token = path.substring("/6/HueLamp/Config/".length());
                if (lockToken == null || !lockToken.equals(token)) {
                    TvStandIn.reply(ex, 403, Json.obj("error", "the Hue set-up is not locked with " + token));
                    return TvStandIn.REPLIED;
                }
                if (!post) {
                    return hueConfig();
                }
                hueUser = Json.str(body, "UserName_Encrypted") != null ? Json.str(body, "UserName_Encrypted") : hueUser;
                hueBridge = Json.str(body, "Bridge");
                hueIp = hueBridge != null ? Json.str(body, "IP") : null;
                immersion = hueBridge != null ? Integer.parseInt(Json.str(body, "Immersion")) : 0;
                lamps = hueBridge != null ? new ArrayList<>((List<?>) Json.get(body, "Lamps")) : new ArrayList<>();
                answer = null;
                break;
        }
        if (!menuValues().equals(menuBefore)) {
            settings.changed(); // the style or a preset of the menu changed
        }
        sendToBulbs();
        return answer;
    }

    /** POST HueLamp/Lock: one holder at a time; the holder's token (a new one when none is given). */
    private Object lock(HttpExchange ex, Object body) throws IOException {
        String token = Json.str(body, "Token");
        boolean enable = Boolean.parseBoolean(Json.str(body, "enable"));
        if (lockToken != null && !lockToken.equals(token)) {
            TvStandIn.reply(ex, 409, Json.obj("error", "the Hue set-up is locked"));
            return TvStandIn.REPLIED;
        }
        if (!enable) {
            lockToken = null;
            return Json.obj();
        }
        lockToken = token != null ? token : "hue" + (++tokens);
        return Json.obj("Token", lockToken);
    }

    private Map<String, Object> hueConfig() {
        return Json.obj("UserName_Encrypted", hueUser, "Bridge", hueBridge, "IP", hueIp, "Immersion", immersion,
                "Lamps", lamps);
    }

    /** GET currentconfiguration: the style shown, with its expert settings or the preset of the menu. */
    private Map<String, Object> configuration() {
        TvSettings.Node shown = style.active();
        String name = styleName(shown);
        if ("OFF".equals(name)) {
            return Json.obj("styleName", name, "isExpert", false);
        }
        Map<String, Object> answer = Json.obj("styleName", name, "isExpert", expert);
        if (expert) {
            answer.put("FOLLOW_AUDIO".equals(name) ? "audioSettings" : "colorSettings", expertSettings.get(shown.context));
        } else {
            answer.put("menuSetting", shown.selected().name);
        }
        return answer;
    }

    /** POST currentconfiguration: the style to show, with expert settings or a preset of the menu. */
    private void configure(Object body) {
        String name = Json.str(body, "styleName");
        TvSettings.Node shown = null;
        for (TvSettings.Node node : style.children) {
            if (styleName(node).equals(name)) {
                shown = node;
            }
        }
        if (shown == null || !shown.available) {
            throw new IllegalArgumentException("style " + name);
        }
        boolean isExpert = Boolean.parseBoolean(Json.str(body, "isExpert"));
        if (isExpert) {
            String key = "FOLLOW_AUDIO".equals(name) ? "audioSettings" : "colorSettings";
            Object given = Json.get(body, key);
            if (!(given instanceof Map)) {
                throw new IllegalArgumentException(key + " missing");
            }
            color(Json.get(given, "color"));
            color(Json.get(given, "colorDelta"));
            expertSettings.put(shown.context, given);
            mode = "expert";
        } else if (shown.getItems().size() > 0) {
            String preset = Json.str(body, "menuSetting");
            for (TvSettings.Item item : shown.getItems()) {
                if (item.name.equals(preset) || item.name.equalsIgnoreCase(String.valueOf(preset))) {
                    shown.value = item.id;
                }
            }
            mode = "internal";
        }
        expert = isExpert;
        style.value = shown.id;
        if (shown != off) {
            lastStyle = shown.id;
        }
    }

    /** The style and presets of the menu, to tell whether a request changed them. */
    private String menuValues() {
        StringBuilder values = new StringBuilder().append(style.value);
        for (TvSettings.Node node : style.children) {
            values.append(',').append(node.value);
        }
        return values.toString();
    }

    private String styleName(TvSettings.Node node) {
        return node == off ? "OFF" : node.context.substring("ambilight_".length()).toUpperCase();
    }

    private static List<String> names(String[][] items) {
        List<String> names = new ArrayList<>();
        for (String[] item : items) {
            names.add(item[0]);
        }
        return names;
    }

    // ------------------------------------------------------------------ the colours shown

    /** The colour (hue, saturation, brightness; 0..255) at position t (0..1) along the lit sides. */
    private int[] colorAt(double t) {
        long now = System.currentTimeMillis();
        int[] c;
        if ("lounge".equals(mode)) {
            c = blend(Json.get(lounge, "color"), Json.get(lounge, "colorDelta"), t);
            String loop = Json.str(lounge, "mode");
            if ("Auto-Cycle-Hue".equals(loop) || "Automatic".equals(loop)) {
                c[0] += (int) ((now - loungeSince) / 1000 * Long.parseLong(Json.str(lounge, "speed")));
            }
            return c;
        }
        TvSettings.Node shown = style.active();
        if (shown == off) {
            return new int[] {0, 0, 0};
        }
        int preset = shown.getItems().indexOf(shown.selected());
        switch (shown.context) {
            case "ambilight_follow_video": {
                // the picture of the channel watched, its edges a little apart; the preset sets the saturation
                int hue = tv.getCurrentCcid() * 47 + (int) (t * 40);
                c = new int[] {hue, 140 + 18 * preset, 230};
                break;
            }
            case "ambilight_follow_color":
                if (expert) {
                    Object given = expertSettings.get(shown.context);
                    c = blend(Json.get(given, "color"), Json.get(given, "colorDelta"), t);
                    if ("AUTOMATIC_HUE".equals(Json.str(given, "algorithm"))) {
                        c[0] += (int) (now / 1000 % 256 * Long.parseLong(Json.str(given, "speed")) / 255);
                    }
                } else {
                    c = new int[] {COLOR_PRESET_HS[preset][0], COLOR_PRESET_HS[preset][1], 255};
                }
                break;
            default: // follow audio: the colours set, the tuning as their brightness (no sound here)
                if (expert) {
                    Object given = expertSettings.get(shown.context);
                    c = blend(Json.get(given, "color"), Json.get(given, "colorDelta"), t);
                } else {
                    c = new int[] {preset * 50, 200, 200};
                }
                break;
        }
        c[1] = Math.min(255, c[1] * (10 + saturation.value) / 10);
        c[2] = c[2] * brightness.value / 10;
        return c;
    }

    /** The colours of the sides: side -> {"0": {r, g, b}, "1": ...}. */
    private Map<String, Object> sides() {
        int total = 0;
        for (String side : SIDE_ORDER) {
            total += SIDES.get(side);
        }
        Map<String, Object> sides = new LinkedHashMap<>();
        int n = 0;
        for (String side : SIDE_ORDER) {
            Map<String, Object> pixels = new LinkedHashMap<>();
            for (int i = 0; i < SIDES.get(side); i++, n++) {
                int[] c = colorAt((double) n / (total - 1));
                int rgb = Color.HSBtoRGB(Math.floorMod(c[0], 256) / 256f, c[1] / 255f, c[2] / 255f);
                pixels.put(String.valueOf(i), Json.obj("r", (rgb >> 16) & 0xff, "g", (rgb >> 8) & 0xff, "b", rgb & 0xff));
            }
            sides.put(side, pixels);
        }
        return sides;
    }

    /** The colour from color to color + delta at t (0..1). */
    private static int[] blend(Object color, Object delta, double t) {
        int[] c = new int[3];
        String[] keys = {"hue", "saturation", "brightness"};
        for (int i = 0; i < 3; i++) {
            c[i] = Integer.parseInt(Json.str(color, keys[i]))
                    + (delta != null ? (int) (t * Integer.parseInt(Json.str(delta, keys[i]))) : 0);
        }
        c[1] = Math.max(0, Math.min(255, c[1]));
        c[2] = Math.max(0, Math.min(255, c[2]));
        return c;
    }

    /** A colour {hue, saturation, brightness}, each 0..255; throws when one is missing or out of range. */
    private static Map<String, Object> color(Object given) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String key : new String[] {"hue", "saturation", "brightness"}) {
            long v = Long.parseLong(Json.str(given, key));
            if (v < 0 || v > 255) {
                throw new IllegalArgumentException(key + " " + v);
            }
            c.put(key, v);
        }
        return c;
    }

    private static Map<String, Object> hsb(int h, int s, int b) {
        return Json.obj("hue", (long) h, "saturation", (long) s, "brightness", (long) b);
    }

    @Override
    public void key(String key) {
        if ("AmbilightOnOff".equals(key)) {
            style.value = style.value == off.id ? lastStyle : off.id;
            mode = "internal";
            settings.changed();
        }
        sendToBulbs(); // the channel may have changed the picture
    }

    // ------------------------------------------------------------------ Ambilight+Hue

    /**
     * The bulbs of the Hue set-up take the colour of the part of the screen they are placed at (their Angle),
     * at their Brightness (0..10), or go off with the Ambilight; sent to the bridge on another thread.
     */
    private void sendToBulbs() {
        if (hueIp == null || hueUser.isEmpty() || !hueOn.on) {
            return;
        }
        Map<String, Object> sides = sides();
        Map<String, String> states = new LinkedHashMap<>();
        for (Object lamp : lamps) {
            String angle = String.valueOf(Json.str(lamp, "Angle"));
            String side = angle.startsWith("LEFT") || angle.equals("BOTTOM_SIDE_LEFT") ? "left"
                    : angle.startsWith("RIGHT") || angle.equals("BOTTOM_SIDE_RIGHT") ? "right" : "top";
            int count = SIDES.get(side);
            int index = angle.endsWith("_DOWN") || angle.endsWith("_RIGHT") ? count - 1
                    : angle.endsWith("_MIDDLE") ? count / 2 : 0;
            Object pixel = Json.get(sides, side, String.valueOf(index));
            float[] hsb = Color.RGBtoHSB(Integer.parseInt(Json.str(pixel, "r")), Integer.parseInt(Json.str(pixel, "g")),
                    Integer.parseInt(Json.str(pixel, "b")), null);
            int bri = Math.round(hsb[2] * 254 * Integer.parseInt(String.valueOf(Json.str(lamp, "Brightness"))) / 10);
            states.put(Json.str(lamp, "ID"), Json.write(isOn() && bri > 0
                    ? Json.obj("on", true, "hue", Math.round(hsb[0] * 65535), "sat", Math.round(hsb[1] * 254), "bri", bri)
                    : Json.obj("on", false)));
        }
        String base = "http://" + hueIp + "/api/" + hueUser + "/lights/";
        hueSender.execute(() -> {
            for (Map.Entry<String, String> state : states.entrySet()) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + state.getKey() + "/state").openConnection();
                    c.setRequestMethod("PUT");
                    c.setDoOutput(true);
                    c.setConnectTimeout(2000);
                    c.setReadTimeout(2000);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(state.getValue().getBytes(StandardCharsets.UTF_8));
                    }
                    c.getInputStream().readAllBytes();
                    c.disconnect();
                } catch (IOException e) {
                    System.out.println("TV: Hue bridge " + base + " not reached: " + e.getMessage());
                }
            }
        });
    }
}
