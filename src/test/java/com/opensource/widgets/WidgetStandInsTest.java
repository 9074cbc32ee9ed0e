/*
 * Drives the Switch and ColorWheelView widgets with clicks and touch events and checks what their
 * listeners report. The Switch test checks that each click flips the state and reports the new
 * one. The wheel test lays out a 100 by 100 view, puts the primary picker at the centre, touches
 * near the rim and checks both the reported point and the colour.
 */
package com.opensource.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetStandInsTest {

    @Test
    public void clickingTheSwitchTogglesItAndTellsTheListener() {
        final Switch toggle = new Switch(RuntimeEnvironment.getApplication());
        final List<Boolean> reported = new ArrayList<Boolean>();
        // The switch starts checked, so the first click reports false and the second reports true.
        toggle.setInitialState(true);
        toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isChecked) {
                reported.add(isChecked);
            }
        });

        toggle.performClick();
        toggle.performClick();

        assertEquals(2, reported.size());
        assertEquals(Boolean.FALSE, reported.get(0));
        assertEquals(Boolean.TRUE, reported.get(1));
    }

    @Test
    public void touchOnTheWheelMovesThePrimaryPickerAndReportsTheColourThere() {
        final Context context = RuntimeEnvironment.getApplication();
        final ColorWheelView wheel = new ColorWheelView(context);
        final List<Point> moved = new ArrayList<Point>();
        wheel.setCallback(new ColorWheelCallback() {
            @Override
            public void onColorWheelUpdated() {
            }

            @Override
            public void onPositionUpdated(Point primary, Point secondary) {
                moved.add(primary);
            }
        });
        // Sized 100 by 100, so the touch point below falls inside the view, 50 pixels from each
        // edge at the centre.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 100);
        // The primary picker is placed at the wheel's centre before the touch.
        wheel.updatePrimaryPicker(new Point(50, 50), 10);

        // right of the centre, near the rim: hue 0 (red), high saturation
        final long now = SystemClock.uptimeMillis();
        // (88, 50) is 38 pixels to the right of the centre, at angle 0 and 0.76 of the 50-pixel
        // radius, which fits the red hue and high saturation checked below.
        final MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 88, 50, 0);
        // onTouchEvent returns true, so the down event is consumed.
        assertTrue(wheel.onTouchEvent(touch));
        touch.recycle();

        assertEquals(1, moved.size());
        assertEquals(new Point(88, 50), moved.get(0));
        final float[] hsv = new float[3];
        Color.colorToHSV(wheel.getPrimaryPickerColor(), hsv);
        // Hue wraps at 360, so red can come back just above 0 or just below 360; both are
        // accepted.
        assertTrue("hue " + hsv[0], hsv[0] < 5 || hsv[0] > 355);
        assertTrue("saturation " + hsv[1], hsv[1] > 0.7f);
        final int color = wheel.getPrimaryPickerColor();
        // Also checks that red dominates in RGB, independently of the HSV conversion.
        assertTrue(Color.red(color) > Color.green(color) && Color.red(color) > Color.blue(color));
    }
}
