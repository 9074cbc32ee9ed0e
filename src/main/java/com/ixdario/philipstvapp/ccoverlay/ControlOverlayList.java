/*
 * Draws a vertical column of circles beside a banner child and turns vertical touch gestures into
 * a pixel scroll offset that settles on whole items. onTouchEvent feeds a GestureDetector:
 * onScroll calls scrollByDelta, onFling hands the velocity to ScrollRunnable, and on release
 * snapToFocus either starts a corrective scroll or, once aligned, reports the focused item.
 * nextYPosition is the shared state. selectedPosition is nextYPosition divided by itemHeight,
 * onDraw derives bubble positions and sizes from it, and onMeasure resets it from
 * selectedPosition. With wrap-around on, pulling past either end moves focusPixel, targetPixel and
 * the banner instead, drawing a second fading column, and then jumps the selection to the other
 * end. setItemHeight must run before setTotalItemCount and setFocusIndexPosition, which both use
 * itemHeight.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.FadeController;

/**
 * ControlOverlayList is a vertically scrolling list that always snaps to the items.
 */

public class ControlOverlayList extends ViewGroup implements GestureDetector.OnGestureListener {

    private static final String TAG = ControlOverlayList.class.getSimpleName();
    /**
     * Reused for every circle in onDraw; its colour, alpha and style are set again on each draw.
     */
    private final Paint paint;

    /**
     * Area repainted by invalidateRect; it keeps zero bounds until onMeasure sets it to the bubble
     * column.
     */
    private final Rect invalidRect;

    private final GestureDetector gestureDetector;

    private OverlayDataProvider dataProvider;

    /**
     * Pixel height of one row; offsets, layout and bubble sizes are all derived from it, and
     * onMeasure divides by it.
     */
    private int itemHeight;
    /**
     * When true, scrollByDelta raises any offset below one row to itemHeight.
     */
    private boolean delimitor;
    /**
     * Added to circles at or below the focus centre and subtracted from circles above it in
     * onDraw.
     */
    private int extraHeight;
    /**
     * X coordinate of every circle's centre.
     */
    private int leftOffset;
    private int minBubbleSize;
    private int contentLeft;

    /**
     * Rows that fit in the measured height; limits how many bubbles onDraw draws.
     */
    private int noOfItemsOnScreen;

    /**
     * Scroll offset in pixels: 0 is the first item and maxYPosition the last.
     */
    private int nextYPosition = 0;
    private int selectedPosition = 0;
    /**
     * Holds the last index, one less than the count passed to setTotalItemCount.
     */
    private int totalItemCount;
    private int maxYPosition = Integer.MAX_VALUE;

    private ItemViewHolder views;
    private View bannerContainer;

    /**
     * Zero-based row, counted from the top of the view, where the selected bubble and the banner
     * sit.
     */
    private int focusIndex = 0;
    /**
     * During wrap-around focusPixel is the Y where the main column is centred and targetPixel the
     * anchor of the secondary column; the two are swapped whenever the animation changes
     * direction.
     */
    private int focusPixel;
    private int targetPixel;
    /**
     * When true, onDraw also draws the secondary fading column from targetPixel.
     */
    private boolean secondaryDrawing;

    private ImageView arrowView;

    final ScrollRunnable scroller;

    private boolean wrapAround = false;
    /**
     * Set by scrollByDelta while a pull past the first or last item is animated; the offset stays
     * pinned to that end meanwhile.
     */
    boolean wrapToStart =  false;
    boolean wrapToEnd = false;
    /**
     * Tells scrollByDelta to re-place the banner and stop handling the delta; reset on each touch
     * down.
     */
    private boolean layoutPending;
    /**
     * Cleared when a touch stops a running scroll, so that touch is not reported as a tap;
     * snapToFocus sets it again once aligned.
     */
    private boolean singleTapEnabled = true;
    boolean highlightSelected = false;
    /**
     * Set when a touch or a snap ends at either end; only then can scrollByDelta report overlay
     * visibility or start a wrap.
     */
    private boolean atEdge;
    /**
     * While true, scrollByDelta does not recompute selectedPosition from the offset.
     */
    private boolean reversing;
    /**
     * Blocks scrolling, flinging and the down/up handling in onTouchEvent, but not taps.
     */
    boolean disabled;
    /**
     * Forces onLayout to place the children even when the bounds are unchanged; cleared after
     * every layout pass.
     */
    boolean needsLayout;

    /**
     * Listener that receives callbacks when items are focused, bound and selected.
     */
    private OverlayFocusListener focusChangedListener;
    /**
     * Optional fade callbacks that receive wrap deltas and opacities; when set, onDraw omits the
     * bubble exactly at the focus centre unless highlightSelected is set, and never outlines the
     * first bubble.
     */
    private FadeController overlayDataProvider;

    /**
     * Sets the item height of the list
     * @param itemHeight (height of the item in the list)
     */
    public void setItemHeight(int itemHeight) {
        // Replaces any earlier leftOffset: itemHeight 80 adds 40 + 20 = 60 px to the left-to-mid
        // dimension, and contentLeft follows it.
        this.itemHeight = itemHeight;
        leftOffset = getResources().getDimensionPixelSize(R.dimen.control_overlay_left_to_mid) + this.itemHeight/2 + this.itemHeight/4;
        minBubbleSize = getResources().getDimensionPixelSize(R.dimen.control_overlay_min_bubble_size);
        contentLeft = leftOffset + getResources().getDimensionPixelSize(R.dimen.control_overlay_mid_to_left);
        invalidateRect();
    }

    /**
     * Sets the item count.
     */
    public void setTotalItemCount(int totalItemCount) {
        // A count of 5 stores 4; with itemHeight 80, maxYPosition becomes 320, the offset of the
        // last item.
        this .totalItemCount = totalItemCount-1;
        // A single item turns wrap-around off, but a later setWrapAroundRequired(true) turns it
        // back on regardless.
        this .wrapAround = wrapAround && this.totalItemCount > 0;
        maxYPosition = this.totalItemCount * itemHeight;
        invalidateRect();
    }

    /**
     * Sets the left offset of parent
     * @param leftOffset (specifies the offset from left)
     */
    public void setLeftOffset(int leftOffset) {
        // Overrides the value from setItemHeight until that runs again; contentLeft is not
        // recomputed here.
        this .leftOffset = leftOffset;
    }

    /**
     * Sets the extra height of parent
     * @param extraHeight (vertical offset applied to the bubbles)
     */
    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    /**
     * Sets the delimitor
     * @param delimitor (when true the list does not scroll above the first item)
     */
    public void setDelimitor(boolean delimitor) {
        this.delimitor = delimitor;
    }

    /**
     * Each constructor creates the same paint, rect, gesture detector and scroller before reading
     * dimensions.
     */
    public ControlOverlayList(final Context context) {

        super(context);

        paint = new Paint();
        invalidRect = new Rect();
        gestureDetector = new GestureDetector(getContext(), this);

        scroller = new ScrollRunnable(this);

        initDimensions();
    }

    public ControlOverlayList(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        invalidRect = new Rect();
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new ScrollRunnable(this);

        initDimensions();
    }

    public ControlOverlayList(final Context context, final AttributeSet attrs,final int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        invalidRect = new Rect();
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new ScrollRunnable(this);

        initDimensions();
    }

    private void initDimensions() {
        // Without this a ViewGroup skips onDraw, so no bubbles would be drawn.
        setWillNotDraw(false);

        // Set padding information
        leftOffset = getResources().getDimensionPixelSize(R.dimen.control_overlay_left_to_mid);
        minBubbleSize = getResources().getDimensionPixelSize(R.dimen.control_overlay_min_bubble_size);
        // Here contentLeft uses leftOffset without the itemHeight terms that setItemHeight adds.
        contentLeft = leftOffset + getResources().getDimensionPixelSize(R.dimen.control_overlay_mid_to_left);
    }

    /**
     * Runs on touch release and through performSnap. If the offset lies between rows, it starts a
     * scroll based on the remainder: with itemHeight 80, an offset of 130 leaves 50, which is more
     * than half, so startScroll(-30); an offset of 100 leaves 20, so startScroll(20). Once
     * aligned, it settles any wrap-around state and reports the focused item.
     */
    private void snapToFocus() {
        // Any running scroll is stopped before a new one can start.
        scroller.cancelScroll();
        final int snap = nextYPosition % itemHeight;
        if (snap > 0) {
            if( snap > itemHeight /2) {
                scroller.startScroll(snap-itemHeight);
            }
            else {
                scroller.startScroll(snap);
            }
        }
        else {
            // Re-enables taps that were suppressed when a touch interrupted a scroll.
            singleTapEnabled = true;
            if (focusChangedListener != null) {
                // Centre of the focus row, e.g. 200 for focusIndex 2 and itemHeight 80; target and
                // focus measure how far targetPixel and focusPixel lie from it.
                final int l_focusPixel = getBubbleRectHeight() * getFocusIndex() + getBubbleRectHeight() / 2;
                final int target = l_focusPixel - targetPixel;
                final int focus = focusPixel - l_focusPixel;
                // Both pixels are still off the centre: the smaller of focus and target decides
                // whether to scroll by -focus or by target, continuing the wrap animation.
                if (target != 0 && focus != 0) {
                    if (focusChangedListener != null) {
                        focusChangedListener.initDimensions();
                    }
                    int scroll = 0;
                    if (focus < target) {
                        scroll = -focus;
                    } else {
                        scroll = target;
                    }
                    scroller.cancelScroll();
                    scroller.startScroll(scroll);
                } else if (focus != 0 && target == 0) {
                    final int targetTmp = targetPixel;
                    targetPixel = focusPixel;
                    focusPixel = targetTmp;
                    setSelection(getTotalItemCount());
                    targetPixel = 0;
                    layoutPending = true;
                    wrapToEnd = false;
                    wrapToStart = false;
                    if (overlayDataProvider != null) {
                        overlayDataProvider.snapToFocus();
                    }
                    placeBanner();
                }
            else if (focus == 0 && targetPixel != 0) {
                placeBanner();
            }

                // Lets the next scroll step report overlay visibility or start a wrap without a
                // new touch.
                if (nextYPosition <= 0 || nextYPosition >= maxYPosition)
                    atEdge = true;

                focusChangedListener.onItemFocused(selectedPosition);
            }
        }
    }

    /**
     * Returns the banner to the focus row, restores fully opaque white primary text and ends
     * secondary drawing; bannerContainer must already have been found in onAttachedToWindow.
     */
    private void placeBanner() {
        final int top = focusIndex * itemHeight;
        bannerContainer.layout(contentLeft, top, contentLeft + bannerContainer.getMeasuredWidth(), top + bannerContainer.getMeasuredHeight());
        views.primaryText.setTextColor(Color.argb(255, 255, 255, 255));
        secondaryDrawing = false;
    }

    /**
     * Static entry point that lets package code run snapToFocus on a given list.
     */
    static void performSnap(ControlOverlayList list) {
        list.snapToFocus();
    }

    /**
     * Repaints only the bubble column sized in onMeasure, not the children.
     */
    final void invalidateRect() {
        invalidate(invalidRect);
    }

    /**
     * Moves straight to an item with no animation: position 4 with itemHeight 80 sets the offset
     * to 320, then rebinds the views and reports focus.
     */
    private void setSelection(int position) {
        selectedPosition = position;
        nextYPosition = selectedPosition * itemHeight;
        invalidateRect();
        if (focusChangedListener != null) {
            focusChangedListener.bindItem(views, selectedPosition);
            focusChangedListener.onItemFocused(selectedPosition);
        }
    }

    /**
     * Applies one scroll step in pixels; the offset grows with positive deltas. At either end, the
     * listener is told about mute and, on the step right after atEdge is set, overlay visibility,
     * and a wrap may start. While wrapping, the delta moves focusPixel, targetPixel and the banner
     * rather than the offset. Otherwise the delta is added, the result is clamped to 0 or
     * itemHeight below and maxYPosition above, and the selection is rebound when the row changes.
     */
    public final void scrollByDelta(final int delta) {
        // At the first item the listener is told to mute on every step.
        if (nextYPosition == 0) {
            if(focusChangedListener != null) focusChangedListener.onMuteToggled(true);
            if (atEdge) {
                if (focusChangedListener != null && !wrapToStart && delta < 0) {
                    focusChangedListener.onOverlayVisibility(true);
                    // Anchor one and a half rows above the top: -160 + 40 = -120 for itemHeight
                    // 80.
                    targetPixel = -2 * itemHeight + itemHeight / 2;
                }

                if(delta < 0 && wrapAround) {
                    wrapToStart = true;
                }
            }
        }
        else if (nextYPosition == maxYPosition) {
            if (focusChangedListener != null) focusChangedListener.onMuteToggled(false);
            if( atEdge) {
                if (focusChangedListener != null && !wrapToEnd && delta > 0) {
                    focusChangedListener.onOverlayVisibility(false);
                    // Anchor below the focus row: focusIndex 2 and itemHeight 80 give 6 * 80 + 40
                    // = 520.
                    targetPixel = (2* getFocusIndex() + 2) * itemHeight + itemHeight / 2;
                }

                if(delta > 0 && wrapAround) {
                    wrapToEnd = true;
                }
            }
        } else {
            if(focusChangedListener != null) focusChangedListener.onMuteToggled(false);
        }

        if(wrapAround) {
            if(wrapToStart) {
                if(overlayDataProvider != null) overlayDataProvider.isFaded(delta);
                // Centre of the focus row, where focusPixel rests when no wrap is shown.
                final int l_focusPixel = getBubbleRectHeight() * getFocusIndex() + getBubbleRectHeight() / 2;
                int scroll = 0;
                if(delta < 0) {
                    // Negative distance focusPixel still has to travel to the lower anchor; a
                    // larger pull is clamped to it and ends with a banner re-layout.
                    final int target = focusPixel - ((2* getFocusIndex() + 2) * getBubbleRectHeight() + getBubbleRectHeight() / 2);
                    if(delta < target) {
                        scroll = target;
                        layoutPending = true;
                    }
                    else {
                        scroll = delta;
                    }
                     // No movement is left, so the pull is complete: the selection jumps to the
                     // last index and the two pixels swap roles.
                     if(scroll == 0) {
                         layoutPending = true;
                         setSecondaryDrawing(false);
                         wrapToStart = false;
                         setSelection(getTotalItemCount());
                         final int targetTmp = focusPixel;
                         focusPixel = targetPixel ;
                         targetPixel = targetTmp;
                     }

                    if(scroll != 0) {
                        setSecondaryDrawing(true);
                        // Subtracting a negative scroll moves both pixels and the banner down:
                        // focusPixel 200, targetPixel -120 and delta -50 become 250 and -70.
                        focusPixel -= scroll;
                        targetPixel -= scroll;
                        bannerContainer.offsetTopAndBottom(-scroll);
                        if(focusChangedListener != null) focusChangedListener.onMuteToggled(false);
                    }
                }
                else {
                    // Distance focusPixel still lies below the row centre; pushing back further is
                    // clamped to it, which ends the wrap and rebinds the item if the direction had
                    // been reversed.
                    final int focus = focusPixel - l_focusPixel;
                    if( delta > focus) {
                        scroll = focus;
                        if(this .reversing && focusChangedListener != null) focusChangedListener.bindItem(views, selectedPosition);
                        this .reversing = false;
                        wrapToStart = false;
                        layoutPending = true;
                    }
                    else {
                        scroll = delta;
                        if(scroll == 0 && this.reversing) {
                            if(focusChangedListener != null) focusChangedListener.bindItem(views, selectedPosition);
                            this.reversing = false;
                        }
                    }
                    // Movement applies only while focusPixel is still below the row centre.
                    if( scroll != 0 && focusPixel > l_focusPixel) {
                        setSecondaryDrawing(true);
                        focusPixel -= scroll;
                        targetPixel -= scroll;
                        bannerContainer.offsetTopAndBottom(-scroll);
                        if(focusChangedListener != null) focusChangedListener.onMuteToggled(false);
                    }
                }
            }
            else if(wrapToEnd) {
                if(overlayDataProvider != null) overlayDataProvider.isFaded(delta);
                // This branch moves nothing itself. When a forward step finds targetPixel below
                // the centre, it resets the selection to 0 and becomes a reversed wrapToStart with
                // the pixels swapped, so later steps go through the branch above.
                final int l_Height = getBubbleRectHeight();
                final int l_focusPixel = l_Height * getFocusIndex() + l_Height / 2;
                int scroll = 0;
                if (delta >= 0) {
                    // Distance from the anchor back to the row centre; a larger delta is clamped
                    // to it.
                    final int focus = targetPixel - l_focusPixel;
                    if( delta > focus) {
                        scroll = focus;
                        wrapToEnd = false;
                    }
                    else {
                        scroll = delta;
                    }
                    if( scroll != 0 && targetPixel > l_focusPixel) {
                        selectedPosition = 0;
                        this .reversing = true;
                        layoutPending = false;
                        wrapToStart = true;
                        wrapToEnd = false;
                        final int targetTmp = focusPixel;
                        focusPixel = targetPixel ;
                        targetPixel = targetTmp;
                    }
                }
            }
            // During wrap-around, a step that sets layoutPending only re-places the banner and
            // leaves the offset unchanged.
            if(layoutPending) {
                placeBanner();
                return;
            }
        }
        // Any step that gets this far clears the edge state, so a wrap can start only on the first
        // step after atEdge is set.
        if(atEdge) atEdge = false;

        // While a wrap is shown, the offset stays pinned to the end being pulled.
        if(this.wrapToStart && wrapAround) {
            nextYPosition = 0;
        }
        else if(this.wrapToEnd && wrapAround) {
            nextYPosition = maxYPosition;
        }
        else
        nextYPosition += delta;

        // Without delimitor, only negative offsets are raised to 0; with it, anything under one
        // row becomes itemHeight, so scrolling never selects index 0.
        if (nextYPosition < itemHeight) {
            if(!delimitor) {
                if(nextYPosition < 0) nextYPosition = 0;
            } else {
                nextYPosition = itemHeight;
            }
        } else if (nextYPosition > maxYPosition) {
            nextYPosition = maxYPosition;
        }

        // Row under the offset, rounded down: an offset of 250 with itemHeight 80 selects 3.
        final int newPosition = nextYPosition / itemHeight;
        // Skipped while reversing, because the wrap has already set selectedPosition to 0.
        if ((this.selectedPosition != newPosition) && !this.reversing) {
            this.selectedPosition = newPosition;
            if(focusChangedListener != null) focusChangedListener.bindItem(views,this.selectedPosition);
        }
    }

    /**
     * Gets bubble rect height.
     *
     * @return the bubble rect height
     */
    public int getBubbleRectHeight() {
        return itemHeight;
    }

    /**
     * Gets child height.
     *
     * @return the child height
     */
    public int getChildHeight() {
        return itemHeight;
    }

    /**
     * Gets data provider.
     *
     * @return the data provider
     */
    public OverlayDataProvider getDataProvider() {
        return this.dataProvider;
    }

    /**
     * Gets focus index.
     *
     * @return the focus index
     */
    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Gets left offset.
     *
     * @return the left offset
     */
    public int getLeftOffset() {
        return leftOffset;
    }

    /**
     * Gets next y position.
     *
     * @return the next y position
     */
    protected int getNextYPosition() {
        return nextYPosition;
    }

    /**
     * Gets no of items on screen.
     *
     * @return the no of items on screen
     */
    public int getNoOfItemsOnScreen() {
        return noOfItemsOnScreen;
    }

    /**
     * Gets selected position.
     *
     * @return the selected position
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Gets total item count.
     *
     * @return the total item count
     */
    public int getTotalItemCount() {
        // Returns the last index, not the count.
        return totalItemCount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Retrieve the text views which should be modified
        bannerContainer = findViewById(R.id.banner_container);
        // The layout must contain banner_container and arrow children. placeBanner, onMeasure and
        // onLayout use them without checks, and one holder is passed to every bindItem call.
        views = new ItemViewHolder(bannerContainer.findViewById(R.id.text),
                findViewById(R.id.subtitle),
                findViewById(R.id.thumbnail),
                findViewById(R.id.playlist_overlay_description1),
                findViewById(R.id.playlist_overlay_description2),
                findViewById(R.id.value_description));
        arrowView = (ImageView) findViewById(R.id.arrow);
        // Binds and reports the current selection, which may already have been restored from saved
        // state.
        if (focusChangedListener != null) {
            focusChangedListener.bindItem(views, selectedPosition);
            focusChangedListener.onItemFocused(selectedPosition);
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Called for every touch down, even while disabled, because onTouchEvent always feeds the
        // detector.
        if (focusChangedListener != null) {
            focusChangedListener.initDimensions();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half a row: the largest bubble radius and the vertical centre of a row.
        final int rectHeight = itemHeight / 2;
        paint.setColor(AppUtils.getColor(getResources(), R.color.control_overlay_volume_title_color_fade));
        paint.setAntiAlias(true);

        // Index and pixel offset of the first item
        int firstItem = nextYPosition / itemHeight;
        // firstItem is the row at the top of the offset and yOffset the leftover part of a row: an
        // offset of 100 with itemHeight 80 gives row 1 and 20 px.
        final int yOffset = nextYPosition - (firstItem * itemHeight);
        // Bubbles from the first drawn item to the end, plus the rows above the focus row, capped
        // at one more than fit on screen and, further down, at the item count.
        int lastItem = (totalItemCount - firstItem) + focusIndex + 1;
        if (lastItem > (noOfItemsOnScreen + 1)) {
            lastItem = noOfItemsOnScreen + 1;
        }

        // At most focusIndex items are drawn above the focus row, so the first bubble is that many
        // rows up.
        firstItem = firstItem > focusIndex ? focusIndex : firstItem;
        final int l_BubbleIndex = (focusIndex - firstItem);

        // Centre of the first bubble: with focusIndex 2, firstItem 1, yOffset 20 and itemHeight
        // 80, it is 80 - 20 + 40 = 100.
        int offsetY = l_BubbleIndex * itemHeight - yOffset + rectHeight;

        // Centre of the focus row, where bubbles are largest.
        int l_fromNext = getFocusIndex() * itemHeight +  rectHeight;
        paint.setAlpha(255);
        if(overlayDataProvider != null) overlayDataProvider.setPrimaryOpacity(255);
        if(wrapAround) {
            int fade = 255;
            if(wrapToStart) {
                // The fade falls from 255 at the focus centre toward 0 at the lower anchor:
                // focusPixel 250 between 200 and 520 gives 255 - 50 * 255 / 320 = 216.
                final int l_toDown = (2* getFocusIndex() + 2) * itemHeight + itemHeight / 2;

                fade = ( fade -  (((focusPixel - l_fromNext) * fade) / (l_toDown - l_fromNext)));
                // The main column then follows the moving focusPixel instead of the scroll offset.
                offsetY = l_fromNext = focusPixel;
                // The text fades in or out depending on whether the banner is above the moving
                // pixel.
                if(bannerContainer.getTop() < l_fromNext)
                    views.primaryText.setTextColor(Color.argb(fade, 255, 255, 255));
                else
                    views.primaryText.setTextColor(Color.argb(255 - fade, 255, 255, 255));
                if(overlayDataProvider != null) overlayDataProvider.setPrimaryOpacity( fade );
            }
            paint.setAlpha(fade);
        }
        // The radius grows linearly from minBubbleSize at this distance to half a row at distance
        // zero: itemHeight 80 and minBubbleSize 10 give a region of 200, and a bubble 80 px away
        // gets 10 + 120 * 30 / 200 = 28.
        final int fadeRegion = rectHeight + 2 * itemHeight;
        // totalItemCount is the last index, so this caps the loop at the item count.
        if (lastItem > totalItemCount) {
            lastItem = totalItemCount + 1;
        }

        int diff;
        boolean isNextItem;
        // Start drawing the balloons for scrollbar
        for (int position = 0; position < lastItem; position++) {

            int radius = minBubbleSize;
            if ((offsetY) < l_fromNext) {
                diff = l_fromNext - (offsetY);
                isNextItem = true;
            } else {
                diff = (offsetY) - l_fromNext;
                isNextItem = false;
            }

            if (diff <= fadeRegion) {
                radius = radius + ((fadeRegion - diff) * (rectHeight - minBubbleSize) / fadeRegion);
            }

            // The first bubble is outlined only near the start of the list and only when there is
            // no fade controller.
            if (selectedPosition < focusIndex + 1 && position == 0 && overlayDataProvider == null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0f);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
            }

            // Bubbles above the focus centre shift up by extraHeight and the rest shift down; a
            // one-item list draws nothing.
            if (isNextItem) {
                if(totalItemCount > 0) {
                canvas.drawCircle(leftOffset, (offsetY) - extraHeight, radius,
                        paint);
                }
            } else {
                // With a fade controller, the bubble exactly at the focus centre is left out
                // unless highlightSelected is set.
                if((overlayDataProvider == null || (offsetY) != l_fromNext || highlightSelected) && totalItemCount > 0)
                    if(totalItemCount > 0)
                        canvas.drawCircle(leftOffset, (offsetY) + extraHeight,
                                radius, paint);
            }
            offsetY += itemHeight;
        }

        // The secondary column fades with targetPixel: at or below zero it is invisible, and
        // targetPixel 100 with a focus centre of 200 gives 127.
        if(secondaryDrawing) {
            final int l_focusPixel = focusIndex * itemHeight + rectHeight;
            int fade = ((targetPixel < 0 ? 0 : targetPixel) * 255) / l_focusPixel;
            if(overlayDataProvider != null) overlayDataProvider.setSecondaryOpacity(fade);
            if( bannerContainer.getTop() <= l_focusPixel)
                views.primaryText.setTextColor(Color.argb(fade, 255, 255, 255));
            else
                views.primaryText.setTextColor(Color.argb(255 - fade, 255, 255, 255));

            paint.setAlpha(fade);

            // The secondary bubbles are drawn upwards from the target pixel
            offsetY = targetPixel;
            final int fadeRegion2 = rectHeight + 2 * itemHeight;
            int position = 0;
            // Draws upward one row at a time until it passes the top edge or has drawn as many
            // bubbles as there are items.
            while ((offsetY > 0) && position <= totalItemCount ) {
                int radius = minBubbleSize;
                // Only the first bubble sits at targetPixel; every later one is above it and
                // shifts up by extraHeight.
                if ((offsetY) < targetPixel) {
                    diff = targetPixel - (offsetY);
                    isNextItem = true;
                } else {
                    diff = (offsetY) - targetPixel;
                    isNextItem = false;
                }

                if (diff <= fadeRegion2) {
                    radius = radius
                            + ((fadeRegion2 - diff) * (rectHeight - minBubbleSize) / fadeRegion2);
                }
                if (isNextItem) {
                    if(totalItemCount > 0)
                    canvas.drawCircle(leftOffset, (offsetY) - extraHeight, radius,
                            paint);
                } else {
                    if(totalItemCount > 0)
                    if ((overlayDataProvider == null || (offsetY) != targetPixel || highlightSelected))
                        canvas.drawCircle(leftOffset, (offsetY) + extraHeight, radius,
                                paint);
                }

                offsetY -= itemHeight;
                position += 1;
            }
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocX, float velocY) {
        // Only flings more vertical than horizontal reach the scroller, which gets the vertical
        // velocity truncated to int.
        if(!disabled) {
            synchronized (this) {
                if(Math.abs(velocX) < Math.abs(velocY)) {
                    scroller.fling((int) velocY);
                }
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds change or needsLayout is set; the banner goes
        // on the focus row, as in placeBanner.
        if(changed || needsLayout) {
            final int left = l;
            final int lastNextYPosition = focusIndex * itemHeight;
            final int bubbleTop = lastNextYPosition + itemHeight/2;
            bannerContainer.layout(contentLeft, lastNextYPosition, contentLeft + bannerContainer.getMeasuredWidth(), lastNextYPosition + bannerContainer.getMeasuredHeight());

            if( views.secondaryContainer != null) {
                // The secondary container is centred horizontally, with its bottom raised by the
                // margin dimension and its bottom padding.
                final int spaceForChild = getResources().getDimensionPixelSize(R.dimen.control_overlay_value_description_margin_bottom);
                final int childTop = getMeasuredHeight() - views.secondaryContainer.getPaddingBottom() - spaceForChild
                        - views.secondaryContainer.getMeasuredHeight();
                final int childLeft = getMeasuredWidth() / 2 - views.secondaryContainer.getMeasuredWidth() / 2
                        + views.secondaryContainer.getPaddingLeft();
                views.secondaryContainer.layout(childLeft, childTop, childLeft + views.secondaryContainer.getMeasuredWidth(),
                        childTop + views.secondaryContainer.getMeasuredHeight());
            }
            // The arrow is centred vertically on the middle of the focus row.
            arrowView.layout(left, bubbleTop - arrowView.getMeasuredHeight() / 2, left + arrowView.getMeasuredWidth(),
                    bubbleTop + arrowView.getMeasuredHeight() / 2);
        }
        needsLayout = false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode()) {
            // Edit mode keeps the previous row count.
            noOfItemsOnScreen = getMeasuredHeight() / itemHeight;
        }
        // Every measure pass recomputes the end offset and realigns the offset to
        // selectedPosition, dropping any partial scroll.
        maxYPosition = totalItemCount * itemHeight;
        nextYPosition = selectedPosition * itemHeight;
        ViewGroup.LayoutParams lp = bannerContainer.getLayoutParams();
        final int childwidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, bannerContainer.getPaddingLeft() + bannerContainer.getPaddingRight(), lp.width);
        // The banner is measured at exactly its layout-params height.
        final int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        bannerContainer.measure(childwidthMeasureSpec, childheightMeasureSpec);
        if( views.secondaryContainer != null) {
            lp = views.secondaryContainer.getLayoutParams();
            final int childwidthMeasureSpecTV = getChildMeasureSpec(widthMeasureSpec, views.secondaryContainer.getPaddingLeft() + views.secondaryContainer.getPaddingRight(), lp.width);
            final int childheightMeasureSpecTV = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            views.secondaryContainer.measure(childwidthMeasureSpecTV, childheightMeasureSpecTV);
        }

        final int childlWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);

        final int childlHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);

        lp = arrowView.getLayoutParams();
        final int childWidthMeasureSpec2 = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
        final int childHeightMeasureSpec2 = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
        arrowView.measure(childWidthMeasureSpec2, childHeightMeasureSpec2);

        // Set invalidRect Bounds
        invalidRect.left = leftOffset - itemHeight / 2 - 2;
        // The repainted column covers the largest circle, half a row on each side of leftOffset,
        // plus 2 px: leftOffset 150 with itemHeight 80 gives 108 to 192.
        invalidRect.right = leftOffset + itemHeight / 2 + 2;
        invalidRect.top = 0;
        invalidRect.bottom = getMeasuredHeight();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State of another type goes to the superclass untouched.
        if (!(state instanceof ControlOverlayList$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final ControlOverlayList$SavedState savedState = (ControlOverlayList$SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the selection is restored; the offset follows on the next measure pass, which
        // derives it from selectedPosition.
        selectedPosition = savedState.selectedPosition;

        invalidateRect();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final ControlOverlayList$SavedState ss = new ControlOverlayList$SavedState(superState);

        ss.selectedPosition = selectedPosition;

        return ss;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX,
            float distY) {
        if(!disabled) {
            synchronized (this) {
                // Only moves more vertical than horizontal scroll, and distY is used directly as
                // the pixel delta.
                if(Math.abs(distX) < Math.abs(distY)) {
                    scrollByDelta((int) (distY));
                }
            }
            invalidateRect();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        // Nothing is reported for the tap of a touch that stopped a running scroll.
        if(singleTapEnabled) if(focusChangedListener != null) focusChangedListener.onItemSelected(selectedPosition);
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // The detector sees every event, even while disabled; only the down/up handling below
        // checks the flag.
        gestureDetector.onTouchEvent(event);
        if(!disabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    reversing = false;
                    layoutPending = false;
                    // A touch starting at an end lets the next scroll step report overlay
                    // visibility or begin a wrap.
                    if(nextYPosition <= 0 || nextYPosition >= maxYPosition)
                        atEdge = true;
                    // Catching a running scroll cancels it and suppresses the tap that would
                    // follow.
                    if (!scroller.scroller.isFinished()) {
                        singleTapEnabled = false;
                        scroller.cancelScroll();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Snaps only when the scroller is idle.
                    if (scroller.scroller.isFinished()) {
                        snapToFocus();
                    }
            }
        }
        return true;
    }

    /**
     * Sets the focus changed listener which receives callbacks on various events
     *
     * @param focusChangedListener (listener for focus changed)
     */
    public void setFocusChangedListener(
            final OverlayFocusListener focusChangedListener) {
        this.focusChangedListener = focusChangedListener;
    }

    /**
     * Sets the focus index.
     *
     * @param position the position
     */
    public void setFocusIndexPosition(final int position) {
        // position is one-based: 3 gives focusIndex 2 and, with itemHeight 80, focusPixel 200, so
        // itemHeight must be set first.
        this.focusIndex = position - 1;
        focusPixel = (getFocusIndex() * itemHeight  +  itemHeight/2);
    }

    /**
     * Sets the data provider for the items.
     * @param dataProvider
     */
    public void setItems(final OverlayDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setOverlayDataProvider(FadeController overlayDataProvider) {
        this.overlayDataProvider = overlayDataProvider;
    }


    public void setSecondaryDrawing(boolean secondary) {
        this.secondaryDrawing = secondary;
    }

    /**
     * Sets the selected position of the item and notifies the listener
     */
    public void setSelectedPosition(int position) {
        // Same as the private setSelection: it moves without animation, rebinds the views and
        // reports focus.
        selectedPosition = position;
        nextYPosition = selectedPosition * itemHeight;
        invalidateRect();
        if(focusChangedListener != null) {
            focusChangedListener.bindItem(views, selectedPosition);
            focusChangedListener.onItemFocused(selectedPosition);
        }

    }

    /**
     * determines if we want to display wraparound effect on the scrollbar
     * @param wrap true means we will be showing the scrollbar with wraparound , otherwise false will be send
     */
     public void setWrapAroundRequired(boolean wrap) {
        // Unlike setTotalItemCount, this does not check the item count.
        wrapAround = wrap;
    }
}
