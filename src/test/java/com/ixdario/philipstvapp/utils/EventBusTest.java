/*
 * Tests that EventBus delivers posted events, as Message objects, to the Handlers registered for
 * each event's type. A recording Handler on the main looper copies every message it gets into a
 * list. Each test registers handlers, posts, drains the main looper with Robolectric's shadow and
 * checks the lists. Registrations are made through static calls, so the first test removes its own
 * at the end to keep them from reaching later tests.
 */
package com.ixdario.philipstvapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private static Handler recordingHandler(final List<Message> received) {
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns and its fields would be cleared before the asserts.
                received.add(Message.obtain(msg));
                // Returning true marks the message handled, so the Handler's own handleMessage is
                // not called.
                return true;
            }
        });
    }

    @Test
    public void postedEventReachesOnlyTheHandlersRegisteredForItsType() {
        List<Message> watcher = new ArrayList<Message>();
        List<Message> other = new ArrayList<Message>();
        List<Message> gone = new ArrayList<Message>();
        Handler watcherHandler = recordingHandler(watcher);
        Handler otherHandler = recordingHandler(other);
        Handler goneHandler = recordingHandler(gone);
        EventType[] watched = {EventType.TV_PAIRING_REQUIRED};
        EventBus.register(watcherHandler, watched);
        EventBus.register(otherHandler, new EventType[] {EventType.BM_BACKGROUND});
        // goneHandler is registered and then removed before anything is posted, so it checks that
        // unregister really drops a handler for that type.
        EventBus.register(goneHandler, watched);
        EventBus.unregister(goneHandler, watched);

        EventBus.post(EventType.TV_PAIRING_REQUIRED, "tv");
        // Delivery goes through the main looper's queue, so nothing arrives until idle() runs the
        // pending messages.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, watcher.size());
        // The message's what field carries the type's int value, and fromValue maps it back to the
        // enum.
        assertEquals(EventType.TV_PAIRING_REQUIRED, EventType.fromValue(watcher.get(0).what));
        assertEquals("tv", watcher.get(0).obj);
        assertTrue(other.isEmpty());
        assertTrue(gone.isEmpty());
        EventBus.unregister(watcherHandler, watched);
        EventBus.unregister(otherHandler, new EventType[] {EventType.BM_BACKGROUND});
    }

    /** A screen that unregisters (onStop) handles none of the events posted before that and still queued. */
    @Test
    public void unregisteredHandlerGetsNoEventStillQueued() {
        List<Message> gone = new ArrayList<Message>();
        Handler goneHandler = recordingHandler(gone);
        EventType[] watched = {EventType.TVC_CONTEXT_CHANGED};
        EventBus.register(goneHandler, watched);
        EventBus.post(EventType.TVC_CONTEXT_CHANGED);
        // The event is already queued but not yet run, so this checks that unregistering also
        // stops delivery of pending messages.
        EventBus.unregister(goneHandler, watched);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gone.isEmpty());
    }
}
