/*
 * One-shot pre-draw step that finishes an ItemMoveAnimator move: it unregisters itself, adds the
 * animator's deltas to the grid offsets, starts a smooth scroll to the stored target, shows the
 * outgoing view and hides the current drag view.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;
import android.view.ViewTreeObserver;

final class MoveFinishPreDrawListener
    implements ViewTreeObserver.OnPreDrawListener
{

    MoveFinishPreDrawListener(ItemMoveAnimator animator, View animated_view, int x, int y)
    {
        owner = animator;
        targetView = animated_view;
        targetX = x;
        targetY = y;
    }

    @Override
    public final boolean onPreDraw()
    {
        // Removing itself first makes the step run once rather than before every frame.
        owner.gridView.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.gridView.offsetX = owner.gridView.offsetX + owner.deltaX;
        owner.gridView.offsetY = owner.gridView.offsetY + owner.deltaY;
        owner.gridView.scrollSmoothXY(targetX, targetY);
        if(targetView != null)
            targetView.setVisibility(0);
        if(owner.gridView.dragView != null)
            owner.gridView.dragView.setVisibility(4);
        // Returning true lets this frame draw.
        return true;
    }

    final ItemMoveAnimator owner;
    private final View targetView;
    private final int targetX;
    private final int targetY;
}
