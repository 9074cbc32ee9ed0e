/*
 * Names five voice search states; the enum itself attaches no behaviour to them.
 */
package com.ixdario.philipstvapp.search;

public enum VoiceSearchState {
    ENABLED, ERROR, INITIALIZED, VOICESEARCHSTARTED, VOICESEARCHSETUP
}
