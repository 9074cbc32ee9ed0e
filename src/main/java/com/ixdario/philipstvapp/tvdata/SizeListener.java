/*
 * Receives new width and height as ints, and toggles of an enabled flag.
 */
package com.ixdario.philipstvapp.tvdata;

public interface SizeListener {
    void onSizeChanged(int width, int height);
    void onToggle(boolean enabled);
}
