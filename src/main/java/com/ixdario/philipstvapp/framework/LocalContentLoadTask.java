/*
 * Runs off the UI thread to make a media server reload its content: the UDN passed to execute is
 * looked up among the engine's devices, and that device's content-provider capability is told to
 * refresh its children.
 */
package com.ixdario.philipstvapp.framework;

import android.os.AsyncTask;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.ServiceType;

/**
 * Reloads the content of the media server whose UDN got a system update.
 */
final class LocalContentLoadTask extends AsyncTask<String, Integer, Void> {

    final LeftPanel panel;

    LocalContentLoadTask(LeftPanel panel) {
        this.panel = panel;
    }

    @Override
    protected Void doInBackground(final String... udns) {
        // Only the first argument is read, so execute needs at least one; a null UDN, no engine,
        // no matching device or no content-provider capability each end the task quietly.
        String udn = udns[0];
        AppEngine engine = panel.getEngine();
        if (udn != null && engine != null) {
            AppDevice device = engine.activityManager.findDeviceByUdn(udn);
            if (device != null) {
                ContentProviderService cps = (ContentProviderService) device.getCapability(ServiceType.CONTENT_PROVIDER);
                if (cps != null) {
                    cps.refreshChildren(false);
                }
            }
        }
        return null;
    }
}
