/*
 * Contract for views that accept a video size and an aspect-ratio mode.
 */
package com.ixdario.philipstvapp.widgets;

public interface AspectRatioLayout
{
    void setVideoSize(int width, int height);

    void setAspectRatioMode(int mode);
}
