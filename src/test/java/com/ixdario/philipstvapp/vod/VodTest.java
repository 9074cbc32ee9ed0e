package com.ixdario.philipstvapp.vod;

import static com.ixdario.philipstvapp.channels.ChannelScreens.menuTexts;
import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.widgets.ListPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.epg.EpgStandIn;
import standin.tv.Json;
import standin.tv.TvApps;

@RunWith(RobolectricTestRunner.class)
public class VodTest {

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
        // Stops in the reverse order of start.
        paired.stop();
        epg.stop();
    }

    /**
     * Video on demand (Top picks) lists the stores in the left panel; one chosen and a genre picked, the grid
     * shows the store's items of that genre; an item tapped opens its details and "rent" sends it to the TV (an
     * item of one store at once, an item of two after asking which store).
     */
    @Test
    public void storeGenreDetailsAndRent() throws Exception {
        openMenuEntry(paired, R.string.menu_pick, R.string.menu_video_on_demand);
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        runUntil("the stores", () -> menuTexts(menu).contains("Movie Box"));
        // Kept so the wait below can tell when the main fragment has been replaced after the store
        // is chosen.
        Fragment all = main();
        // The store's row is found by its label rather than by a fixed position.
        int row = menuTexts(menu).indexOf("Movie Box");
        menu.performItemClick(menu.getChildAt(row), row, 0);
        runUntil("the store's screen", () -> main() != all && main() instanceof VodFragment && !shownTitles().isEmpty());
        assertEquals(Arrays.asList("Storm Over the Harbour", "Letters from the Lighthouse", "Quiet Street", "The Wrong Wedding",
                "Summer at Grandma's"), shownTitles()); // Movie Box's recommended items, newest first
        ListPicker picker = (ListPicker) ((VodFragment) main()).sortBar.findViewById(R.id.ListPickerDropDown);
        // The picker's choices live in its private entries field, read by reflection to wait for
        // the genre and to find its index.
        java.lang.reflect.Field entries = ListPicker.class.getDeclaredField("entries");
        entries.setAccessible(true);
        runUntil("the genres", () -> {
            try {
                return ((List<?>) entries.get(picker)).contains("Drama");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The picker is clicked open first, and then the genre row is chosen by its index in
        // entries.
        picker.performClick();
        picker.onItemClick(null, null, ((List<?>) entries.get(picker)).indexOf("Drama"), 0);
        runUntil("the store's dramas", () -> shownTitles().equals(Arrays.asList("Letters from the Lighthouse", "Quiet Street")));

        GridView grid = (GridView) ChannelScreens.view(paired, R.id.cutv_tv_grid);
        // Position 0 is in the header row; the long-press listener returns false there, so the
        // press is not handled.
        assertFalse("a long press on the header row", grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        // shownTitles skips the header cells, so a title's index plus the number of columns gives
        // its grid position.
        grid.performItemClick(null, grid.getNumColumns() + shownTitles().indexOf("Quiet Street"), 0);
        String watch = paired.launcher.getString(R.string.watch_action_on_demand);
        // The details are ready once the rent button is visible and the title shows the on-demand
        // watch label.
        runUntil("the details", () -> main() instanceof VodDetails && ChannelScreens.view(paired, R.id.wa_rent) != null
                && ((TextView) ChannelScreens.view(paired, R.id.wa_title)).getText().toString().equals(watch)
                && ChannelScreens.view(paired, R.id.wa_rent).getVisibility() == View.VISIBLE);
        assertEquals("Quiet Street", ((VodDetails) main()).program.title);
        ChannelScreens.view(paired, R.id.wa_rent).performClick();
        TvApps apps = TvApps.of(paired.tv);
        // Waits for either outcome, so that the asserts below, and not a timeout, show which one
        // happened.
        runUntil("the item on the TV or the store asked", () -> !apps.getLaunched().isEmpty() || PairedTv.shownDialog() != null);
        assertNull(PairedTv.shownDialog()); // an item of one store: no store asked
        Object intent = apps.getLaunched().get(0);
        // The launch intent carries the on-demand MIME type and the store's ids; SupplierElementID
        // 42-8006 begins with SupplierID 42.
        assertEquals("application/vnd.droidtv.vod", Json.str(intent, "type"));
        assertEquals("42", Json.str(intent, "extras", "SupplierID"));
        assertEquals("42-8006", Json.str(intent, "extras", "SupplierElementID"));

        // All stores lists an item of two stores once; "rent" asks which of the two
        Fragment store = main();
        // Row 0 of the left menu is the all-stores entry.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        runUntil("all stores' items", () -> main() != store && main() instanceof VodFragment && !shownTitles().isEmpty());
        assertEquals(1, Collections.frequency(shownTitles(), "Storm Over the Harbour"));
        grid = (GridView) ChannelScreens.view(paired, R.id.cutv_tv_grid);
        grid.performItemClick(null, grid.getNumColumns() + shownTitles().indexOf("Storm Over the Harbour"), 0);
        // The wait also requires program.tags to be set before rent is pressed.
        runUntil("the details and the item's stores", () -> main() instanceof VodDetails && ((VodDetails) main()).program.tags != null
                && ChannelScreens.view(paired, R.id.wa_rent).getVisibility() == View.VISIBLE);
        ChannelScreens.view(paired, R.id.wa_rent).performClick();
        runUntil("the store asked", () -> PairedTv.shownDialog() != null);
        ListView stores = (ListView) PairedTv.shownDialog().findViewById(R.id.rent_list);
        List<String> names = new ArrayList<>();
        // Each row is built straight from the dialog list's adapter instead of being read from
        // laid-out children.
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            names.add(((TextView) stores.getAdapter().getView(i, null, stores).findViewById(R.id.storeName)).getText().toString());
        }
        assertEquals(Arrays.asList("Film Corner", "Movie Box"), names);
        stores.performItemClick(null, 0, 0);
        // Picking row 0, Film Corner, launches a second intent whose SupplierID is 41.
        runUntil("the item on the TV", () -> apps.getLaunched().size() == 2);
        assertEquals("41", Json.str(apps.getLaunched().get(1), "extras", "SupplierID"));
    }

    private Fragment main() {
        // Returns the fragment now in the main container; callers compare it by identity to detect
        // a screen change.
        return paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        GridView grid = (GridView) ChannelScreens.view(paired, R.id.cutv_tv_grid);
        // The loop also stops at once when the grid or its adapter is absent, so callers can poll
        // before the screen exists and get an empty list.
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView title = (TextView) cell.findViewById(R.id.cutv_show_title);
            // Cells without a title view, such as the header cells, are skipped, so indexes in the
            // result count only items.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
