/*
 * Three repeat states: none, repeating one item, or repeating all.
 */
package com.ixdario.philipstvapp.ccoverlay;

public enum RepeatMode {
    OFF, 
    REPEAT_ONE, 
    REPEAT_ALL;
}
