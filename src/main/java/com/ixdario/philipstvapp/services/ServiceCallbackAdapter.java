/*
 * Wraps a DeviceManager as a CompletionListener; onComplete only reads DeviceManager.TAG into a
 * local and changes no state.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.tvdata.CompletionListener;

final class ServiceCallbackAdapter implements CompletionListener {
    final DeviceManager adapted;

    ServiceCallbackAdapter(DeviceManager adapted) {
        this.adapted = adapted;
    }

    @Override
    public final void onComplete() {
        String tag = DeviceManager.TAG;
    }
}
