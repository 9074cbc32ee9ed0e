/*
 * Drives a ViewDragHelper with synthetic touch events over a 100-pixel-wide child in a 400x400
 * frame, and checks that a release past half the drag range settles the child fully open. The
 * callback keeps left within 0..OPEN_LEFT, keeps the top fixed and picks the target on release.
 * The test then steps the settle by hand.
 */
package android.support.v4.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewDragHelperTest {

    private static final int OPEN_LEFT = 300;

    @Test
    public void draggedViewSettlesWhereTheCallbackChooses() {
        final Context context = RuntimeEnvironment.getApplication();
        final FrameLayout parent = new FrameLayout(context);
        final View drawer = new View(context);
        parent.addView(drawer, new FrameLayout.LayoutParams(100, 400));
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);

        final List<Integer> states = new ArrayList<Integer>();
        // One-element array, so the anonymous callback can reach a helper that is created only
        // after the callback itself.
        final ViewDragHelper[] helper = new ViewDragHelper[1];
        helper[0] = ViewDragHelper.create(parent, 0.5f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == drawer;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // A drag that would carry the child past 300 stops at 300; one going left of 0
                // stops at 0.
                return Math.max(0, Math.min(left, OPEN_LEFT));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return OPEN_LEFT;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // past the middle: open fully, else close
                helper[0].smoothSlideViewTo(releasedChild, releasedChild.getLeft() > OPEN_LEFT / 2 ? OPEN_LEFT : 0, 0);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                states.add(state);
            }
        });

        final long down = SystemClock.uptimeMillis();
        send(helper[0], down, down, MotionEvent.ACTION_DOWN, 50);
        send(helper[0], down, down + 50, MotionEvent.ACTION_MOVE, 120);
        send(helper[0], down, down + 100, MotionEvent.ACTION_MOVE, 230);
        // The pointer moved 230 - 50 = 180 pixels after the down, so the child's left is 180,
        // inside the clamp.
        assertEquals(180, drawer.getLeft());
        // Released at left 180: 180 > 300 / 2 = 150, so onViewReleased slides the child to 300.
        send(helper[0], down, down + 150, MotionEvent.ACTION_UP, 230);

        // continueSettling(false) advances one step per call and returns false once the settle
        // ends. The 100-pass cap keeps the loop finite, and each pass idles the main looper for 16
        // ms so the slide's time moves on.
        for (int i = 0; i < 100 && helper[0].continueSettling(false); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }

        assertEquals(OPEN_LEFT, drawer.getLeft());
        assertEquals(OPEN_LEFT + 100, drawer.getRight());
        // The last two state changes must be settling then idle, which shows the settle ran to its
        // end.
        assertEquals(Integer.valueOf(ViewDragHelper.STATE_IDLE), states.get(states.size() - 1));
        assertEquals(Integer.valueOf(ViewDragHelper.STATE_SETTLING), states.get(states.size() - 2));
    }

    private static void send(ViewDragHelper helper, long downTime, long time, int action, float x) {
        final MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 50, 0);
        helper.processTouchEvent(event);
        event.recycle();
    }
}
