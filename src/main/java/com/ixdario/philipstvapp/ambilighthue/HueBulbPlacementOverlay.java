/*
 * Hosts up to nine HueBulb views over a screen area and lets them be dragged through a
 * ViewDragHelper driven by HueBulbDragCallback. When the layout changes, the rectangle given by
 * the four edge fields is split into distance bands written into ViewerPlacement constants and
 * nine angle zones written into ScreenSide constants. These are static enum fields, so every
 * overlay instance shares the latest values. Each bulb's centre in both modes is then recomputed
 * from its assigned zone and band. Every layout pass centres each bulb on the coordinates for
 * viewMode, and touch events are claimed only when they start over a bulb.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class HueBulbPlacementOverlay extends RelativeLayout {
    private final static String TAG = HueBulbPlacementOverlay.class.getSimpleName();
    // Centers the view on the given location.
    static void positionView(final View view, final int xLoc, final int yLoc) {
        // Example: a 40x20 view at (100, 50) gets left 80, top 40, right 120, bottom 60. A view
        // not yet measured has size 0 and is placed as a point.
        final int left = xLoc - (view.getWidth()  / 2);
        final int top  = yLoc - (view.getHeight() / 2);
        view.layout(left, top, left + view.getWidth(), top + view.getHeight());
    }
    private ViewDragHelper dragHelper;
    /**
     * Bounds of the placement area in this view's pixels. They default to 0, and with all four at
     * 0 every band and zone is empty.
     */
    int topEdge = 0;
    int leftEdge = 0;
    int rightEdge = 0;
    int bottomEdge = 0;
    PlacementMode viewMode = PlacementMode.ANGLE_VIEW;
    BulbConfigChangeListener bulbConfigChangeListener = null;
    /**
     * Indexed by view id, so each bulb needs an id from 0 to 8.
     */
    final HueBulb[] bulbs = new HueBulb[9];
    
    public HueBulbPlacementOverlay(Context context) {
        super(context);
        // A sensitivity of 0.5 doubles the drag helper's touch slop, and the minimum fling
        // velocity is 400 dp per second converted to pixels.
        dragHelper = ViewDragHelper.create(this, 0.5f, new HueBulbDragCallback(this));
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
    }
    
    public HueBulbPlacementOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 0.5f, new HueBulbDragCallback(this));
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
    }
    
    public HueBulbPlacementOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 0.5f, new HueBulbDragCallback(this));
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
    }
    
    private Rect buildBandRect(int bandIndex, int bandHeight) {
        final Rect bandRect = new Rect();
        // Example: topEdge 100 and bandHeight 50 put band 2 at 200 to 250, spanning the full width
        // between the edges.
        int top = (bandIndex * bandHeight) + topEdge;
        bandRect.set(leftEdge, top, rightEdge, top + bandHeight);
        return bandRect;
    }
    
    final void updateBulbPositions() {
        // Walks bulbs by index up to the child count, so ids must run contiguously from 0, and
        // each bulb needs both an angle and a distance config. A null region or bounds leaves the
        // old coordinates.
        for (int i = 0; i < getChildCount(); i++) {
        	final Region angleRegion = bulbs[i].getAngleConfig().region;
        	if (angleRegion != null) {
        		final Rect bounds = angleRegion.getBounds();
                bulbs[i].setAngleX(bounds.centerX());
                bulbs[i].setAngleY(bounds.centerY());
        	}
        	
        	final Rect distance = bulbs[i].getDistanceConfig().bounds;
        	if (distance != null) {
        		bulbs[i].setDistanceX(distance.centerX());
        		bulbs[i].setDistanceY(distance.centerY());
        	}
        }
    }
    
    final void layoutBulbsForMode(PlacementMode mode) {
        for (int i = 0; i < getChildCount(); i++) {
            final int xLoc;
            final int yLoc;
            if (mode == PlacementMode.ANGLE_VIEW) {
                xLoc = bulbs[i].getAngleX();
                yLoc = bulbs[i].getAngleY();
            } else {
                xLoc = bulbs[i].getDistanceX();
                yLoc = bulbs[i].getDistanceY();
            }
            positionView(bulbs[i], xLoc, yLoc);
        }
    }
    
    /**
     * Only children added through this one-argument addView are recorded. A child that is not a
     * HueBulb fails the cast, and an id outside 0 to 8 is out of range for the array.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        final HueBulb bulb = (HueBulb) child;
        final int bulbID = bulb.getId();
        bulbs[bulbID] = bulb;
    }
    
    @Override
    public void computeScroll() {
        // continueSettling advances any settle animation, and posting another invalidate keeps
        // frames coming until it ends.
        if (dragHelper.continueSettling(true)) {
            this.postInvalidateOnAnimation();
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Band height is the area height divided by the number of ViewerPlacement constants;
            // with four constants, a 400-pixel area gives 100-pixel bands.
            final int height = Math.abs(topEdge - bottomEdge);
            final int elementHeight = height / ViewerPlacement.values().length;
            ViewerPlacement.SAME_PLANE_AS_SCREEN.bounds          = buildBandRect(0, elementHeight);
            ViewerPlacement.BETWEEN_VIEWER_AND_SCREEN.bounds     = buildBandRect(1, elementHeight);
            ViewerPlacement.SAME_PLANE_AS_VIEWER.bounds          = buildBandRect(2, elementHeight);
            ViewerPlacement.BEHIND_THE_VIEWER.bounds             = buildBandRect(3, elementHeight);
            
            final int leftValue   = leftEdge;
            final int topValue    = topEdge;
            final int rightValue  = rightEdge;
            final int bottomValue = bottomEdge;
            
            final int width       = Math.abs(rightValue - leftValue);
            final int hidth       = Math.abs(bottomValue - topValue);
            
            // Example with edges 0, 0, 300, 400: the top row splits x into thirds 0-100, 100-200
            // and 200-300 for y 0-100. The three lower rows split x into halves 0-150 and 150-300
            // for y 100-200, 200-300 and 300-400. Integer division can leave up to 3 pixels below
            // the last row, while the right column always reaches rightEdge.
            final int xMidValue   = (int) (width  / 2);
            final int yMidValue   = (int) (hidth  / 4);
            final int xThirdValue = (int) (width  / 3);
            final String log = "width:" + width + " height:" + hidth + " xMidValue:" + xMidValue + " yMidValue:" + yMidValue; 
            ScreenSide.TOP_SIDE_LEFT.region                     = new Region(new Rect(leftValue,                       topValue,                       leftValue +      xThirdValue,                     topValue +                    yMidValue));
            ScreenSide.TOP_SIDE_MIDDLE.region                   = new Region(new Rect(leftValue + xThirdValue,         topValue,                       leftValue + (xThirdValue * 2),                   topValue +                    yMidValue));
            ScreenSide.TOP_SIDE_RIGHT.region                    = new Region(new Rect(leftValue + (xThirdValue * 2),   topValue,                       rightValue,                                      topValue +                    yMidValue));
            ScreenSide.LEFT_SIDE_UP.region                      = new Region(new Rect(leftValue,                       topValue +               yMidValue,                      leftValue +      xMidValue,       topValue + (yMidValue * 2)));
            ScreenSide.RIGHT_SIDE_UP.region                     = new Region(new Rect(leftValue + xMidValue,           topValue +               yMidValue,                      rightValue,                      topValue + (yMidValue * 2)));
            ScreenSide.LEFT_SIDE_DOWN.region                    = new Region(new Rect(leftValue,                       topValue + (yMidValue * 2),                      leftValue +      xMidValue,       topValue + (yMidValue * 3)));
            ScreenSide.RIGHT_SIDE_DOWN.region                   = new Region(new Rect(leftValue + xMidValue,           topValue + (yMidValue * 2),                      rightValue,                      topValue + (yMidValue * 3)));
            ScreenSide.BOTTOM_SIDE_LEFT.region                  = new Region(new Rect(leftValue,                       topValue + (yMidValue * 3),                      leftValue +      xMidValue,       topValue + (yMidValue * 4)));
            ScreenSide.BOTTOM_SIDE_RIGHT.region                 = new Region(new Rect(leftValue + xMidValue,           topValue + (yMidValue * 3),                      rightValue,                      topValue + (yMidValue * 4)));
            
            // Bulb centres are recomputed only when the layout changed, after the new zones exist.
            updateBulbPositions();
        }
        
        // Runs on every layout pass, so bulbs are re-centred on the stored coordinates; a position
        // set any other way lasts only until the next layout.
        layoutBulbsForMode(viewMode);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the drag helper first.
        dragHelper.processTouchEvent(ev);
        
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        
        boolean checkForView = false;
        for (int i = 0; i < getChildCount(); i++) {
            View childAtIndex = getChildAt(i);
            
            // Becomes true once the point lies over any child. Returning it claims the gesture
            // only when it starts on a bulb, so touches elsewhere are left unconsumed.
            checkForView |= dragHelper.isViewUnder(childAtIndex, x, y);
            if (checkForView) {
                break;
            }
        }
        
        return checkForView;
    }
    
    public void setBulbConfigChangeListener(BulbConfigChangeListener listener) {
        bulbConfigChangeListener = listener;
    }
}
