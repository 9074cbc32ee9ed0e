package com.ixdario.philipstvapp.search;

import static com.ixdario.philipstvapp.channels.ChannelScreens.menuTexts;
import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static com.ixdario.philipstvapp.channels.ChannelScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.appboarding.AppBoardingOverlay;
import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.services.AppEngine;
import com.nuance.a.a.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.epg.EpgStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private PairedTv paired;
    private EpgStandIn epg;
    private Searchlayout search;

    @Before
    public void start() throws Exception {
        // The TV comes first, then the programme data started on it, then the pairing.
        standin.tv.TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
        // The search layout sits in the launcher's left panel. It is looked up once and used by
        // every helper.
        search = (Searchlayout) paired.launcher.findViewById(R.id.left_panel_search_layout);
    }

    /** The left panel's search box opens the search. */
    private void openSearch() throws InterruptedException {
        paired.launcher.findViewById(R.id.left_panel_search).performClick();
        // The click shows the search later, so the visibility is polled rather than asserted at
        // once.
        runUntil("the search", () -> search.getVisibility() == View.VISIBLE);
    }

    @After
    public void stop() {
        // The app is stopped before the programme data it reads.
        paired.stop();
        epg.stop();
    }

    /**
     * A typed word finds the channels, the programmes now on TV and to come, catch-up, VOD and the TV's apps
     * holding it; the first results show the search help once, which a tap dismisses; an empty search says so.
     */
    @Test
    public void typedWordFindsEachSourceAndEmptySearchSaysSo() throws Exception {
        openMenuEntry(paired, R.string.menu_pick, R.string.menu_now_on_tv); // what runs now is loaded
        // Waits until the recommender lists a programme, so onNow() has a title for the NOW_ON_TV
        // check below.
        runUntil("what runs now", () -> onNow() != null);
        openSearch();
        Map<String, List<String>> found = type("news");
        assertEquals(Arrays.asList("News 24"), found.get("CHANNELS"));
        assertEquals(Arrays.asList("News Reader"), found.get("APPS"));
        assertEquals(Arrays.asList("The Newsroom Years"), found.get("VOD"));
        assertTrue(found.get("CUTV").contains("Six O'Clock News"));
        assertTrue(found.get("TV_GUIDE").contains("News at 23"));
        for (String group : Arrays.asList("CUTV", "TV_GUIDE")) {
            assertTrue(found.get(group).stream().allMatch(title -> title.contains("News")));
        }
        // The overlay fragment can exist before its view does; both must be there before the tap.
        runUntil("the search help", () -> overlay() != null && overlay().getView() != null);
        View help = overlay().getView();
        if (!help.hasOnClickListeners()) {
            help = ((ViewGroup) help).getChildAt(0); // support-v4 wraps a fragment's view
        }
        help.performClick();
        runUntil("the help dismissed", () -> overlay() == null);

        // what runs now (the recommender's programmes, as Now on TV lists them)
        String title = onNow();
        // Searching the exact title of the first recommended programme must list it under
        // NOW_ON_TV.
        assertTrue(type(title).get("NOW_ON_TV").contains(title));
        // A second search brings no help back: it shows only with the first results.
        assertNull(overlay()); // shown once

        // the TV's recordings, as the app keeps them
        assertTrue(type("eight").get("RECORDINGS").contains("News 24 at eight"));

        // A word nothing matches. type() returns once the no-result view is visible.
        type("xyzzy");
        PairedTv.idle(); // the loading view goes after "No results" shows
        assertTrue(search.noResultView.isShown());
    }

    /**
     * A spoken word is recognized and searched for; after Now on TV, a typed and a spoken search, the search closed,
     * the home menu's Apps shows the gallery.
     */
    @Test
    public void voiceSearch() throws Exception {
        openMenuEntry(paired, R.string.menu_pick, R.string.menu_now_on_tv);
        openSearch();
        search.searchEditText.setText("ne");
        search.searchEditText.setText(""); // typed, then erased: the mic shows again
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_mic).getVisibility());
        type("news");
        runUntil("the search help", () -> overlay() != null);
        paired.launcher.onBackPressed(); // the help closes
        d.utterance = "storm";
        search.findViewById(R.id.search_layout_mic).performClick();
        search.findViewById(R.id.meter_view).performClick(); // "tap to speak"
        // Polls until VOD lists the title; the next line checks that it ranks first.
        runUntil("the spoken word searched", () -> groups().containsKey("VOD")
                && groups().get("VOD").contains("Storm Over the Harbour"));
        assertEquals("Storm Over the Harbour", groups().get("VOD").get(0));
        // The recognized word lands in the search box as if it had been typed.
        assertEquals("storm", search.searchEditText.getText().toString());
        search.findViewById(R.id.voice_search_back).performClick();
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        paired.launcher.onBackPressed(); // Now on TV leaves main, the left panel opens on Top picks
        runUntil("the left panel", () -> paired.launcher.threePanel.isLeftPanelOpen());
        paired.launcher.onBackPressed(); // up to the home menu
        runUntil("the home menu", () -> menuTexts(menu).contains(paired.launcher.getString(R.string.menu_apps)));
        int apps = menuTexts(menu).indexOf(paired.launcher.getString(R.string.menu_apps));
        menu.performItemClick(menu.getChildAt(apps), apps, 0);
        runUntil("the gallery", () -> view(paired, R.id.app_gallery_gridview) != null);
    }

    /**
     * Sets the word and fires the keyboard's search action. Returns once "no results" shows or at
     * least one group is listed.
     */
    private Map<String, List<String>> type(String word) throws InterruptedException {
        search.searchEditText.setText(word);
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runUntil("the results", () -> search.noResultView.getVisibility() == View.VISIBLE || !groups().isEmpty());
        return groups();
    }

    /** The results shown: each group's names. */
    private Map<String, List<String>> groups() {
        // LinkedHashMap keeps the groups in the order the adapter's map iterates them.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<?, ?> shown = search.searchAdapter.groups;
        // The adapter's groups are null before any search; an empty map is returned then.
        if (shown != null) {
            for (Map.Entry<?, ?> group : shown.entrySet()) {
                BrowseItem item = (BrowseItem) group.getValue();
                List<String> names = new ArrayList<>();
                for (int i = 0; i < item.getSize(); i++) {
                    names.add(item.getName(i));
                }
                // Keys become strings such as "CHANNELS" or "VOD", so tests compare by name
                // whatever the key type is.
                groups.put(String.valueOf(group.getKey()), names);
            }
        }
        return groups;
    }

    /** The title of a programme that Now on TV lists, or null. */
    private static String onNow() {
        List<?> onNow = AppEngine.getInstance().epgManager.liveTvRecommender.recommendedPrograms;
        // Only the first recommended programme counts. It is null while the list is missing or
        // empty, which callers poll on.
        return onNow == null || onNow.isEmpty() ? null : ((Broadcast) onNow.get(0)).title;
    }

    private AppBoardingOverlay overlay() {
        // The overlay is found by its class's simple name as tag, and is null once dismissed.
        return (AppBoardingOverlay) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(AppBoardingOverlay.class.getSimpleName());
    }
}
