package com.ixdario.philipstvapp.ambilight;

import android.graphics.Point;

import com.opensource.widgets.ArcMode;

public final class PickerState
{
    Point primaryPoint;
    int primaryColor;

    Point secondaryPoint;
    int secondaryColor;

    ArcMode wheelMode;
}
