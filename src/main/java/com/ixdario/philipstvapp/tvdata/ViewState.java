/*
 * Four view states: visible, enabled, disabled or none.
 */
package com.ixdario.philipstvapp.tvdata;

public enum ViewState {
    VISIBLE,
    ENABLED,
    DISABLED,
    NONE
}
