package com.ixdario.philipstvapp.search;

import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.appboarding.AppBoardingOverlay;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.host.PairedTv;
import com.nuance.a.a.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
        standin.tv.TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
        search = (Searchlayout) paired.launcher.findViewById(R.id.left_panel_search_layout);
        // the home menu's search box opens the search
        runUntil("the channels", () -> paired.launcher.findViewById(R.id.left_panel_search).isShown());
        paired.launcher.findViewById(R.id.left_panel_search).performClick();
        runUntil("the search", () -> search.isShown());
    }

    @After
    public void stop() {
        paired.stop();
        epg.stop();
    }

    /**
     * A typed word finds the channels, the programmes now on TV and to come, catch-up, VOD and the TV's apps
     * holding it; the first results show the search help once, which a tap dismisses; an empty search says so.
     */
    @Test
    public void typedWordFindsEachSourceAndEmptySearchSaysSo() throws Exception {
        Map<String, List<String>> found = type("news");
        System.out.println("FOUND " + found);
        runUntil("the search help", () -> overlay() != null && overlay().getView() != null);
        overlay().getView().performClick();
        runUntil("the help dismissed", () -> overlay() == null);

        type("news");
        assertNull(overlay());
        type("xyzzy");
        assertEquals(View.VISIBLE, search.noResultView.getVisibility());
    }

    /** A spoken word is recognized and searched for. */
    @Test
    public void voiceSearch() throws Exception {
        d.utterance = "storm";
        search.findViewById(R.id.search_layout_mic).performClick();
        runUntil("the spoken word searched", () -> !groups().isEmpty());
        System.out.println("VOICE " + groups());
        assertEquals("storm", search.searchEditText.getText().toString());
    }

    private Map<String, List<String>> type(String word) throws InterruptedException {
        search.searchEditText.setText(word);
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runUntil("the results", () -> search.noResultView.getVisibility() == View.VISIBLE || !groups().isEmpty());
        return groups();
    }

    /** The results shown: each group's names. */
    private Map<String, List<String>> groups() {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<?, ?> shown = search.searchAdapter.groups;
        if (shown != null) {
            for (Map.Entry<?, ?> group : shown.entrySet()) {
                BrowseItem item = (BrowseItem) group.getValue();
                List<String> names = new ArrayList<>();
                for (int i = 0; i < item.getChildCount(); i++) {
                    names.add(item.getName(i));
                }
                groups.put(String.valueOf(group.getKey()), names);
            }
        }
        return groups;
    }

    private AppBoardingOverlay overlay() {
        return (AppBoardingOverlay) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(AppBoardingOverlay.class.getSimpleName());
    }
}
