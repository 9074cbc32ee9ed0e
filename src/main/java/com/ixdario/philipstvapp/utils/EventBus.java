package com.ixdario.philipstvapp.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide event bus. Listeners register a {@link Handler} for the event types they watch;
 * a posted event is sent to each of those handlers as a message whose {@code what} is the
 * event's ordinal, so it is handled on the handler's own looper (the UI thread for handlers
 * made there).
 */
public final class EventBus {

    /** Pause before a delayed post, the same as the sign-on retry pause. */
    private static final long POST_DELAY_MS = 2000L;

    private static final Map<EventType, List<Handler>> handlers = new EnumMap<EventType, List<Handler>>(EventType.class);

    private EventBus() {
    }

    public static void register(Handler handler, EventType[] types) {
        synchronized (handlers) {
            for (EventType type : types) {
                List<Handler> list = handlers.get(type);
                if (list == null) {
                    list = new ArrayList<Handler>();
                    handlers.put(type, list);
                }
                if (!list.contains(handler)) {
                    list.add(handler);
                }
            }
        }
    }

    public static void unregister(Handler handler, EventType[] types) {
        synchronized (handlers) {
            for (EventType type : types) {
                List<Handler> list = handlers.get(type);
                if (list != null) {
                    list.remove(handler);
                }
                if (handler != null) {
                    handler.removeMessages(type.ordinal()); // nor the events posted before that it has not handled yet
                }
            }
        }
    }

    public static boolean post(EventType type) {
        return post(type, null, 0, 0);
    }

    public static boolean post(EventType type, Object data) {
        return post(type, data, 0, 0);
    }

    /**
     * Sends the event to every handler registered for its type.
     *
     * @return true if at least one handler was registered for it
     */
    public static boolean post(EventType type, Object data, int arg1, int arg2) {
        List<Handler> targets = targetsOf(type);
        for (Handler handler : targets) {
            handler.obtainMessage(type.ordinal(), arg1, arg2, data).sendToTarget();
        }
        return !targets.isEmpty();
    }

    /** Posts the event after a short pause. */
    public static void postDelayed(EventType type) {
        for (Handler handler : targetsOf(type)) {
            handler.sendMessageDelayed(handler.obtainMessage(type.ordinal()), POST_DELAY_MS);
        }
    }

    /** Sends the event to the given handler only. */
    public static void send(Handler handler, EventType type) {
        handler.sendEmptyMessage(type.ordinal());
    }

    private static List<Handler> targetsOf(EventType type) {
        synchronized (handlers) {
            List<Handler> list = handlers.get(type);
            return list == null ? new ArrayList<Handler>() : new ArrayList<Handler>(list);
        }
    }
}
