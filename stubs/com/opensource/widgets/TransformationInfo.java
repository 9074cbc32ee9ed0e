// Stand-in for com.opensource.widgets.TransformationInfo (third-party, not served): the zoom, pan and
// rotation a TransformationListener is told about.
package com.opensource.widgets;

public class TransformationInfo {
    /** Zoom factor, 1 = fit. */
    public float scale = 1.0f;
    /** Rotation in degrees. */
    public int rotation;
    public float horizontalOffset;
    public float verticalOffset;
}
