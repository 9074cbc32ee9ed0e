/*
 * Binder that hands the AppEngine instance to any client bound to the service.
 */
package com.ixdario.philipstvapp.services;

import android.os.Binder;

public final class EngineBinder extends Binder {
    public final AppEngine engine;

    public EngineBinder(AppEngine appEngine) {
        engine = appEngine;
    }
}
