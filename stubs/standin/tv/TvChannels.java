/*
 * Stand-in for the Philips TV's channel database edits, channel logos and EPG source (a part of TvStandIn):
 * the favourite list (its channels in order, its name and version) as the app's ModifyFavouriteRequest,
 * FavListRenameRequest and ChannelReorderRequest change it, the logo of each channel of the full list
 * (a PNG drawn from the channel's name) and /system/epgsource. Answers come from this state.
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TvChannels implements TvStandIn.Part {
    private static final String FAV_PATH = "/6/channeldb/tv/favoriteLists/" + TvStandIn.FAV_LIST;
    private static final Pattern LOGO = Pattern.compile("/6/channeldb/tv/channelLists/" + TvStandIn.ALL_LIST + "/(\\d+)/logo");

    private final TvStandIn tv;
    /** The favourite channels' ccids, in the list's order; at first every other channel of the full list. */
    private final List<Integer> favourites = new ArrayList<>();
    private String favouriteName = "Favourites";
    private int favouriteVersion = 1;

    TvChannels(TvStandIn tv) {
        this.tv = tv;
        for (int p = 1; p <= TvStandIn.CHANNEL_NAMES.length; p += 2) {
            favourites.add(TvStandIn.ccid(p));
        }
    }

    public List<Integer> getFavourites() {
        synchronized (tv) {
            return new ArrayList<>(favourites);
        }
    }

    public String getFavouriteName() {
        synchronized (tv) {
            return favouriteName;
        }
    }

    /** The favourite list as channeldb/tv lists it. */
    Map<String, Object> favouriteListRef() {
        return Json.obj("id", TvStandIn.FAV_LIST, "version", String.valueOf(favouriteVersion), "parentId", TvStandIn.ALL_LIST,
                "medium", "mixed", "virtual", false, "modifiable", true, "name", favouriteName);
    }

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) throws IOException {
        Matcher logo = LOGO.matcher(path);
        if (logo.matches()) {
            return logo(ex, Integer.parseInt(logo.group(1)));
        }
        switch (path) {
            case FAV_PATH:
                if (post) { // PUT: the channels in their new order
                    List<Integer> order = ccids(Json.get(body, "channels"));
                    if (!order.containsAll(favourites) || !favourites.containsAll(order)) {
                        TvStandIn.reply(ex, 400, Json.obj("error", "not the favourite channels"));
                        return TvStandIn.REPLIED;
                    }
                    favourites.clear();
                    favourites.addAll(order);
                    edited();
                    return null;
                }
                String version = String.valueOf(favouriteVersion);
                if (version.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    ex.sendResponseHeaders(304, -1);
                    ex.close();
                    return TvStandIn.REPLIED;
                }
                ex.getResponseHeaders().set("ETag", version);
                List<Object> channels = new ArrayList<>();
                for (int i = 0; i < favourites.size(); i++) {
                    channels.add(Json.obj("ccid", favourites.get(i), "preset", i + 1));
                }
                return Json.obj("id", TvStandIn.FAV_LIST, "version", version, "parentId", TvStandIn.ALL_LIST,
                        "name", favouriteName, "channels", channels);
            case "/6/channeldb/tv/modifyfavourite/" + TvStandIn.FAV_LIST:
                if (Json.get(body, "name") != null) {
                    favouriteName = Json.str(body, "name");
                } else {
                    for (Integer ccid : ccids(Json.get(body, "remove", "channels"))) {
                        favourites.remove(ccid);
                    }
                    for (Integer ccid : ccids(Json.get(body, "add", "channels"))) {
                        if (ccid > TvStandIn.ccid(0) && ccid <= TvStandIn.ccid(TvStandIn.CHANNEL_NAMES.length)
                                && !favourites.contains(ccid)) {
                            favourites.add(ccid);
                        }
                    }
                }
                edited();
                return null;
            case "/6/system/epgsource":
                if (post) {
                    tv.epgSource = Json.str(body, "epgsource");
                    tv.changed();
                    return null;
                }
                return Json.obj("epgsource", tv.epgSource);
            default:
                return TvStandIn.NOT_MINE;
        }
    }

    private void edited() {
        favouriteVersion++;
        tv.changed();
    }

    private static List<Integer> ccids(Object list) {
        List<Integer> ccids = new ArrayList<>();
        if (list instanceof List) {
            for (Object id : (List<?>) list) {
                ccids.add(Integer.valueOf(String.valueOf(id)));
            }
        }
        return ccids;
    }

    /** The channel's logo: a PNG in a colour of its own, with a bar as long as its name. */
    private Object logo(HttpExchange ex, int ccid) throws IOException {
        int preset = ccid - TvStandIn.ccid(0);
        if (preset < 1 || preset > TvStandIn.CHANNEL_NAMES.length) {
            return TvStandIn.NOT_MINE;
        }
        String name = TvStandIn.CHANNEL_NAMES[preset - 1];
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, y >= 30 && y < 34 && x >= 4 && x < 4 + 4 * name.length() ? 0xffffff : colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
        return TvStandIn.REPLIED;
    }
}
