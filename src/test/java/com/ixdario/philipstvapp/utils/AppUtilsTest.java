/*
 * Unit checks for helpers in AppUtils and for DeviceUtils, which the Config annotation makes the
 * test application. They cover duration parsing and formatting, the digest hash, day boundaries in
 * local time, and JSON reading. The last test registers a main-looper Handler with EventBus. It
 * drives DeviceUtils' activity callbacks through one activity's whole life, then idles the looper.
 * It checks the live-activity count after each stage and that BM_FOREGROUND and then BM_BACKGROUND
 * were posted.
 */
package com.ixdario.philipstvapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdario.philipstvapp.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceUtils.class)
public class AppUtilsTest {

    @Test
    public void upnpPositionsParseToMillisAndFormatBackFromSeconds() {
        // 1·3600 + 2·60 + 3 = 3723 s, returned as 3,723,000 ms.
        assertEquals(3723000L, AppUtils.parseDuration("01:02:03", "hh:mm:ss"));
        // A one-digit hour and a .000 fraction still parse: 1 min 23 s gives 83,000 ms.
        assertEquals(83000L, AppUtils.parseDuration("0:01:23.000", "hh:mm:ss"));
        // formatDuration takes seconds and zero-pads: 3723 s gives 01:02:03.
        assertEquals("01:02:03", AppUtils.formatDuration(3723L));
    }

    @Test
    public void digestHashIsLowerCaseMd5() {
        // RFC 2617 example: H(username:realm:password)
        assertEquals("939e7578ed9e3c518a452acee763bce9", AppUtils.hash("Mufasa:testrealm@host.com:Circle Of Life"));
    }

    @Test
    public void dayStartIsLocalMidnightInSeconds() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the set date lands at local midnight.
        calendar.clear();
        calendar.set(2016, Calendar.MARCH, 1);
        long midnight = calendar.getTimeInMillis();
        // 15 h and 1234 ms after midnight still maps back to that midnight, in seconds.
        assertEquals(midnight / 1000L, AppUtils.getDayStartSeconds(midnight + 15 * 3600000L + 1234L));
        // Unlike the day start, the day end is in milliseconds: one millisecond after midnight
        // gives midnight plus 86,400,000.
        assertEquals(midnight + 86400000L, AppUtils.getDayEndTime(midnight + 1L));
    }

    @Test
    public void jsonStreamsGiveAnObjectOrNull() throws Exception {
        assertEquals(5, AppUtils.readJson(stream("{\"version\":5}")).getInt("version"));
        // Input that is not JSON gives null instead of throwing.
        assertNull(AppUtils.readJson(stream("<html>")));
    }

    @Test
    public void deviceUtilsCountsLiveActivitiesAndPostsForegroundAndBackground() {
        final List<EventType> posted = new ArrayList<>();
        EventType[] watched = {EventType.BM_FOREGROUND, EventType.BM_BACKGROUND};
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Maps the message's what value back to its EventType.
                posted.add(EventType.fromValue(msg.what));
                return true;
            }
        });
        EventBus.register(handler, watched);
        DeviceUtils app = DeviceUtils.getInstance();
        // The activity is built but never created; it only serves as the argument to the
        // callbacks.
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        app.onActivityCreated(null);
        app.onActivityStarted();
        app.onActivityResumed();
        assertEquals(1, DeviceUtils.getActiveCount());
        app.onActivityPaused(activity);
        app.onActivityStopped();
        // The count stays at 1 through pause and stop, and drops to 0 only on destroy.
        assertEquals(1, DeviceUtils.getActiveCount());
        app.onActivityDestroyed(activity);
        assertEquals(0, DeviceUtils.getActiveCount());
        // The events are posted messages, so the posted list fills only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted.size());
        assertEquals(EventType.BM_FOREGROUND, posted.get(0));
        assertEquals(EventType.BM_BACKGROUND, posted.get(1));
        EventBus.unregister(handler, watched);
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
