/*
 * Declares a single menu type, SETUP_MENU.
 */
package com.ixdario.philipstvapp.model;

public enum SetupMenuType {
    SETUP_MENU
}
