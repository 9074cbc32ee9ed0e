/*
 * Part of the programme-data stand-in (EpgStandIn): the cloud services behind catch-up TV, video on demand and
 * search (not to be had), handed to the app by the sign-on (recommender_tod, recommender_available_tod and _vod,
 * recommender_vodthumbnail, gallery_data). Catch-up TV: the broadcasters are the guide's channels and the catch-up
 * items the programmes of the last seven days that have ended (Guide); each device's favourites are kept here.
 * VOD: the stores, genres and items of the data file (vod.txt). The recommender's answer gains the catch-up items
 * (of the genres of the device's favourites, else of the last day) and the newest VOD items; search finds the
 * programmes still to come, the catch-up items and the VOD items whose title holds the text.
 */
package standin.epg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.epg.EpgStandIn.Reply;
import standin.epg.EpgStandIn.Request;

public class Cloud {
    private static final DateTimeFormatter LOCAL_MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final String TOD = "/recommender/tod/";

    /** A VOD item of the data file. */
    static final class Vod {
        final String id;
        final String year;
        final String genre;
        final List<String> stores;
        final String title;

        Vod(String[] words) {
            id = words[1];
            year = words[2];
            genre = words[3];
            stores = Arrays.asList(words[4].split(","));
            title = words[5];
        }
    }

    private final EpgStandIn epg;
    private final Guide guide;
    final Map<String, String> stores = new LinkedHashMap<>();
    final Map<String, String> genres = new LinkedHashMap<>();
    final List<Vod> vod = new ArrayList<>();
    /** The catch-up items each device (its mandevid) marked favourite; guarded by this. */
    private final Map<String, Set<Integer>> favourites = new HashMap<>();

    Cloud(EpgStandIn epg, Path vodData) throws IOException {
        this.epg = epg;
        this.guide = epg.guide;
        for (String line : Files.readAllLines(vodData, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+", line.trim().startsWith("vod ") ? 6 : 3);
            if (words[0].equals("store")) {
                stores.put(words[1], words[2]);
            } else if (words[0].equals("genre")) {
                genres.put(words[1], words[2]);
            } else if (words[0].equals("vod")) {
                vod.add(new Vod(words));
            }
        }
        epg.service("recommender_tod", TOD);
        epg.service("recommender_available_tod", "/recommender/");
        epg.service("recommender_available_vod", "/recommender/");
        epg.service("recommender_vodthumbnail", "/recommender/vodthumbnail/");
        epg.service("gallery_data", "/gallery/");
        epg.route(TOD + "getcutvbroadcasters.ashx", this::broadcasters);
        epg.route(TOD + "getcutvitems.ashx", r -> catchUp(r, null));
        epg.route(TOD + "getcutvfavorites.ashx", r -> catchUp(r, p -> favourites(r.query.get("mandevid")).contains(p.id)));
        epg.route(TOD + "cutviteminfo.ashx", this::itemInfo);
        epg.route(TOD + "cutvitemupdate.ashx", this::favourite);
        epg.route("/recommender/getuserrecommendations", this::recommendations);
        epg.route("/recommender/search", this::search);
        epg.route("/recommender/getvodsuppliers", this::vodStores);
        epg.route("/recommender/getvodgenres", this::vodGenres);
        epg.route("/recommender/getvoditems", this::vodItems);
    }

    /** The catch-up items a device (its mandevid) marked favourite: the ids of the programmes. */
    public synchronized Set<Integer> favourites(String device) {
        return new HashSet<>(favourites.computeIfAbsent(String.valueOf(device), d -> new HashSet<>()));
    }

    // ------------------------------------------------------------------ catch-up TV

    /** The programmes of the last seven days that have ended, latest first. */
    List<Guide.Programme> catchUpItems() {
        long now = System.currentTimeMillis() / 1000;
        List<Guide.Programme> items = new ArrayList<>();
        LocalDate today = LocalDate.now(guide.zone);
        for (int d = 0; d < 7; d++) {
            for (Guide.Channel channel : guide.channels) {
                for (Guide.Programme p : guide.programmes(channel, today.minusDays(d))) {
                    if (p.end <= now) {
                        items.add(p);
                    }
                }
            }
        }
        items.sort(Comparator.comparingLong((Guide.Programme p) -> p.end).reversed());
        return items;
    }

    private Object broadcasters(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        List<Object> list = new ArrayList<>();
        for (Guide.Channel channel : guide.channels) {
            list.add(Json.obj("broadcasterId", channel.scid, "broadcasterName", channel.name,
                    "logo", epg.getBaseUrl() + "/ipepg/logos/" + channel.scid + ".png"));
        }
        return Json.obj("header", Json.obj("resultdesc", "OK", "no_results", list.size()), "BC", list);
    }

    /**
     * The catch-up items of a broadcaster (or all) and of a day (day=1..7, Monday to Sunday: the last such day),
     * or with no day those favourite with most devices first (popular); only those the filter keeps.
     */
    private Object catchUp(Request r, Predicate<Guide.Programme> filter) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        List<Guide.Programme> items = catchUpItems();
        String day = r.query.get("day");
        if (day == null && filter == null) {
            items.sort(Comparator.comparingInt(this::favouriteCount).reversed()); // stable: latest first otherwise
        }
        String broadcaster = r.query.get("broadcasterid");
        LocalDate today = LocalDate.now(guide.zone);
        List<Object> progs = new ArrayList<>();
        for (Guide.Programme p : items) {
            LocalDate date = LocalDate.ofEpochDay(Math.floorDiv(p.start + guide.zone.getRules()
                    .getOffset(java.time.Instant.ofEpochSecond(p.start)).getTotalSeconds(), 86400));
            boolean onDay = day == null || date.equals(today.minusDays((today.getDayOfWeek().getValue() - Integer.parseInt(day) + 7) % 7));
            if (onDay && (broadcaster == null || broadcaster.equals(p.channel.scid)) && (filter == null || filter.test(p))
                    && progs.size() < Integer.parseInt(r.query.getOrDefault("limit", "50"))) {
                progs.add(item(p, r.query.get("mandevid")));
            }
        }
        return Json.obj("header", Json.obj("resultdesc", "OK", "no_results", progs.size()), "prog", progs);
    }

    private synchronized int favouriteCount(Guide.Programme p) {
        int count = 0;
        for (Set<Integer> set : favourites.values()) {
            count += set.contains(p.id) ? 1 : 0;
        }
        return count;
    }

    private Map<String, Object> item(Guide.Programme p, String device) {
        return Json.obj("broadcasterId", p.channel.scid, "catchupTvItemId", String.valueOf(p.id),
                "publicationDate", EpgStandIn.local(p.start, LOCAL_MINUTES), "description", p.text,
                "link", epg.getBaseUrl() + TOD + "watch/" + p.id,
                "thumbnail", epg.getBaseUrl() + "/ipepg/logos/" + p.channel.scid + ".png", "title", p.title,
                "seriesId", "", "favorite", favourites(device).contains(p.id), "series", false);
    }

    /** The catch-up items of the ids asked (catchuptvitemids, comma-separated). */
    private Object itemInfo(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        List<Object> progs = new ArrayList<>();
        for (String id : r.query.getOrDefault("catchuptvitemids", "").split(",")) {
            Guide.Programme p = id.matches("\\d+") ? guide.programme(Integer.parseInt(id)) : null;
            if (p != null) {
                progs.add(item(p, r.query.get("mandevid")));
            }
        }
        return Json.obj("header", Json.obj("resultdesc", "OK", "no_results", progs.size()), "prog", progs);
    }

    /** Marks (command addf) or unmarks (remf) a catch-up item favourite of the device. */
    private Object favourite(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        String id = r.query.getOrDefault("catchuptvitemid", "");
        String command = r.query.get("command");
        Guide.Programme p = id.matches("\\d+") ? guide.programme(Integer.parseInt(id)) : null;
        if (p == null || !("addf".equals(command) || "remf".equals(command))) {
            return Json.obj("resultdesc", "Error", "command", String.valueOf(command));
        }
        synchronized (this) {
            Set<Integer> set = favourites.computeIfAbsent(String.valueOf(r.query.get("mandevid")), d -> new HashSet<>());
            if (command.equals("addf")) {
                set.add(p.id);
            } else {
                set.remove(p.id);
            }
        }
        return Json.obj("resultdesc", "OK", "command", command);
    }

    // ------------------------------------------------------------------ recommender and search

    /** The recommender's answer (what runs now) with the catch-up and VOD items asked for. */
    private Object recommendations(Request r) throws IOException {
        Object answer = epg.recommendations(r);
        if (!(answer instanceof Map) || !((Map<?, ?>) answer).containsKey("progs")) {
            return answer;
        }
        Map<String, Object> json = (Map<String, Object>) answer;
        ((Map<String, Object>) json.get("header")).put("command", "getuserrecommendations");
        Set<String> genresLiked = new HashSet<>();
        for (int id : favourites(r.query.get("deviceid"))) {
            Guide.Programme p = guide.programme(id);
            if (p != null) {
                genresLiked.add(p.genre);
            }
        }
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        List<Guide.Programme> catchUp = new ArrayList<>();
        for (Guide.Programme p : catchUpItems()) {
            if (genresLiked.isEmpty() ? p.end > dayAgo : genresLiked.contains(p.genre)) {
                catchUp.add(p);
            }
        }
        List<Vod> newest = new ArrayList<>(vod);
        newest.sort(Comparator.comparing((Vod v) -> v.year).reversed());
        return answer(json, r, catchUp, newest);
    }

    /** The programmes still to come, the catch-up items and the VOD items whose title holds the text. */
    private Object search(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        String text = r.query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis() / 1000;
        List<Object> linear = new ArrayList<>();
        LocalDate today = LocalDate.now(guide.zone);
        for (Guide.Channel channel : guide.channels) {
            for (LocalDate day : Arrays.asList(today, today.plusDays(1))) {
                for (Guide.Programme p : guide.programmes(channel, day)) {
                    if (p.end > now && p.title.toLowerCase(Locale.ROOT).contains(text) && linear.size() < number(r, "numberlinear")) {
                        linear.add(Json.obj("clid", p.id, "start", EpgStandIn.local(p.start, LOCAL_MINUTES),
                                "end", EpgStandIn.local(p.end, LOCAL_MINUTES),
                                "title", Json.obj("type", "main", "lang", "en", "value", p.title), "channel", Json.obj("id", channel.scid)));
                    }
                }
            }
        }
        List<Guide.Programme> catchUp = new ArrayList<>();
        for (Guide.Programme p : catchUpItems()) {
            if (p.title.toLowerCase(Locale.ROOT).contains(text)) {
                catchUp.add(p);
            }
        }
        List<Vod> items = new ArrayList<>();
        for (Vod v : vod) {
            if (v.title.toLowerCase(Locale.ROOT).contains(text)) {
                items.add(v);
            }
        }
        List<Object> progs = new ArrayList<>();
        progs.add(Json.obj("contenttype", "L", "prog", linear));
        return answer(Json.obj("header", Json.obj("command", "search", "resultdesc", "OK", "records", linear.size()),
                "progs", progs), r, catchUp, items);
    }

    /** Adds the catch-up (NL) and VOD items, as many as asked, to a recommender answer. */
    private Map<String, Object> answer(Map<String, Object> json, Request r, List<Guide.Programme> catchUp, List<Vod> items) {
        List<Object> progs = new ArrayList<>((List<?>) json.get("progs"));
        Map<String, Object> header = (Map<String, Object>) json.get("header");
        int records = ((Number) header.get("records")).intValue();
        List<Object> nonLinear = new ArrayList<>();
        for (Guide.Programme p : catchUp.subList(0, Math.min(catchUp.size(), number(r, "numbernonlinear")))) {
            nonLinear.add(Json.obj("clid", p.id, "supplier", Json.obj("supplierelementid", String.valueOf(p.id))));
        }
        List<Object> vodItems = vodJson(items, r.query.get("suppliers"), number(r, "numbervod"));
        progs.add(Json.obj("contenttype", "NL", "prog", nonLinear));
        progs.add(Json.obj("contenttype", "VOD", "prog", vodItems));
        header.put("records", records + nonLinear.size() + vodItems.size());
        json.put("progs", progs);
        return json;
    }

    private static int number(Request r, String name) {
        return Integer.parseInt(r.query.getOrDefault(name, "0").trim());
    }

    // ------------------------------------------------------------------ video on demand

    private Object vodStores(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        List<Object> list = new ArrayList<>();
        stores.forEach((id, name) -> list.add(Json.obj("name", name, "supplierid", id)));
        return Json.obj("header", Json.obj("resultdesc", "OK", "records", list.size()), "suppliers", list);
    }

    private Object vodGenres(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        List<Object> list = new ArrayList<>();
        genres.forEach((id, name) -> list.add(Json.obj("name", name, "id", id)));
        return Json.obj("header", Json.obj("resultdesc", "OK", "records", list.size()), "genres", list);
    }

    /** The VOD items of a genre (genres=id) or all, of a store (suppliers=id) or all, from offset, limit at most. */
    private Object vodItems(Request r) {
        Reply refused = epg.inSession(r);
        if (refused != null) {
            return refused;
        }
        List<Vod> items = new ArrayList<>();
        for (Vod v : vod) {
            if (r.query.get("genres") == null || r.query.get("genres").equals(v.genre)) {
                items.add(v);
            }
        }
        int offset = Math.min(items.size(), number(r, "offset"));
        List<Object> prog = vodJson(items.subList(offset, items.size()), r.query.get("suppliers"),
                Integer.parseInt(r.query.getOrDefault("limit", "50")));
        return Json.obj("header", Json.obj("command", "getvoditems", "resultdesc", "OK", "records", prog.size()), "prog", prog);
    }

    /** The items (of the store, or all) as the recommender lists them, each with its stores. */
    private static List<Object> vodJson(List<Vod> items, String store, int limit) {
        List<Object> list = new ArrayList<>();
        for (Vod v : items) {
            List<Object> suppliers = new ArrayList<>();
            for (String s : v.stores) {
                if (store == null || store.equals(s)) {
                    suppliers.add(Json.obj("supplierid", s, "supplierelementid", s + "-" + v.id, "supplierelementtitle", v.title));
                }
            }
            if (!suppliers.isEmpty() && list.size() < limit) {
                list.add(Json.obj("clid", v.id, "suppliers", suppliers, "title", Json.obj("value", v.title),
                        "gnwork", Json.obj("tui", v.id, "tui_tag", v.year)));
            }
        }
        return list;
    }
}
