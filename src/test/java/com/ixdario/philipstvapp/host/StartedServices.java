package com.ixdario.philipstvapp.host;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for started services, as Android does it: each service the app started (startService, or a
 * PendingIntent.getService sent) is created once and handed each intent in onStartCommand. No app logic here.
 */
public final class StartedServices {

    /**
     * One controller per service class name, so a service is created once however many intents it
     * gets.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static int startId;

    private StartedServices() {
    }

    /**
     * Hands the intents started for the given service since the last call to it; returns how many there were.
     * Intents started for other services are passed over (their areas run them).
     */
    public static int run(Class<? extends Service> type) {
        int count = 0;
        Intent intent;
        // getNextStartedService removes each intent it returns; the loop ends when the queue is
        // empty.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!name.equals(type.getName())) {
                continue;
            }
            ServiceController<? extends Service> controller = RUNNING.get(name);
            if (controller == null) {
                // Created with the first intent only; later intents reuse this instance and go to
                // onStartCommand alone.
                controller = Robolectric.buildService(type, intent).create();
                RUNNING.put(name, controller);
            }
            // startId is static and counts across all services and calls, so every onStartCommand
            // gets a new id: 1, 2, 3, and so on; flags are 0.
            controller.withIntent(intent).startCommand(0, ++startId);
            count++;
        }
        return count;
    }

    /** Destroys the services run, as the system does when the app leaves. */
    public static void stop() {
        for (ServiceController<? extends Service> controller : RUNNING.values()) {
            controller.destroy();
        }
        // Cleared so the next run() creates fresh services.
        RUNNING.clear();
    }
}
