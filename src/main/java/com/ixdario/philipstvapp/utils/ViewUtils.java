/*
 * Half of a view's laid-out width or height, as a float.
 */
package com.ixdario.philipstvapp.utils;

import android.view.View;

public final class ViewUtils {

    public static float getHalfWidth(View view) {
        // The integer division runs before the cast, so a width of 101 pixels gives 50.0, not
        // 50.5.
        return (float) Math.abs((view.getRight() - view.getLeft()) / 2);
    }

    public static float getHalfHeight(View view) {
        return (float) Math.abs((view.getBottom() - view.getTop()) / 2);
    }
}
