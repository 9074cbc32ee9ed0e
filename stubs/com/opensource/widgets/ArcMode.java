// Stand-in for com.opensource.widgets.ArcMode (third-party, not served): what ColorWheelView draws besides
// the wheel: nothing, a full loop at the primary picker's radius, or the arc between the two pickers.
package com.opensource.widgets;

public enum ArcMode {
    NONE,
    SINGLE_COLOR_LOOP,
    TWO_COLOR_ARC
}
