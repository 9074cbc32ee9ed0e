/*
 * Four lamp depths, ordered from the screen's plane to behind the viewer. Each label equals its
 * name and is stored as a lamp's description; bounds is not set here.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.graphics.Rect;

public enum ViewerPlacement {

	SAME_PLANE_AS_SCREEN("SAME_PLANE_AS_SCREEN"),
	BETWEEN_VIEWER_AND_SCREEN("BETWEEN_VIEWER_AND_SCREEN"),
	SAME_PLANE_AS_VIEWER("SAME_PLANE_AS_VIEWER"),
	BEHIND_THE_VIEWER("BEHIND_THE_VIEWER");

    final String label;
    Rect bounds;
    
    private ViewerPlacement(String s)
    {
        label = s;
    }
}
