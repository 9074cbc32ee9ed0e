/*
 * Drives the app's lounge light screen against a TV object whose features are set to
 * "LoungeLight", and checks the hue that reaches the TV after each user step. setUp writes a 40×40
 * PNG of one green to a temp file and registers Gallery under the "media" authority, so the app's
 * gallery queries find that file. It also grants storage permissions and pairs the app with the
 * TV; tearDown stops the pairing and deletes the file. The test moves in a fixed order: from the
 * TV's colours to lounge, then a wheel colour placed and dragged, then a colour picked on the
 * photo. Each step waits until the TV's lounge hue changes.
 */
package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.tv.TvAmbilight;
import standin.tv.TvStandIn;

/**
 * The lounge light, from the home menu's Lounge light entry (a TV that reports lounge light but no Ambilight
 * menu): a colour placed on the wheel and dragged, then one taken from a photo of the phone's gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class LoungeLightTest {

    /** A green photo: the phone's gallery (MediaStore) holds it, with itself as thumbnail. */
    static File photo;

    /**
     * Robolectric creates this provider itself, so it has no reference to the test instance and
     * reads the photo through the static field.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query answers with one row holding the photo's path, whatever the selection. A
         * MatrixCursor row must have exactly as many values as columns, so thumbnail queries must
         * ask for two columns and others for one, or addRow throws.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // The "1" in the thumbnail row is a second column value next to the path.
            cursor.addRow(uri.getPath().contains("thumbnails") ? new Object[] {photo.getPath(), "1"} : new Object[] {photo.getPath()});
            return cursor;
        }

        /**
         * Any URI is reported as PNG, matching the file written in setUp.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert stores nothing and returns null, and delete and update
         * report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PairedTv paired;
    private TvAmbilight tv;

    @Before
    public void setUp() throws Exception {
        // A fresh temp file per test; tearDown deletes it.
        photo = File.createTempFile("photo", ".png");
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Every pixel gets the same colour, so any point the photo picker lands on gives the same
        // hue.
        green.eraseColor(Color.rgb(0, 160, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "media" is the MediaStore authority, so the app's gallery lookups reach Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Without these grants the app could not read the gallery.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TvStandIn standIn = PairedTv.startTv();
        // The features are set before pair, so they are in place when the app first talks to the
        // TV.
        standIn.ambilight.setFeatures("LoungeLight");
        paired = PairedTv.pair(standIn);
        tv = standIn.ambilight;
    }

    @After
    public void tearDown() {
        paired.stop();
        photo.delete();
    }

    private int loungeHue() {
        // The TV's lounge state is a map whose "color" map holds "hue"; it is read as a Number
        // because its numeric type is not fixed.
        return ((Number) ((Map<?, ?>) ((Map<?, ?>) tv.getLounge()).get("color")).get("hue")).intValue();
    }

    @Test
    public void colourFromTheWheelThenFromAPhoto() throws Exception {
        Screens.openMenu(paired.launcher, R.string.menu_lounge_light);
        Screens.within("the TV's colours", () -> paired.launcher.getString(R.string.al_tv_colors).contentEquals(
                ((android.widget.TextView) paired.launcher.findViewById(R.id.status)).getText()));
        Screens.tapCenter(paired.launcher.findViewById(R.id.ambilight_button)); // from the TV's colours to lounge
        Screens.within("lounge light on the TV", () -> "lounge".equals(tv.getMode()));

        paired.launcher.findViewById(R.id.primary_color_picker_image_view).performClick();
        // Any non-zero hue counts as the wheel's colour having arrived.
        Screens.within("the wheel's colour on the TV", () -> loungeHue() != 0);
        int placed = loungeHue();
        Screens.dragPicker(paired.launcher);
        // The hue is compared with the one after the first placement, so this only passes once the
        // drag changes it.
        Screens.within("the dragged colour on the TV", () -> loungeHue() != placed);
        int wheel = loungeHue();

        paired.launcher.findViewById(R.id.gallery_picker).performClick();
        // Exactly one grid item is expected, because Gallery returns one row for every query.
        Screens.within("the gallery's photo", () -> paired.launcher.findViewById(R.id.gallery_grid) != null
                && ((GridView) paired.launcher.findViewById(R.id.gallery_grid)).getChildCount() == 1);
        GridView grid = (GridView) paired.launcher.findViewById(R.id.gallery_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PairedTv.idle();
        paired.launcher.findViewById(R.id.gallery_selected_color).performClick(); // the picker on the photo
        PairedTv.idle();
        View picker = paired.launcher.findViewById(R.id.gallery_circular_color_picker_view);
        // The drag starts at the centre of the photo's picker and moves it 20 px right and down
        // inside the picker layout.
        Screens.drag(paired.launcher.findViewById(R.id.gallery_picker_layout), picker.getLeft() + picker.getWidth() / 2f,
                picker.getTop() + picker.getHeight() / 2f, 20, 20);
        // the photo's green: hue 142 degrees of 360
        Screens.within("the photo's colour on the TV", () -> loungeHue() == 142 * 255 / 360);
        // The wait above expects 142*255/360, which integer division makes 100. The 142 follows
        // from rgb(0,160,60): green is largest, so the hue is 120 + 60*(60-0)/160 = 142.5 degrees.
        // Here the photo's colour must also differ from the last wheel colour.
        assertTrue(wheel != loungeHue());
        // Picking from the photo keeps the TV in lounge mode.
        assertEquals("lounge", tv.getMode());
    }
}
