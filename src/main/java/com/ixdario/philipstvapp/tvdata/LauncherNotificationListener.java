/*
 * Forwards the launcher JSON notifications that a NotifyThread2 receives to the app's EventBus as
 * CS_LAUNCHER events.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import org.json.JSONObject;

final class LauncherNotificationListener implements JsonResponseListener {
    final NotifyThread2 owner;

    LauncherNotificationListener(NotifyThread2 notifyThread) {
        owner = notifyThread;
    }

    @Override
    public final void onEmpty() {
        String TAG = JsonNotificationService3.TAG;
    }

    @Override
    public final void onJsonResponse(JSONObject object) {
        EventBus.post(EventType.CS_LAUNCHER, object);
    }
}
