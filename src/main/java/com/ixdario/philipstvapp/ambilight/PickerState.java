/*
 * Holds a snapshot of both pickers' wheel points and widths plus the wheel's ArcMode; it has no
 * behavior.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Point;

import com.opensource.widgets.ArcMode;

public final class PickerState
{
    Point primaryPoint;
    int primaryWidth;

    Point secondaryPoint;
    int secondaryWidth;

    ArcMode wheelMode;
}
