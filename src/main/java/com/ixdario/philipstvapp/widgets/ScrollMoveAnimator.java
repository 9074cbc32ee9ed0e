/*
 * Changes nothing at once: applyOffset queues a SwapPreDrawListener carrying the target x and y,
 * which applies this object's deltas on the next pre-draw.
 */
package com.ixdario.philipstvapp.widgets;

final class ScrollMoveAnimator
    implements OffsetCallback
{

    /**
     * The second argument is the Y delta, the third the X delta.
     */
    public ScrollMoveAnimator(DraggableChannelGridView grid_view, int new_index, int start_index)
    {
        gridView = grid_view;
        deltaY = new_index;
        deltaX = start_index;
    }

    @Override
    public final void applyOffset(final int x, final int y)
    {
        gridView.getViewTreeObserver().addOnPreDrawListener
        (new SwapPreDrawListener(this, x, y));
    }
    final DraggableChannelGridView gridView;
    final int deltaX;
    final int deltaY;
}
