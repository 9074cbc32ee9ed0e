/*
 * Receives the centre coordinates of a dragged picker while it moves and once more when it is
 * released.
 */
package com.ixdario.philipstvapp.ambilight;

interface DragPositionListener
{
    void onDragMoved(int mCenterX, int mCenterY);

    void onDragReleased(int mCenterX, int mCenterY);
}
