/*
 * A single hook for objects that can be told to refresh.
 */
package com.ixdario.philipstvapp.widgets;

public interface Refreshable2 {

    void refresh();

}
