/*
 * Callbacks for picker interaction: touch start and end carry a color, position changes add a hue
 * index and a limits flag, and selection changes report a section and whether it is new.
 */
package com.ixdario.philipstvapp.ambilight;

public interface PickerListener
{
    void onTouchStart(int color);

    void onPositionChanged(int color, int hueIndex, boolean isNotInLimits);

    void onSelectionChanged(int currentSection, boolean hasNewSelection);

    void onTouchEnd(int color);
}
