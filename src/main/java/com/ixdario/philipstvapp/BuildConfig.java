package com.ixdario.philipstvapp;

/**
 * Build constants of the app, as the Android build generates them for a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
