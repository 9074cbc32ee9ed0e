/*
 * Calls CutvService's static getAmbilightMenu with the captured service and listener, so that work
 * happens wherever this Runnable is executed.
 */
package com.ixdario.philipstvapp.services;

public final class ForwardCallbackTask implements Runnable {
    final CutvService service;
    final ContentListener callback;

    public ForwardCallbackTask(CutvService service, ContentListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CutvService.getAmbilightMenu(service, callback);
    }
}
