package com.ixdario.philipstvapp.request;

import static org.junit.Assert.assertArrayEquals;

import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.SizeListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The TV's pointer, as the pointer screen (SwipeScreen) drives it through DeviceFunctionFactory.createTunerFunction. */
@RunWith(RobolectricTestRunner.class)
public class MouseEventSenderTest {

    private PairedTv paired;

    @After
    public void stop() {
        paired.stop();
    }

    /** Moves made while one is on its way are summed into the next; a click is a press, then a release. */
    @Test
    public void pointerMovesAndClicksReachTheTv() throws Exception {
        paired = PairedTv.start();
        SizeListener pointer = DeviceFunctionFactory.createTunerFunction(paired.device);
        int[] start = paired.tv.remote().getPointer();
        pointer.onSizeChanged(10, 0);
        pointer.onSizeChanged(5, 7);
        pointer.onSizeChanged(5, -3);
        // The moves add up: x 10 + 5 + 5 = 20, y 0 + 7 - 3 = 4.
        int[] end = {start[0] + 20, start[1] + 4};
        PairedTv.waitUntil("the pointer moved", () -> Arrays.equals(end, paired.tv.remote().getPointer()));
        pointer.onToggle(true);
        pointer.onToggle(false);
        PairedTv.waitUntil("a click", () -> paired.tv.remote().getClicks() == 1);
        pointer.onToggle(true);
        PairedTv.waitUntil("a second click", () -> paired.tv.remote().getClicks() == 2);
        // The clicks leave the pointer where it was.
        assertArrayEquals(end, paired.tv.remote().getPointer());
    }
}
