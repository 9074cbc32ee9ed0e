/*
 * Lets the user drag bulb views inside the placement overlay with ViewDragHelper. Any enabled view
 * can be grabbed, and its position is clamped to the overlay's edges. Each move writes the bulb's
 * centre into its angle or distance coordinates, chosen by the overlay's viewMode. The zone that
 * holds the centre (a ScreenSide in angle view, a ViewerPlacement in distance view) is then
 * reported, with the view's tag, to the overlay's bulbConfigChangeListener.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

final class HueBulbDragCallback extends ViewDragHelper.Callback {
    final HueBulbPlacementOverlay overlay;

    HueBulbDragCallback(HueBulbPlacementOverlay hueBulbPlacementOverlay) {
        this.overlay = hueBulbPlacementOverlay;
    }

    @Override // android.support.v4.widget.ViewDragHelper.Callback
    public final boolean tryCaptureView(View view, int pointerId) {
        // Disabled bulbs can't be dragged.
        return view.isEnabled();
    }

    @Override // android.support.v4.widget.ViewDragHelper.Callback
    public final void onViewCaptured(View view, int activePointerId) {
        super.onViewCaptured(view, activePointerId);
        this.overlay.bulbConfigChangeListener.onBulbCaptured(view);
    }

    @Override // android.support.v4.widget.ViewDragHelper.Callback
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // Keeps the whole view inside the edges: with leftEdge 0, rightEdge 500 and a 50-wide
        // view, left -10 becomes 0 and left 480 becomes 450.
        if (left < this.overlay.leftEdge) {
            left = this.overlay.leftEdge;
        } else if (left > this.overlay.rightEdge - view.getWidth()) {
            left = this.overlay.rightEdge - view.getWidth();
        }
        return left;
    }

    @Override // android.support.v4.widget.ViewDragHelper.Callback
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Same clamp vertically: topEdge 0, bottomEdge 300 and a 40-high view keep top between 0
        // and 260.
        if (top < this.overlay.topEdge) {
            top = this.overlay.topEdge;
        } else if (top > this.overlay.bottomEdge - view.getHeight()) {
            top = this.overlay.bottomEdge - view.getHeight();
        }
        return top;
    }

    @Override // android.support.v4.widget.ViewDragHelper.Callback
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        HueBulb hueBulb = (HueBulb) view;
        // Centre of the view: left 100 and width 40 give 120. Dragged views must be HueBulb
        // instances, or the cast above throws.
        int centerX = left + (view.getWidth() / 2);
        int centerY = top + (view.getHeight() / 2);
        if (this.overlay.viewMode == PlacementMode.ANGLE_VIEW) {
            hueBulb.setAngleX(centerX);
            hueBulb.setAngleY(centerY);
        } else {
            hueBulb.setDistanceX(centerX);
            hueBulb.setDistanceY(centerY);
        }
        // Stays null when no zone contains the centre, and the listener is still called with that
        // null.
        String placementLabel = null;
        if (this.overlay.bulbConfigChangeListener != null) {
            int halfWidth = view.getWidth() / 2;
            int halfHeight = view.getHeight() / 2;
            int bulbX = halfWidth + left;
            int bulbY = halfHeight + top;
            if (this.overlay.viewMode == PlacementMode.DISTANCE_VIEW) {
                // first viewer zone that contains the bulb's centre
                for (ViewerPlacement viewerPlacement : ViewerPlacement.values()) {
                    if (viewerPlacement.bounds.contains(bulbX, bulbY)) {
                        placementLabel = viewerPlacement.label;
                        break;
                    }
                }
                this.overlay.bulbConfigChangeListener.onBulbMoved(this.overlay.viewMode, (String) view.getTag(), placementLabel);
                return;
            }
            // first screen side that contains the bulb's centre
            for (ScreenSide screenSide : ScreenSide.values()) {
                // Sides without a region are skipped; the first side in declaration order that
                // contains the centre wins.
                if (screenSide.region != null && screenSide.region.contains(bulbX, bulbY)) {
                    placementLabel = screenSide.label;
                    break;
                }
            }
            this.overlay.bulbConfigChangeListener.onBulbMoved(this.overlay.viewMode, (String) view.getTag(), placementLabel);
        }
    }
}
