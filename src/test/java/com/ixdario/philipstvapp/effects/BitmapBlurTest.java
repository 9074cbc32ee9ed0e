/*
 * Blurs a bitmap that is black on its left half and white on its right through BitmapBlur, running
 * under Robolectric. It checks that the edge turns grey while the outermost columns keep their
 * exact colour.
 */
package com.ixdario.philipstvapp.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapBlurTest {

    @Test
    public void blurSoftensAnEdgeAndKeepsFlatAreas() {
        Bitmap bitmap = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setPixel(x, y, x < 32 ? Color.BLACK : Color.WHITE);
            }
        }

        Bitmap blurred = new BitmapBlur(RuntimeEnvironment.getApplication()).blurBitmap(bitmap);

        // Column 31 is the last black column, so any radius of at least 1 averages in white from
        // column 32.
        int nearEdge = Color.red(blurred.getPixel(31, 4));
        assertTrue("edge pixel is grey: " + nearEdge, nearEdge > 0 && nearEdge < 255);
        // With a radius under 32, the windows at columns 0 and 63 hold one colour each, and every
        // row is alike, so the vertical pass changes nothing and the colours stay exact.
        assertEquals(Color.BLACK, blurred.getPixel(0, 4));
        assertEquals(Color.WHITE, blurred.getPixel(63, 4));
    }
}
