/*
 * Holds process-wide debug switches as static booleans that other code reads through the is*
 * getters. DevInfoDialog uses these getters to set the initial state of its switches, and it calls
 * the matching toggle method whenever a switch changes. Every field starts as false, and no method
 * here assigns one, so each getter returns false.
 */
package com.ixdario.philipstvapp.debug;

import com.ixdario.philipstvapp.utils.TagLogger;

/**
 * Holder class for the debug flags.
 * The toggle methods do nothing, so every flag keeps its initial value.
 *
 */
public final class DebugFlags {

    /** The Constant TAG. */
    private static final String TAG = DebugFlags.class.getSimpleName();

    /** The Constant log. */
    private static final TagLogger log = new TagLogger(TAG);

    /**
     * Static, so one value is shared by every caller in the process; nothing persists it, so it
     * resets when the process restarts.
     */
    private static boolean forceTadToSd = false;

    private static boolean developerModeLog = false;

    private static boolean strictMode = false;
    private static boolean strictModeMainThreadNetwork = false;
    private static boolean strictModeSqliteLeak = false;
    private static boolean strictModeClosableLeak = false;

    private static boolean downloadIncrementalProgramData = false;

    private static boolean disableTvDetectionViaDlna = false;
    private static boolean disableTvDetectionViaNsd = false;

    /**
     * Private constructor, so the class is only used through its static members.
     */
    private DebugFlags() {
        // This method is intentionally left blank
    }

    /**
     * A plain static read with no synchronization, like every getter here.
     */
    public static boolean isDownloadIncrementalProgramData() {
        return downloadIncrementalProgramData;
    }

    public static void toggleDownloadIncrementalProgramData() {
    }

    public static boolean isForceTadToSd() {
        return forceTadToSd;
    }

    public static void toggleForceTadToSd() {
    }

    public static boolean isDisableTvDetectionViaDlna() {
        return disableTvDetectionViaDlna;
    }

    public static void toggleDisableTvDetectionViaDlna() {
    }

    public static boolean isDisableTvDetectionViaNsd() {
        return disableTvDetectionViaNsd;
    }

    public static void toggleDisableTvDetectionViaNsd() {
    }

    public static boolean isDeveloperModeLog() {
        return developerModeLog;
    }

    public static void toggleDeveloperModeLog() {
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static void toggleStrictMode() {
    }

    public static boolean isStrictModeMainThreadNetwork() {
        return strictModeMainThreadNetwork;
    }

    public static void toggleStrictModeMainThreadNetwork() {
    }

    public static void toggleStrictModeSqliteLeak() {
    }

    public static boolean isStrictModeClosableLeak() {
        return strictModeClosableLeak;
    }

    public static void toggleStrictModeClosableLeak() {
    }
}
