/*
 * Callback that receives the AppDevice whose settings were changed.
 */
package com.ixdario.philipstvapp.appsettings;

import com.ixdario.philipstvapp.tvdata.AppDevice;

public interface SettingsListener {
    void onSettingsChanged(AppDevice appDevice);
}
