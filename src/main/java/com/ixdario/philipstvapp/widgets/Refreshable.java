/*
 * Single-method contract for objects that can be asked to refresh.
 */
package com.ixdario.philipstvapp.widgets;

public interface Refreshable {
    void refresh();
}
