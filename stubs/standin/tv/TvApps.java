/*
 * Stand-in for the Philips TV's applications (a part of TvStandIn): the apps, games and smart info it has
 * (/6/applications, announced in /system as jsonfeatures "applications"), and the activities the app launches on
 * it (/6/activities/launch): an app of the list, by its intent's component, or a catch-up or VOD item, by its
 * intent's type and extras. Each launch is kept; an app that is not on the TV is refused (404).
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TvApps implements TvStandIn.Part {
    private static final Map<TvStandIn, TvApps> APPS = new WeakHashMap<>();
    /** label, package, type of each application of the TV. */
    private static final String[][] APPLICATIONS = {
            {"Media Player", "org.droidtv.mediaplayer", "app"}, {"Web Browser", "org.droidtv.browser", "app"},
            {"Weather", "org.droidtv.weather", "app"}, {"News Reader", "org.droidtv.newsreader", "app"}, {"Video Store", "org.droidtv.videostore", "app"},
            {"Chess", "org.droidtv.chess", "game"}, {"Puzzle Race", "org.droidtv.puzzlerace", "game"},
            {"Traffic Info", "org.droidtv.traffic", "smartinfo"}};

    private final TvStandIn tv;
    /** The intents launched, in order. */
    private final List<Object> launched = new ArrayList<>();
    /** The package of the app shown now, or null. */
    private String current;

    TvApps(TvStandIn tv) {
        this.tv = tv;
        synchronized (APPS) {
            APPS.put(tv, this);
        }
    }

    public static TvApps of(TvStandIn tv) {
        synchronized (APPS) {
            return APPS.get(tv);
        }
    }

    /** The intents launched on the TV (the "intent" of each launch), in order. */
    public List<Object> getLaunched() {
        synchronized (tv) {
            return new ArrayList<>(launched);
        }
    }

    /** The package of the app the TV shows, or null. */
    public String getCurrentApp() {
        synchronized (tv) {
            return current;
        }
    }

    /** The labels of the TV's applications of a type ("app", "game", "smartinfo"). */
    public static List<String> labels(String type) {
        List<String> labels = new ArrayList<>();
        for (String[] app : APPLICATIONS) {
            if (app[2].equals(type)) {
                labels.add(app[0]);
            }
        }
        return labels;
    }

    @Override
    public void features(Map<String, Object> jsonfeatures) {
        jsonfeatures.put("applications", List.of("TV_Apps", "TV_Games", "Smart_Info"));
    }

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) throws IOException {
        if (path.equals("/6/applications")) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < APPLICATIONS.length; i++) {
                String[] app = APPLICATIONS[i];
                list.add(Json.obj("label", app[0], "id", app[1] + ".id", "order", i, "type", app[2],
                        "intent", Json.obj("action", "android.intent.action.MAIN",
                                "component", Json.obj("packageName", app[1], "className", app[1] + ".MainActivity"))));
            }
            return Json.obj("version", APPLICATIONS.length, "applications", list);
        }
        if (path.equals("/6/activities/launch") && post) {
            Object intent = Json.get(body, "intent");
            String packageName = Json.str(intent, "component", "packageName");
            if (packageName != null) {
                boolean known = false;
                for (String[] app : APPLICATIONS) {
                    known |= app[1].equals(packageName);
                }
                if (!known) {
                    TvStandIn.reply(ex, 404, Json.obj("error", "no application " + packageName));
                    return TvStandIn.REPLIED;
                }
                current = packageName;
            }
            launched.add(intent);
            return null;
        }
        return TvStandIn.NOT_MINE;
    }
}
