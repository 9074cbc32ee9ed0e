/*
 * Keeps a list of notification sources received over the event bus, most recent first, and shows
 * the name of the first in a text banner. While the view is attached, a main-looper handler
 * receives four notification event types and turns each message back into a type and its data.
 * handleEvent edits the list, and update() then shows or hides the banner and tells the panel
 * listener. A tap removes the shown notification unless the panel listener reports it is locked.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.EventSource;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Banner that shows the app's notifications (APP_NOTIFICATION_DATA_* events), newest first.
 * A tap dismisses the shown one; the panel listener hears when the banner opens and closes.
 */
public class EventNotification extends TextView {

    private static final String TAG = EventNotification.class.getSimpleName();

    private static final EventType[] EVENTS = new EventType[]{EventType.APP_NOTIFICATION_DATA_ADD,
            EventType.APP_NOTIFICATION_DATA_UPDATE, EventType.APP_NOTIFICATION_DATA_REMOVE,
            EventType.APP_NOTIFICATION_DATA_REMOVE_TYPE};

    /**
     * Starts as a no-op listener, so update and the tap handler can call it without null checks.
     */
    PanelListener panelListener = new NoOpPanelListener();

    final List<EventSource> events = new ArrayList<EventSource>();

    /**
     * Bound to the main looper, so list changes and view updates run on the UI thread; msg.what
     * must be an EventType ordinal.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            handleEvent(EventType.values()[msg.what], msg.obj);
        }
    };

    public EventNotification(final Context context) {
        super(context);
        init();
    }

    public EventNotification(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
        setOnClickListener(new NotificationClickListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so a detached banner receives no
        // events.
        EventBus.register(handler, EVENTS);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(handler, EVENTS);
        super.onDetachedFromWindow();
    }

    final void handleEvent(final EventType type, final Object data) {
        switch (NotificationTypeSwitchMap.$SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[type.ordinal()]) {
            case 1:
                // Removing first keeps each source in the list once, and a repeat moves it to the
                // front.
                events.remove(data);
                events.add(0, (EventSource) data);
                break;
            case 2:
                // Data not in the list is ignored; data already held only refreshes the banner
                // text.
                if (!events.contains(data)) {
                    return;
                }
                break;
            case 3:
                events.remove(data);
                break;
            case 4:
                // Here the data is an AppEvent type. The overload drops every matching entry and
                // updates the banner itself, hence the return.
                handleEvent((AppEvent) data);
                return;
            default:
                return;
        }
        update();
    }

    /** Drops every notification of the given type. */
    public void handleEvent(final AppEvent type) {
        for (Iterator<EventSource> it = events.iterator(); it.hasNext(); ) {
            if (it.next().getType() == type) {
                it.remove();
            }
        }
        update();
    }

    /**
     * The open or close task is posted only when visibility actually changes, so repeated updates
     * don't notify the panel listener again.
     */
    private void update() {
        if (events.isEmpty()) {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
                post(new ClosePanelTask(this));
            }
        } else {
            setText(events.get(0).getName());
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                post(new OpenPanelTask(this));
            }
        }
    }

    // The banner was tapped: the shown notification is done with
    static void access$2900(final EventNotification notification) {
        if (!notification.events.isEmpty() && !notification.panelListener.isLocked()) {
            // The removed source is unregistered before the banner moves on to the next one or
            // hides.
            notification.events.remove(0).unregister();
            notification.update();
        }
    }
}
