/*
 * Receives position changes, with a variant that says whether the change should animate.
 */
package com.ixdario.philipstvapp.widgets;

public interface PositionListener {
   void onPositionChanged(int position);

   void onPositionChangedAnimated(int position, boolean animate);
}
