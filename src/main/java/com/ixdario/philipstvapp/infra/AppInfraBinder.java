package com.ixdario.philipstvapp.infra;

import android.os.Binder;

/**
 * What binding AppInfraService gives: the service itself.
 */
public class AppInfraBinder extends Binder {

    public final AppInfraService service;

    AppInfraBinder(AppInfraService service) {
        this.service = service;
    }
}
