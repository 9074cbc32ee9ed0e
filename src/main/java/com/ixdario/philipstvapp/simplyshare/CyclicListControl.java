/*
 * Lists the operations a list control offers its callers: a position listener, selection by
 * position, a cyclic-motion toggle, reset, and activation.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.widgets.PositionListener;

public interface CyclicListControl {
    void setOnItemSelectedListener(PositionListener onItemSelectedListener);
    void selectItem(int newPosition, boolean jumpTo);
    void setCyclicMotion(boolean cyclic);
    void reset();
    void setActive(boolean status);
}
