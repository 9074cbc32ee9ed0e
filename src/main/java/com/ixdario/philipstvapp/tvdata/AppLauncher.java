package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.request.TvApplication;

/**
 * Launches an app (an Android intent) on the TV.
 */
public interface AppLauncher {
    void launch(TvApplication app);
}
