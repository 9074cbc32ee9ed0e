package com.ixdario.philipstvapp.ontv;

/**
 * Told by TPVScrollView of each change of its vertical scroll position.
 */
public interface OnTvItemListener {

    /**
     * @param scrollY the new vertical scroll position
     * @param scrollingDown true when the content moved down (the position grew), false when it moved up
     */
    void onItemStateChanged(int scrollY, boolean scrollingDown);
}
