// Stand-in for com.opensource.widgets.ColorWheelCallback (third-party, not served): how ColorWheelView tells
// its owner that its colours were rebuilt or that the pickers were moved (by a touch or a resize).
package com.opensource.widgets;

import android.graphics.Point;

public interface ColorWheelCallback {
    void onColorWheelUpdated();

    void onPositionUpdated(Point primary, Point secondary);
}
