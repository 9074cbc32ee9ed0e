package com.ixdario.philipstvapp.cutv;

import static com.ixdario.philipstvapp.channels.ChannelScreens.menuTexts;
import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.epg.EpgUtils;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.widgets.HorizontalListView;
import com.ixdario.philipstvapp.widgets.ListPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.epg.EpgStandIn;
import standin.epg.Guide;
import standin.tv.TvApps;
import standin.tv.Json;

@RunWith(RobolectricTestRunner.class)
public class CutvTest {

    private PairedTv paired;
    private EpgStandIn epg;

    @Before
    public void start() throws Exception {
        standin.tv.TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
    }

    @After
    public void stop() {
        paired.stop();
        epg.stop();
    }

    /**
     * Catch-up TV (Top picks) lists the broadcasters in the left panel; one chosen and a day picked, the grid
     * shows that broadcaster's programmes of the day; a programme tapped opens its details, "watch" sends it to
     * the TV and the heart marks it favourite.
     */
    @Test
    public void broadcasterDayDetailsWatchAndFavourite() throws Exception {
        openMenuEntry(paired, R.string.menu_pick, R.string.menu_catch_up_tv);
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        // The guide's second broadcaster is used, and its name is what the menu must show.
        Guide.Channel channel = epg.guide.channels.get(1);
        runUntil("the broadcasters", () -> menuTexts(menu).contains(channel.name));
        // The current fragment is kept so the wait below passes only once a different one has
        // replaced it.
        Fragment all = main();
        // The name's position in the menu texts serves as both the child index and the item
        // position.
        int row = menuTexts(menu).indexOf(channel.name);
        menu.performItemClick(menu.getChildAt(row), row, 0);
        runUntil("the broadcaster's catch-up screen", () -> main() != all && ChannelScreens.view(paired, R.id.cutv_tv_grid) != null);

        runUntil("the filters", () -> ChannelScreens.view(paired, R.id.ListPickerDropDown) != null
                && ((ListPicker) ChannelScreens.view(paired, R.id.ListPickerDropDown)).getText().length() > 0);
        ListPicker picker = (ListPicker) ChannelScreens.view(paired, R.id.ListPickerDropDown);
        picker.performClick();
        // Position 5 is picked directly on the picker, and the test then expects yesterday's
        // programmes.
        picker.onItemClick(null, null, 5, 0); // Recommended, Popular, Favourites, Today, Yesterday
        List<String> yesterday = new ArrayList<>();
        for (Guide.Programme p : epg.guide.programmes(channel, LocalDate.now().minusDays(1))) {
            // Each title is put first, so the expected list is the guide's order reversed: guide
            // titles A, B, C give C, B, A.
            yesterday.add(0, p.title);
        }
        runUntil("yesterday's programmes", () -> shownTitles().equals(yesterday));

        GridView grid = (GridView) ChannelScreens.view(paired, R.id.cutv_tv_grid);
        // The click goes to grid position numColumns + 2, which is 5 for a three-column grid, and
        // the details are then expected to show the third expected title.
        grid.performItemClick(null, grid.getNumColumns() + 2, 0);
        runUntil("the details", () -> shownCard() != null && shownCard().equals(yesterday.get(2)));
        // The reversal maps expected index 2 to guide index size - 3; with ten programmes that is
        // guide index 7, the programme whose details are shown.
        Guide.Programme chosen = epg.guide.programmes(channel, LocalDate.now().minusDays(1)).get(yesterday.size() - 3);

        ChannelScreens.view(paired, R.id.wa_record).performClick();
        TvApps apps = TvApps.of(paired.tv);
        runUntil("the programme on the TV", () -> !apps.getLaunched().isEmpty());
        Object intent = apps.getLaunched().get(0);
        assertEquals("application/vnd.droidtv.tod", Json.str(intent, "type"));
        // The intent carries the programme's id as a string under extras.SupplierID.
        assertEquals(String.valueOf(chosen.id), Json.str(intent, "extras", "SupplierID"));

        cardView(R.id.cc_fav_icon).performClick();
        // The programme-data cloud keeps favourites per device id, formatted here from the paired
        // device.
        String device = EpgUtils.formatJsid(paired.device);
        runUntil("the favourite marked", () -> epg.cloud.favourites(device).contains(chosen.id));
        // The heart counts as filled once its drawable was created from the favourite resource.
        runUntil("the heart filled", () -> Shadows.shadowOf(((ImageView) cardView(R.id.cc_fav_icon)).getDrawable())
                .getCreatedFromResId() == R.drawable.lb_ic_favourite);
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        GridView grid = (GridView) ChannelScreens.view(paired, R.id.cutv_tv_grid);
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Each cell is built from the adapter with no recycled view, so items off screen are
            // read too; cells without a title view are skipped.
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView title = (TextView) cell.findViewById(R.id.cutv_show_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** A view of the card the details show. */
    private View cardView(int id) {
        // Only the card whose title matches the shown programme counts; when no details are shown,
        // shownCard is null, no title equals it, and null is returned.
        HorizontalListView list = (HorizontalListView) ChannelScreens.view(paired, R.id.list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.title)).getText().toString().equals(shownCard())) {
                return card.findViewById(id);
            }
        }
        return null;
    }

    private Fragment main() {
        // The fragment in the main container is the screen in view.
        return paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private String shownCard() {
        Fragment main = main();
        // Anything other than the details fragment, or details with no selected programme, gives
        // null.
        if (!(main instanceof CutvDetails)) {
            return null;
        }
        CutvDetails details = (CutvDetails) main;
        return details.selectedProgram != null ? details.selectedProgram.title : null;
    }
}
