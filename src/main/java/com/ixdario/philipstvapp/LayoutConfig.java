package com.ixdario.philipstvapp;

/**
 * Layout choices that follow the screen the app is shown on.
 */
public final class LayoutConfig {

    /** Smallest width, in dp, of a wide (tablet-like) screen. */
    private static final int WIDE_LAYOUT_MIN_DP = 600;

    private LayoutConfig() {
    }

    /** True when the current screen width leaves room for one-line rows. */
    public static boolean isWideLayout() {
        return AppContext.getContext().getResources().getConfiguration().screenWidthDp >= WIDE_LAYOUT_MIN_DP;
    }
}
