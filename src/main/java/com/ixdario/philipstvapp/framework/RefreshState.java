/*
 * Public enum of eight refresh, hide-bar and pull states.
 */
package com.ixdario.philipstvapp.framework;

public enum RefreshState {
    RESET,
    REFRESHING,
    HIDE_BAR_SHOWN,
    HIDE_BAR_CLOSE,
    HIDE_BAR_CLOSING,
    PULL_FROM_END,
    PULL_FROM_START,
    RELEASE_TO_REFRESH
}
