/*
 * Callback for position changes and for expand and collapse events.
 */
package com.ixdario.philipstvapp.widgets;

public interface LayoutListener
{
    void onPositionChanged(int position);

    void onExpanded();

    void onCollapsed();
}
