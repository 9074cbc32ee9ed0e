/*
 * Nine lamp positions around the screen, in clockwise order from bottom-left to bottom-right. Each
 * label equals its constant name and is stored as a lamp's bridgeName; region is mutable and is
 * not set here.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.graphics.Region;

public enum ScreenSide {
	
	BOTTOM_SIDE_LEFT("BOTTOM_SIDE_LEFT"),
	LEFT_SIDE_DOWN("LEFT_SIDE_DOWN"),
	LEFT_SIDE_UP("LEFT_SIDE_UP"),
	TOP_SIDE_LEFT("TOP_SIDE_LEFT"),
	TOP_SIDE_MIDDLE("TOP_SIDE_MIDDLE"),
	TOP_SIDE_RIGHT("TOP_SIDE_RIGHT"),
	RIGHT_SIDE_UP("RIGHT_SIDE_UP"),
	RIGHT_SIDE_DOWN("RIGHT_SIDE_DOWN"),
	BOTTOM_SIDE_RIGHT("BOTTOM_SIDE_RIGHT");
	
    final String label;
    Region region;
    
    private ScreenSide(String s)
    {
        label = s;
    }
}
