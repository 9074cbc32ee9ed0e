/*
 * PickerListener whose four callbacks all do nothing, for places where a listener is required but
 * no reaction is wanted.
 */
package com.ixdario.philipstvapp.ambilight;

final class NoOpPickerListener implements PickerListener
{
    @Override
    public final void onTouchStart(int color)
    {
    }

    @Override
    public final void onPositionChanged(int color, int hueIndex, boolean isNotInLimits)
    {
    }

    @Override
    public final void onSelectionChanged(int currentSection, boolean hasNewSelection)
    {
    }

    @Override
    public final void onTouchEnd(int color)
    {
    }
}
