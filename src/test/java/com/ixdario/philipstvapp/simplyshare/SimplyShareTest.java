package com.ixdario.philipstvapp.simplyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.ChannelSource;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ambilight.Screens;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.search.Searchlayout;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.PlaybackState;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.TvStandIn;
import standin.tv.TvRenderer;

/**
 * SimplyShare from the app's start, with a few songs, an image and a video on the phone (PhoneMedia) and the TV
 * stand-in's renderer on the network: the content browser of the home menu lists the phone's server and finds
 * the TV's renderer, browses the scanned media, plays on the phone or on the TV, keeps playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class SimplyShareTest {

    private PairedTv paired;
    private File blue;
    private File red;
    private File beach;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone: storage it may read, room in its data folder, Wi-Fi on this machine's address
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Total, free and available blocks are all 100000, so the data folder reports room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName(
                System.getProperty("tv.address", TvStandIn.lanAddress().getHostAddress())));
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The media live in the app's own files folder; PhoneMedia's rows point the scan at them.
        File dir = new File(app.getFilesDir(), "Music");
        dir.mkdirs();
        // install() clears the rows and restarts the ids, so it must come before any media are
        // added.
        PhoneMedia.install();
        blue = PhoneMedia.song(dir, "Blue Song", "The Band", "First Album", 30);
        red = PhoneMedia.song(dir, "Red Song", "The Band", "First Album", 40);
        beach = PhoneMedia.image(dir, "Beach", "2015-06-01");
        PhoneMedia.video(dir, "Holiday", 60);
        // Robolectric's player rejects a data source it has no info for. The durations, 30000 and
        // 40000 ms, match the songs' 30 and 40 s, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(blue.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(red.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
    }

    @After
    public void tearDown() {
        // paired is null when start() was never reached; there is then nothing to stop.
        if (paired != null) {
            AppEngine engine = AppEngine.getInstance();
            paired.stop();
            // what the engine left running ends, as its release does: the next test's TV meets no old app
            engine.activityManager.stop();
            engine.simplyShareManager.stop();
        }
    }

    /** Starts the app (and the TV), with the phone's media shared on the network or not (its settings). */
    private void start(boolean sharing) throws Exception {
        // Written before start, so the app reads the sharing setting as it starts.
        Preferences.putBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS, sharing);
        paired = PairedTv.start();
    }

    // ------------------------------------------------------------------ the user's moves

    /** Lets the app run for that long (its clock too: players and animations move on). */
    private static void run(long millis) throws InterruptedException {
        // Each step moves the main looper's clock by 100 ms and sleeps 20 ms of real time for
        // background threads. 1000 ms is 10 steps, and 150 rounds up to 2.
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s real-time limit. Each failed check lets the app run 100 ms of its clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            run(100);
        }
    }

    private ListView menu() {
        return (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
    }

    /** The names the left panel lists. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView menu = menu();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.header_text);
            // Rows without a header count as "", so indices still match the list's children.
            names.add(name != null ? name.getText().toString() : "");
        }
        return names;
    }

    /** Taps the row of the left panel with that name, once it is listed. */
    private void choose(String name) throws InterruptedException {
        waitUntil(name + " in the menu", () -> rows().contains(name));
        int row = rows().indexOf(name);
        menu().performItemClick(menu().getChildAt(row), row, 0);
        // Gives the next menu level half a second to come in before the next lookup.
        run(500);
    }

    private ContentBrowserFragment browser() {
        // The cast fails if another fragment holds main_container.
        return (ContentBrowserFragment) paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The texts of a list or grid of the content browser, by the id of the view holding each item's name. */
    private static List<String> texts(AbsListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The phone's server is named after the phone. */
    private static String phoneName() {
        return AppUtils.getDeviceName();
    }

    /** The left panel's header, tapped until the menu lists that name. */
    private void backTo(String name) throws InterruptedException {
        // At most five taps. If the name never shows, the caller's next wait fails.
        for (int i = 0; i < 5 && !rows().contains(name); i++) {
            paired.launcher.findViewById(R.id.overlay_header_container).performClick();
            run(500);
        }
    }

    private LocalPlayerFragment localPlayer() {
        return (LocalPlayerFragment) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(ChannelSource.LOCAL_DLNA.name());
    }

    /** The media player of the local player's page in view, or null. */
    private MediaPlayer playing() {
        // Only the page in view is checked; an image page gives null.
        View page = localPlayer().listView.getChildAt(0);
        return page instanceof AudioPlayerView ? ((AudioPlayerView) page).mediaPlayer : null;
    }

    private boolean plays(File song) {
        MediaPlayer mp = playing();
        // Playing means state STARTED with that song's path as data source.
        return mp != null && Shadows.shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(song.getAbsolutePath()).equals(Shadows.shadowOf(mp).getDataSource());
    }

    /** Taps the control of a player's contextual control that has this label, swiping to its page. */
    private void tap(ContextualControl control, int label) throws InterruptedException {
        String name = paired.launcher.getString(label);
        // Controls are spread over pages; each page is scrolled to and searched in turn.
        for (int page = 0; page < control.getAdapter().getCount(); page++) {
            control.onScreenScrollRequested(page, false);
            run(300);
            // Each column holds the icon at 0 and its label at 1. The touch goes to the icon.
            ViewGroup columns = (ViewGroup) control.getChildAt(0);
            for (int i = 0; i < columns.getChildCount(); i++) {
                ViewGroup column = (ViewGroup) columns.getChildAt(i);
                if (column.getChildAt(1) instanceof TextView
                        && name.equals(((TextView) column.getChildAt(1)).getText().toString())) {
                    long now = SystemClock.uptimeMillis();
                    // A down and an up at the same time and point, (1,1), make a tap.
                    column.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    column.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
                    run(500);
                    return;
                }
            }
        }
        // Every page was searched, so no control has that label.
        throw new AssertionError("no control " + name);
    }

    /** Content browser, the phone's server, then the folders given. */
    private void open(String... folders) throws InterruptedException {
        choose(paired.launcher.getString(R.string.menu_content_browser));
        choose(phoneName());
        for (String folder : folders) {
            choose(folder);
        }
    }

    /** The songs of Music, All tracks, listed in the browser. */
    private void openSongs() throws InterruptedException {
        open("Music", "All tracks");
        // setUp added two songs; the list is ready once both rows show.
        waitUntil("the songs", () -> browser().contentList.getChildCount() == 2);
    }

    /** The TV's renderer, once the app found it. */
    private TvRenderer renderer() throws InterruptedException {
        TvRenderer tv = TvRenderer.of(paired.tv);
        waitUntil("the TV's renderer", () -> tv.udn.equals(paired.device.getDmrUdn()));
        return tv;
    }

    /** The local player's rows of renderers. */
    private ListView renderers() {
        return (ListView) localPlayer().getView().findViewById(R.id.renderer_list);
    }

    private RemotePlayerFragment remotePlayer() {
        return (RemotePlayerFragment) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(ChannelSource.REMOTE_DLNA.name());
    }

    /** The dialog shown last. */
    private static AlertDialog dialog() throws InterruptedException {
        // Lets the dialog appear first. Otherwise the latest dialog may still be an older one.
        run(300);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Select mode, the song of that row selected, then "add to playlist". */
    private void addToPlaylist(int row) throws InterruptedException {
        browser().getView().findViewById(R.id.la_right_button).performClick();
        browser().contentList.performItemClick(browser().contentList.getChildAt(row), row, 0);
        browser().getView().findViewById(R.id.add_to_playlist).performClick();
    }

    /** A playlist's file. */
    private static File playlist(String name) {
        // One XML file per playlist under files/playlist: "Drive" → playlist/Drive.xml.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "playlist/" + name + ".xml");
    }

    /** Whether the playlist dialogs offer a playlist of that name. */
    private boolean listed(String name) {
        // Checks the manager's list, which the dialogs offer, apart from the file.
        for (Object request : browser().playlistManager.playlists) {
            if (name.equals(((PlaylistRequest) request).name)) {
                return true;
            }
        }
        return false;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // A missing file reads as "", so waits on its content keep polling instead of
            // throwing.
            return "";
        }
    }

    // ------------------------------------------------------------------ jobs

    /** The home menu's Content browser lists the phone's media server; the TV's renderer joins the TV. */
    @Test
    public void serversAndRenderersAreListed() throws Exception {
        start(false);
        choose(paired.launcher.getString(R.string.menu_content_browser));
        assertTrue(browser() instanceof ContentBrowserFragment);
        // Two rows: the phone's server and the playlists entry.
        waitUntil("the phone's server", () -> rows().size() == 2);
        assertEquals(List.of(phoneName(), paired.launcher.getString(R.string.cop_playlists)), rows());
        // Once the TV's renderer is found, the paired TV must be the only playback controller.
        renderer();
        assertEquals(List.of(paired.device),
                AppEngine.getInstance().activityManager.getDevicesWithCapability(ServiceType.PLAYBACK_CONTROLLER));
    }

    /** The server's folders lead to the scanned songs, the image and the video. */
    @Test
    public void browsingWalksFoldersAndListsMedia() throws Exception {
        start(false);
        open();
        // The server's top folders, in this order.
        assertEquals(List.of("Music", "Pictures", "Videos", "Folders"), rows());
        choose("Music");
        choose("Albums");
        choose("First Album");
        waitUntil("the album's songs", () -> browser().contentList.getChildCount() == 2);
        assertEquals(List.of("Blue Song", "Red Song"), texts(browser().contentList, R.id.menu_item_header_text));
        backTo("Pictures");
        choose("Pictures");
        choose("All pictures");
        waitUntil("the image", () -> browser().imageGrid.getVisibility() == View.VISIBLE
                && browser().imageGrid.getCount() == 1);
        backTo("Videos");
        choose("Videos");
        choose("All videos");
        waitUntil("the video", () -> browser().videoGrid.getChildCount() == 1);
        assertEquals(List.of("Holiday"), texts(browser().videoGrid, R.id.video_name));
    }

    /**
     * Play all plays the songs here: pause, play, seek, next, previous, repeat all, a song chosen in the playlist
     * overlay and shuffle; the dock hides the bar.
     */
    @Test
    public void itemPlaysOnThePhone() throws Exception {
        start(false);
        openSongs();
        // Play all starts with the first song, Blue Song.
        browser().getView().findViewById(R.id.la_left_button).performClick();
        waitUntil("the first song playing", () -> localPlayer() != null && plays(blue));
        ContextualControl controls = localPlayer().contextualControl;
        tap(controls, R.string.cxc_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, Shadows.shadowOf(playing()).getState());
        tap(controls, R.string.cxc_play);
        assertTrue(plays(blue));
        // Progress 15 is read as seconds. The 15000–17000 ms window leaves room for the playing
        // that follows.
        Shadows.shadowOf(localPlayer().seekBar).getOnSeekBarChangeListener().onProgressChanged(localPlayer().seekBar, 15, true);
        run(200);
        int position = playing().getCurrentPosition();
        assertTrue("at " + position, position >= 15000 && position < 17000);
        tap(controls, R.string.cxc_next);
        waitUntil("the second song playing", () -> plays(red));
        tap(controls, R.string.cxc_previous);
        waitUntil("the first song again", () -> plays(blue));
        for (int mode : new int[] {R.string.cxc_repeat_one, R.string.cxc_repeat_on}) { // repeat one, then repeat all
            tap(controls, R.string.cxc_repeat);
            TextView overlay = (TextView) paired.launcher.findViewById(R.id.toggle_description);
            assertEquals(paired.launcher.getString(mode), overlay.getText().toString());
            // Tapping the container closes the toggle's overlay before the next tap.
            paired.launcher.findViewById(R.id.container).performClick();
            run(500);
        }
        tap(controls, R.string.cxc_next);
        waitUntil("the second song playing", () -> plays(red));
        // 41 s outlasts Red Song's 40 s.
        run(41000); // the last song ends: repeat all starts the list again
        waitUntil("the first song after the last", () -> plays(blue));
        tap(controls, R.string.cxc_playlist); // the overlay shows the song in view, a drag chooses the next one
        assertEquals("Blue Song",
                ((TextView) paired.launcher.findViewById(R.id.playlist_overlay_description1)).getText().toString());
        Screens.chooseInOverlay(paired.launcher, -48);
        waitUntil("the song chosen playing", () -> plays(red));
        tap(controls, R.string.cxc_shuffle);
        assertTrue(localPlayer().shuffled);
        // Shuffle keeps both songs.
        assertEquals(2, localPlayer().shuffledList.size());
        localPlayer().getView().findViewById(R.id.local_dock_button).performClick(); // the launcher's control bar
        // The controls are hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, localPlayer().controlsLayout.getVisibility());
    }

    /** A song sent from the player to the TV: the TV fetches and plays it, the app shows its time and pauses it. */
    @Test
    public void itemPlaysOnTheTv() throws Exception {
        // Sharing is on, so the TV may fetch from the phone's server.
        start(true);
        TvRenderer tv = renderer();
        openSongs();
        // Row 1 is Red Song, which first plays on the phone.
        browser().contentList.performItemClick(browser().contentList.getChildAt(1), 1, 0);
        waitUntil("the song playing here", () -> localPlayer() != null && plays(red));
        // The first renderer row is the TV, labelled with its friendly name.
        assertEquals("Play on " + paired.device.getFriendlyName(),
                ((TextView) renderers().getChildAt(0).findViewById(R.id.renderer_text)).getText().toString());
        renderers().performItemClick(renderers().getChildAt(0), 0, 0);
        waitUntil("the TV playing", () -> "PLAYING".equals(tv.getTransportState()));
        // One fetch only, and its bytes must be the phone's file.
        assertEquals(1, tv.getFetchedUrls().size());
        assertEquals(read(red), new String(tv.getLastFetched()));
        waitUntil("the TV's time in the player", () -> remotePlayer() != null
                && "00:00:40".equals(((TextView) remotePlayer().getView().findViewById(R.id.end_time)).getText().toString()));
        tap(remotePlayer().contextualControl, R.string.cxc_pause);
        waitUntil("the TV paused", () -> "PAUSED_PLAYBACK".equals(tv.getTransportState()));
        waitUntil("the pause shown", () -> remotePlayer().contextualControl.getItemState(OverlayType.PLAY)
                == VisibilityState.ON.ordinal());
    }

    /**
     * Songs selected in the browser go to a new playlist, which is renamed, opened from the left panel, filled, played
     * on the TV and deleted; its rows show the songs' titles, the left panel lists the playlists as they are.
     */
    @Test
    public void playlistsAreKeptAndPushedToTheTv() throws Exception {
        start(true);
        TvRenderer tv = renderer();
        openSongs();
        // The browser's view is taken once. Later playlist buttons are looked up in it, so the
        // same fragment must stay in place.
        View page = browser().getView();
        addToPlaylist(0);
        dialog().findViewById(R.id.create_new).performClick();
        AlertDialog naming = dialog();
        ((EditText) naming.findViewById(R.id.playlist_name)).setText("Road trip");
        // In these naming dialogs the negative button saves; the wait below depends on it.
        naming.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("the playlist saved", () -> playlist("Road trip").exists() && listed("Road trip"));
        // The new playlist is shown; its only row is the selected Blue Song.
        assertEquals(List.of("Blue Song"), texts(browser().contentList, R.id.menu_item_header_text));
        String entry = paired.launcher.getString(R.string.cop_playlists);
        backTo(entry);
        choose(entry); // one tap opens the list
        waitUntil("the playlists listed", () -> rows().equals(List.of("Road trip")));
        page.findViewById(R.id.playlist_rename).performClick();
        AlertDialog renaming = dialog();
        ((EditText) renaming.findViewById(R.id.playlist_new_name)).setText("Drive");
        renaming.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("the playlist renamed", () -> playlist("Drive").exists() && !playlist("Road trip").exists()
                && listed("Drive") && rows().equals(List.of("Drive")));
        // Back to the server's level, then into the playlists again to open the renamed one.
        backTo(phoneName());
        choose(entry);
        choose("Drive");
        waitUntil("the playlist opened, its bar and titles shown",
                () -> page.findViewById(R.id.list_action_layout).isShown()
                && texts(browser().contentList, R.id.menu_item_header_text).equals(List.of("Blue Song")));
        backTo(phoneName());
        choose(phoneName());
        choose("Music");
        choose("All tracks");
        addToPlaylist(1);
        ListView playlists = (ListView) dialog().findViewById(R.id.playlist_list);
        // The add dialog offers only the existing playlist.
        assertEquals(List.of("Drive"), texts(playlists, R.id.playlist_id));
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        // The same file grows a Red Song entry.
        waitUntil("the playlist filled", () -> read(playlist("Drive")).contains("Red Song"));
        page.findViewById(R.id.playlist_playall).performClick();
        waitUntil("the playlist playing here", () -> localPlayer() != null && plays(blue));
        renderers().performItemClick(renderers().getChildAt(0), 0, 0);
        // Both tracks reach the TV as two URLs.
        waitUntil("the playlist on the TV", () -> tv.getTrackUrls().size() == 2 && "PLAYING".equals(tv.getTransportState()));
        backTo(entry);
        choose(entry);
        page.findViewById(R.id.playlist_delete).performClick();
        // Deleting asks first; here the positive button confirms.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the playlist deleted", () -> !playlist("Drive").exists() && rows().isEmpty());
    }

    /** Play all of the pictures runs a slide show here; its overlay sets the delay between the pictures. */
    @Test
    public void slideShowOverlaySetsTheDelay() throws Exception {
        start(false);
        open("Pictures", "All pictures");
        waitUntil("the photo", () -> browser().imageGrid.getChildCount() == 1);
        browser().getView().findViewById(R.id.la_left_button).performClick();
        waitUntil("the slide show", () -> localPlayer() != null
                && localPlayer().listView.getChildAt(0) instanceof ImagePlayerView);
        tap(localPlayer().contextualControl, R.string.cxc_slideshow);
        assertEquals("2", ((TextView) paired.launcher.findViewById(R.id.thumb1)).getText().toString()); // 3 s
        Screens.chooseInOverlay(paired.launcher, -48);
        tap(localPlayer().contextualControl, R.string.cxc_slideshow); // opens again on the delay chosen: 7 s
        assertEquals("6", ((TextView) paired.launcher.findViewById(R.id.thumb1)).getText().toString());
    }

    /** With sharing on, a photo of the phone goes to the TV through the app's own media server. */
    @Test
    public void phoneMediaIsSharedToTheTv() throws Exception {
        start(true);
        TvRenderer tv = renderer();
        open("Pictures", "All pictures");
        waitUntil("the photo", () -> browser().imageGrid.getChildCount() == 1);
        browser().imageGrid.performItemClick(browser().imageGrid.getChildAt(0), 0, 0);
        waitUntil("the photo shown here", () -> localPlayer() != null
                && localPlayer().listView.getChildAt(0) instanceof ImagePlayerView);
        renderers().performItemClick(renderers().getChildAt(0), 0, 0);
        waitUntil("the photo on the TV", () -> "PLAYING".equals(tv.getTransportState()));
        String url = tv.getFetchedUrls().get(0);
        String server = "http://" + paired.tv.getAddress().getHostAddress() + ":";
        assertTrue(url, url.startsWith(server) && url.contains("/MediaItems?"));
        // The fetched bytes are the image file's.
        assertEquals(read(beach), new String(tv.getLastFetched()));
    }

    /**
     * With sharing on, the search (left panel) finds a song of the phone by its title, among "your media", and
     * what the other sources find (the TV's game of that name).
     */
    @Test
    public void searchFindsTheSongOnThePhone() throws Exception {
        // Added before start so the app's scan finds it beside the other songs.
        PhoneMedia.song(blue.getParentFile(), "Chess Song", "The Band", "First Album", 30);
        start(true);
        // Searching before the server and the game list exist would miss one of the two groups.
        PairedTv.waitUntil("the phone's server and the TV's games", () -> !AppEngine.getInstance().activityManager
                .getDevicesWithCapability(ServiceType.CONTENT_PROVIDER).isEmpty() && !((TvDataManager) paired.device
                .getCapability(ServiceType.TV_DATA_MANAGER)).gameList.isEmpty());
        paired.launcher.findViewById(R.id.left_panel_search).performClick();
        Searchlayout search = (Searchlayout) paired.launcher.findViewById(R.id.left_panel_search_layout);
        EditText word = (EditText) search.findViewById(R.id.search_layout_search);
        word.setText("chess");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PairedTv.waitUntil("the results", () -> search.searchAdapter.getGroupCount() > 0);
        List<String> found = new ArrayList<>();
        for (int g = 0; g < search.searchAdapter.getGroupCount(); g++) {
            BrowseItem group = search.searchAdapter.getGroupAdapter(g);
            for (int i = 0; i < group.getSize(); i++) {
                found.add(group.getType() + " " + group.getName(i));
            }
        }
        // Sorted so the check does not depend on the groups' order.
        Collections.sort(found);
        // The song shows as a FOLDER item and the TV's game "Chess" as an APP_ITEM, both found by
        // "chess".
        assertEquals(List.of("APP_ITEM Chess", "FOLDER Chess Song"), found);
    }

    // ------------------------------------------------------------------ rules

    /** Without sharing the phone's server serves nobody: the TV cannot fetch the song and plays nothing. */
    @Test
    public void unsharedMediaDoNotReachTheTv() throws Exception {
        start(false);
        TvRenderer tv = renderer();
        openSongs();
        browser().contentList.performItemClick(browser().contentList.getChildAt(1), 1, 0);
        waitUntil("the song playing here", () -> localPlayer() != null && plays(red));
        renderers().performItemClick(renderers().getChildAt(0), 0, 0);
        RendererController controller = (RendererController) paired.device.getCapability(ServiceType.PLAYBACK_CONTROLLER);
        // The controller reports NO_MEDIA_PRESENT once the TV has answered.
        waitUntil("the TV asked", () -> controller.rendererState == PlaybackState.NO_MEDIA_PRESENT);
        // Two more seconds give a late fetch time to show up before the TV is checked.
        run(2000);
        assertEquals(List.of(), tv.getFetchedUrls());
        assertEquals("NO_MEDIA_PRESENT", tv.getTransportState());
        assertEquals(PlaybackState.NO_MEDIA_PRESENT, controller.rendererState);
    }

    /** A new playlist takes a name not in use: the default one offered is numbered, a taken one gets a number. */
    @Test
    public void playlistNamesStayUnique() throws Exception {
        start(false);
        openSongs();
        // Each pair holds the name typed (null keeps the default) and the file expected. The
        // defaults run 01, 02 even after "My list 2", and a taken "Drive" becomes "Drive(0)".
        String[][] names = {{null, "My list01"}, {"Drive", "Drive"}, {"Drive", "Drive(0)"}, // typed, then saved
                {"My list 2", "My list 2"}, {null, "My list02"}};
        for (String[] name : names) {
            addToPlaylist(0);
            dialog().findViewById(R.id.create_new).performClick();
            AlertDialog naming = dialog();
            if (name[0] != null) {
                ((EditText) naming.findViewById(R.id.playlist_name)).setText(name[0]);
            }
            naming.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitUntil(name[1] + " saved", () -> playlist(name[1]).exists() && listed(name[1]));
            // Back to All tracks, so the next round selects in the song list again.
            choose("All tracks");
        }
    }
}
