package com.ixdario.philipstvapp.tvdata;

/**
 * Owner of an app launch on the TV (see AppLauncher); implemented by the screens that launch TV apps.
 */
public interface LaunchListener {
}
