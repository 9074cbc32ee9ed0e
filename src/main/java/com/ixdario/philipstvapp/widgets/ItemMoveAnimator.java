/*
 * Defers a grid move to the next pre-draw pass: applyOffset queues a MoveFinishPreDrawListener
 * that holds the current drag view and the target, then swaps in a fresh drag view from
 * getViewHolderByType; the listener later applies this object's deltas and scrolls.
 */
package com.ixdario.philipstvapp.widgets;

final class ItemMoveAnimator
    implements OffsetCallback
{

    final int deltaX;
    final int deltaY;
    final DraggableChannelGridView gridView;
    
    /**
     * The second argument becomes the Y delta and the third the X delta.
     */
    public ItemMoveAnimator
        (DraggableChannelGridView grid_view, int delta_y, int delta_x)
    {
        gridView = grid_view;
        deltaY = delta_y;
        deltaX = delta_x;
    }

    @Override
    public final void applyOffset(final int x, final int y)
    {
        if((assertionsOff || gridView.dragView != null))
         {
             // The listener is built before the reassignment below, so it keeps the outgoing drag
             // view, which it later shows.
             gridView.getViewTreeObserver().addOnPreDrawListener(
                     new MoveFinishPreDrawListener(this, gridView.dragView, x, y) 
             );
             gridView.dragView = gridView.getViewHolderByType(gridView.viewMode);
         } else
        {
            throw new AssertionError();
        }
    }

    // Follows the assertion setting of the grid view class.
    private static final boolean assertionsOff = !DraggableChannelGridView.class.desiredAssertionStatus();
}
