/*
 * Relays browse progress from the EventBus. The constructor registers a Handler for
 * BROWSE_PROGRESS_NOTIFICATION, and each such message with a non-null string payload becomes this
 * object's name before the listener reposts itself as APP_NOTIFICATION_DATA_UPDATE. Call
 * unregister to detach the handler.
 */
package com.ixdario.philipstvapp.events;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

/**
 * Browse progress event listener
 *
 */
public final class BrowseProgressListener extends BaseEventSource implements Handler.Callback, EventSource {

    private static final EventType[] browseProgressTypes = { EventType.BROWSE_PROGRESS_NOTIFICATION };

    private final Handler handler;

    public BrowseProgressListener(final String name, final AppEvent type) {
        super(name, type);
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // constructor must run on a thread that has one, and messages are handled there.
        handler = new Handler(this);
        EventBus.register(handler, browseProgressTypes);
    }

    @Override
    public final void unregister() {
        EventBus.unregister(handler, browseProgressTypes);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        final EventType event = EventType.fromValue(msg.what);
        switch (event) {
        case BROWSE_PROGRESS_NOTIFICATION:
            onNotifyDataUpdate((String) msg.obj);
            break;
        default:
            break;
        }
        return false;
    }

    private void onNotifyDataUpdate(String data) {
        if (data != null) {
            Checks.checkNotNull(null, data);
            // Changes the shared name field, so every receiver of this same object sees the latest
            // progress text through getName.
            this.name = data;
            EventBus.post(EventType.APP_NOTIFICATION_DATA_UPDATE, this);
        }
    }
}
