/*
 * Callback that receives a new width and height.
 */
package com.ixdario.philipstvapp.widgets;

public interface SizeListener
{
    void onSizeChanged(int width, int height);
}
