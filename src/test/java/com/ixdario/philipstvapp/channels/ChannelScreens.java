package com.ixdario.philipstvapp.channels;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.epg.EpgStandIn;
import standin.tv.TvStandIn;

/**
 * Test helper: the app's screens as a user goes through them with the TV paired (PairedTv). Each job's test
 * class runs in its own JVM: an app started by an earlier test in the same JVM would still run its engine.
 */
public final class ChannelScreens {

    private ChannelScreens() {
    }

    /**
     * Runs the app's main looper task by task, its clock moving on as it would on a device (the contextual
     * control's lists scroll by re-posting themselves), until the condition holds; 20 s at most.
     */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // A wall-clock limit, because the looper's clock is moved on by hand below.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // An idle looper means the awaited work runs on other threads.
            if (looper.isIdle()) {
                Thread.sleep(10); // the TV and the servers answer on other threads
            } else {
                // One task per pass, so the condition is checked between tasks.
                looper.runOneTask();
            }
            // 1 ms per pass, so a message delayed by 500 ms falls due after about 500 passes.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /**
     * Starts the programme-data stand-in on the TV stand-in's address (a free port) and sets the app's
     * SAS_SIGN_ON_URL setting to it, as a user does before starting the app.
     */
    public static EpgStandIn startProgrammeData(TvStandIn tv) throws IOException {
        // Port 0 lets the system pick a free port.
        EpgStandIn epg = new EpgStandIn(tv.getAddress(), 0, EpgStandIn.DATA).start();
        Preferences.putString(SettingKey.SAS_SIGN_ON_URL, epg.getSignOnUrl());
        return epg;
    }

    /** The texts of the left panel's menu. */
    public static List<String> menuTexts(ListView menu) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Reads only laid-out rows, so entries scrolled out of view are missing.
            texts.add(((TextView) menu.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return texts;
    }

    /** Chooses a sub entry of a home menu entry (Watch TV, Top picks) in the left panel (still open or not). */
    public static void openMenuEntry(PairedTv paired, int menuName, int name) throws InterruptedException {
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        String top = paired.launcher.getString(menuName);
        String entry = paired.launcher.getString(name);
        // The panel shows either the top entry collapsed or its sub entry already open.
        runUntil(top + " in the menu", () -> menuTexts(menu).contains(top) || menuTexts(menu).contains(entry));
        // Taps the top entry only when its sub entry is not shown yet.
        if (!menuTexts(menu).contains(entry)) {
            int t = menuTexts(menu).indexOf(top);
            // The child index is used as the adapter position, which holds only while the menu is
            // not scrolled.
            menu.performItemClick(menu.getChildAt(t), t, 0);
        }
        runUntil(entry + " in the menu", () -> menuTexts(menu).contains(entry));
        int i = menuTexts(menu).indexOf(entry);
        menu.performItemClick(menu.getChildAt(i), i, 0);
    }

    /** A view of the screen in main (the left panel's sub menu opens a screen twice; the last one stays). */
    public static View view(PairedTv paired, int id) {
        Fragment main = paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // null until the fragment and its view exist, so callers wait on it.
        return main != null && main.getView() != null ? main.getView().findViewById(id) : null;
    }

    /**
     * The channels of a grid once it is laid out, as it shows them scrolled through: each cell's preset and
     * whether it shows a logo.
     */
    public static List<String> cells(GridView grid) {
        List<String> cells = new ArrayList<>();
        // getView with no recycled view builds every item's cell, so items off screen are read as
        // well. Nothing is read until the grid has children.
        for (int i = 0; grid != null && grid.getChildCount() > 0 && i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView preset = (TextView) cell.findViewById(R.id.channel_preset);
            // Cells without a preset view are skipped.
            if (preset != null) {
                ImageView logo = (ImageView) cell.findViewById(R.id.channel_icon);
                boolean drawn = logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap() != null;
                cells.add(preset.getText() + (drawn ? " logo" : ""));
            }
        }
        return cells;
    }

    /** Taps the channel of that preset in a grid. */
    public static void tap(GridView grid, String preset) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView text = (TextView) cell.findViewById(R.id.channel_preset);
            if (text != null && text.getText().toString().equals(preset)) {
                grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no channel " + preset + " in " + cells(grid));
    }

    /** The first list view in a view tree. */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches depth first and returns the first match in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the row the remote's channel control shows. */
    public static String shownChannel(PairedTv paired) {
        ViewGroup list = (ViewGroup) paired.launcher.findViewById(R.id.middle_cc_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row whose top sits at the padding edge is the one scrolled into place.
            if (row.getTop() - list.getPaddingTop() == 0 && row instanceof TextView) {
                return ((TextView) row).getText().toString();
            }
        }
        return "";
    }
}
