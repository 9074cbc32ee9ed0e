/*
 * Button states a pointer request can carry; each one maps to a button name with down or up.
 */
package com.ixdario.philipstvapp.request;

public enum PointerButton {
    LEFT_PRESSED, LEFT_REALEASED, RIGHT_PRESSED, RIGHT_REALEASED, MIDDLE_PRESSED, MIDDLE_REALEASED
}
