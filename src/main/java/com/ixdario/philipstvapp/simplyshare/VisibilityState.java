/*
 * Two-valued visibility flag with only the ON and OFF states.
 */
package com.ixdario.philipstvapp.simplyshare;

public enum VisibilityState {
    ON, OFF
}
