/*
 * One-shot pre-draw step queued by ScrollMoveAnimator: it unregisters itself, adds the animator's
 * deltas to the grid offsets and scrolls smoothly to the target. It then shows the current drag
 * view and replaces it with a new holder from getViewHolderByType, which it hides. When assertions
 * are enabled for the grid view class, a missing drag view before or after the swap raises
 * AssertionError.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.ViewTreeObserver;

final class SwapPreDrawListener
    implements ViewTreeObserver.OnPreDrawListener
{

    SwapPreDrawListener(ScrollMoveAnimator animator, int x, int y)
    {
        owner = animator;
        targetX = x;
        targetY = y;
    }

    @Override
    public final boolean onPreDraw()
    {
        owner.gridView.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.gridView.offsetX = owner.gridView.offsetX + owner.deltaX;
        owner.gridView.offsetY = owner.gridView.offsetY + owner.deltaY;
        owner.gridView.scrollSmoothXY(targetX, targetY);
        if(!(assertionsOff || owner.gridView.dragView != null))
         {
             throw new AssertionError();
         }
         // Visibility 0 is View.VISIBLE and 4 below is View.INVISIBLE; showing the old view before
         // reassigning is what keeps it visible after the swap.
         owner.gridView.dragView.setVisibility(0);
         owner.gridView.dragView = owner.gridView.getViewHolderByType(owner.gridView.viewMode);
         if(assertionsOff || owner.gridView.dragView != null)
          {
              owner.gridView.dragView.setVisibility(4);
              // Returning true lets the current frame draw.
              return true;
          } else
          {
              throw new AssertionError();
          }
    }

    final ScrollMoveAnimator owner;
    private final int targetX;
    private final int targetY;
    // Follows the assertion setting of the grid view class.
    private static final boolean assertionsOff = !DraggableChannelGridView.class.desiredAssertionStatus();
}
