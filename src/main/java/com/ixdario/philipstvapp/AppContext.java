package com.ixdario.philipstvapp;

import android.content.Context;

/**
 * The application context, for code that runs outside an activity or service.
 */
public final class AppContext {

    private AppContext() {
    }

    /**
     * The running application, as the framework's ActivityThread knows it once the process is
     * bound to the app; null before that.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
