/*
 * Draws a thumb label ringed by a progress wheel over the focused row of a control overlay list,
 * with a second thumb and wheel pair that stands in during wrap-around scrolling. onMeasure sizes
 * both pairs and reports extra height to the base list, and onLayout centres the primary pair on
 * the focus row. The base list's isFaded calls drive setData, which slides all four views by the
 * scroll distance and swaps the primary and secondary roles once one pair reaches its target row.
 * Binding, focus and selection callbacks fill text from the data provider and forward events to an
 * optional PanelController.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayFocusListener;
import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;
import com.ixdario.philipstvapp.widgets.ProgressWheel;

public class ChannelOverlay extends ControlOverlayList implements FadeController, OverlayFocusListener {
    /**
     * Tag handed to Checks.check when bindItem validates its holder.
     */
    private static final String logTag = ChannelOverlay.class.toString();

    /**
     * The pair at the focus row; the primary and secondary references trade places in setData and
     * snapToFocus, so either XML view can be primary.
     */
    private TextView primaryThumb;
    private ProgressWheel primaryProgressWheel;
    TextView secondaryThumb;
    private ProgressWheel secondaryProgressWheel;

    private TextView detailText;
    private ImageView detailLogo;
    PanelController updateSelection;

    /**
     * When true, onMeasure and onLayout do only the superclass work and the thumbs keep their
     * previous size and position.
     */
    boolean skipLayout = false;

    public ChannelOverlay(Context context) {
        super(context);
        placeBanner();
    }

    public ChannelOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeBanner();
    }

    public ChannelOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeBanner();
    }

    private void placeBanner() {
        // Registers this view as the overlay's data provider and turns on wrap-around so the base
        // list reports wrapToStart and wrapToEnd.
        setOverlayDataProvider(this);
        setWrapAroundRequired(true);
    }

    /**
     * Shifts the thumbs by the scroll offset from isFaded, clamped so a thumb stops exactly on its
     * target row; the target is computed like in onLayout, as row top plus half a row minus half
     * the thumb height.
     */
    private void setData(int offset) {
        if (wrapToStart) {
            final int channelHeight = getBubbleRectHeight();
            if (offset < 0) {
                // The target is row focusIndex*2+2, the same parked-below position that
                // onOverlayVisibility uses when hiding.
                final int fadedIconTop = channelHeight * (getFocusIndex() * 2 + 2);
                final int iconOffset = channelHeight / 2;
                int top = fadedIconTop + iconOffset - primaryThumb.getMeasuredHeight() / 2;
                // The primary sits above its target here, so margin is negative; for example a top
                // of 320 and a target of 820 give -500.
                int margin = primaryThumb.getTop() - top;
                // Moving further than the remaining distance, such as offset -600 against margin
                // -500, is clamped to -500 so the thumb lands on the target; once margin is
                // already 0, the roles swap and no shift happens.
                if (offset < margin) {
                    // swap the primary and secondary item
                    if (margin == 0) {
                        TextView tmpIconView = primaryThumb;
                        primaryThumb = secondaryThumb;
                        secondaryThumb = tmpIconView;
                        // The retired pair gets zero-size bounds at the origin so it covers no
                        // area until it is laid out again.
                        secondaryThumb.layout(0, 0, 0, 0);

                        ProgressWheel tmpProgressWheel = primaryProgressWheel;
                        primaryProgressWheel = secondaryProgressWheel;
                        secondaryProgressWheel = tmpProgressWheel;
                        secondaryProgressWheel.layout(0, 0, 0, 0);
                    }
                    offset = margin;
                }
                // Views move by -offset, so a negative offset moves them down; all four move
                // together to keep each wheel around its thumb.
                if (offset != 0) {
                    primaryThumb.offsetTopAndBottom(-offset);
                    primaryProgressWheel.offsetTopAndBottom(-offset);
                    secondaryThumb.offsetTopAndBottom(-offset);
                    secondaryProgressWheel.offsetTopAndBottom(-offset);
                }

            } else {
                final int fadedIconTop = channelHeight * getFocusIndex();
                final int iconOffset = channelHeight / 2;
                int top = fadedIconTop + iconOffset - primaryThumb.getMeasuredHeight() / 2;
                int margin = primaryThumb.getTop() - top;
                // Takes the smaller of margin and offset; for example, primary top 420 against
                // target 320 gives margin 100, and an offset of 150 is cut to 100.
                offset = margin <= offset ? margin : offset;
                if (offset != 0 && primaryThumb.getTop() > top) {
                    primaryThumb.offsetTopAndBottom(-offset);
                    primaryProgressWheel.offsetTopAndBottom(-offset);
                    secondaryThumb.offsetTopAndBottom(-offset);
                    secondaryProgressWheel.offsetTopAndBottom(-offset);
                }
            }
        } else if (wrapToEnd) {
            final int channelHeight = getBubbleRectHeight();
            if (offset >= 0) {
                final int fadedIconTop = channelHeight * getFocusIndex();
                final int iconOffset = channelHeight / 2;
                int top = fadedIconTop + iconOffset - secondaryThumb.getMeasuredHeight() / 2;
                int margin = secondaryThumb.getTop() - top;
                // This branch only swaps roles and resets the new primary's text; it moves no
                // view.
                offset = margin <= offset ? margin : offset;
                if (offset != 0 && secondaryThumb.getTop() > top) {
                    // swap the primary and secondary item
                    TextView tmpIconView = primaryThumb;
                    primaryThumb = secondaryThumb;
                    secondaryThumb = tmpIconView;
                    primaryThumb.setText("0");

                    ProgressWheel tmpProgressWheel = primaryProgressWheel;
                    primaryProgressWheel = secondaryProgressWheel;
                    secondaryProgressWheel = tmpProgressWheel;
                }
            }
        }
    }

    @Override
    public final void initDimensions() {
        // Null checks cover calls made before onAttachedToWindow has looked up the views.
        if (primaryProgressWheel != null) {
            primaryProgressWheel.stopSpinning();
        }
        if (secondaryProgressWheel != null) {
            secondaryProgressWheel.stopSpinning();
        }
        if (updateSelection != null) {
            updateSelection.show();
        }
    }

    @Override
    public final void onItemFocused(int focusIndex) {
        if (updateSelection != null) {
            updateSelection.hideDelayed(focusIndex);
        }
        if (primaryProgressWheel != null) {
            // Only the primary wheel spins; the secondary is the pair being parked or brought in.
            primaryProgressWheel.startSpinning();
        }
    }

    @Override
    public final void bindItem(ItemViewHolder itemView, int index) {
        // Fails the check if the holder's primary text view is not a TextView.
        Checks.check(logTag, (itemView.primaryText instanceof TextView));

        if (getDataProvider() != null) {
            itemView.primaryText.setText(getDataProvider().getSummary(OverlayType.TRACK, index));
            itemView.secondaryText.setText(getDataProvider().getDetail(OverlayType.TRACK, index));
            // The thumb is shared by all items, so it shows the hint of whichever index was bound
            // last.
            primaryThumb.setText(getDataProvider().getHint(OverlayType.TRACK, index));
        }

        if (updateSelection != null) {
            updateSelection.showDelayed(index);
        }
    }

    @Override
    public final void onOverlayVisibility(boolean isShown) {
        // lay out the secondary thumb and its progress wheel
        final int width = secondaryThumb.getMeasuredWidth();
        final int height = secondaryThumb.getMeasuredHeight();

        final int channelHeight = getBubbleRectHeight();
        final int left = getLeftOffset() - width / 2;
        int top = 0;

        if (isShown) {
            final int idx = -2;
            // Row -2 lies above the view; with channelHeight 100 and a thumb height of 60, top is
            // -200+50-30 = -180.
            top = channelHeight * idx + channelHeight / 2 - height / 2;
            // Runs ChannelCountRunnable on the UI thread after the current message is handled.
            post(new ChannelCountRunnable(this));
        } else {
            final int fadedIconTop = channelHeight * (getFocusIndex() * 2 + 2);
            final int iconOffset = channelHeight / 2;
            // Uses primaryThumb's height, which equals the secondary's because onMeasure gives
            // both the same specs; for example focus 3 and row height 100 give row 8 and top 820.
            top = fadedIconTop + iconOffset - primaryThumb.getMeasuredHeight() / 2;
        }

        secondaryThumb.layout(left, top, left + width, top + height);

        final int progressBarSize = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
        // The wheel extends one bar width past the thumb on each side, which matches the
        // layout-param size the wheel was measured with.
        secondaryProgressWheel.layout(secondaryThumb.getLeft() - progressBarSize, secondaryThumb.getTop() - progressBarSize,
                secondaryThumb.getRight() + progressBarSize, secondaryThumb.getBottom() + progressBarSize);
    }

    @Override
    public final void snapToFocus() {
        // first swap the thumbs and progress wheels
        TextView tmp = primaryThumb;
        // The incoming secondary pair becomes the focused primary, and the old primary is retired.
        primaryThumb = secondaryThumb;
        secondaryThumb = tmp;

        ProgressWheel tmpProgressWheel = primaryProgressWheel;
        primaryProgressWheel = secondaryProgressWheel;
        secondaryProgressWheel = tmpProgressWheel;

        // collapse the secondary thumb and progress wheel
        secondaryThumb.layout(0, 0, 0, 0);
        secondaryProgressWheel.layout(0, 0, 0, 0);
    }

    @Override
    public final void onItemSelected(int position) {
        if (updateSelection != null) {
            updateSelection.setPosition(position);
        }
    }

    @Override
    public final void onMuteToggled(boolean isMuted) {
    }

    @Override
    public final boolean isFaded(int distanceToFocus) {
        // primaryThumb is null before attach and after detach, so scroll callbacks outside that
        // window move nothing; the method reports true in every case.
        if (primaryThumb != null) {
            setData(distanceToFocus);
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // The views are looked up before super.onAttachedToWindow so they exist when the base list
        // starts calling back into this view.
        primaryThumb = ((TextView) findViewById(R.id.thumb1));
        primaryProgressWheel = ((ProgressWheel) findViewById(R.id.progresswheel1));

        secondaryThumb = ((TextView) findViewById(R.id.thumb2));
        secondaryProgressWheel = ((ProgressWheel) findViewById(R.id.progresswheel2));

        detailText = (TextView) findViewById(R.id.detail);
        detailLogo = (ImageView) findViewById(R.id.detail_logo);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new ChannelClickListener(this));

        setFocusChangedListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching the focus listener and clearing primaryThumb stops later focus and fade
        // callbacks from reaching views.
        setFocusChangedListener(null);
        primaryThumb = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (skipLayout) {
            return;
        }
        final int width = primaryThumb.getMeasuredWidth();
        final int height = primaryThumb.getMeasuredHeight();

        final int pl = primaryThumb.getPaddingLeft();
        // determine the layout of the primary thumb
        final int channelHeight = getBubbleRectHeight();
        final int fadedIconTop = channelHeight * getFocusIndex();
        final int iconOffset = channelHeight / 2;
        // Centres the thumb in the focus row; with channelHeight 100, focus 3 and height 60, top =
        // 300 + 50 - 30 = 320, and left is centred on getLeftOffset().
        int top = fadedIconTop + iconOffset - height / 2;
        int left = getLeftOffset() - width / 2;
        primaryThumb.layout(left, top, left + width, top + height);

        final int progressBarSize = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
        primaryProgressWheel.layout(primaryThumb.getLeft() - progressBarSize, primaryThumb.getTop() - progressBarSize,
                primaryThumb.getRight() + progressBarSize, primaryThumb.getBottom() + progressBarSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (skipLayout) {
            return;
        }
        //  the border area for every item is the border width of the progress wheel
        final int progressBarWidth = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width) * 2;
        ViewGroup.LayoutParams lp = primaryThumb.getLayoutParams();
        // The text is measured smaller than its layout params by the wheel border, so a width of
        // 80 leaves 72 for the text while the wheels below get the full 80.
        final int textWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, lp.width - progressBarWidth);
        final int textHeight = ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, lp.height - progressBarWidth);
        primaryThumb.measure(textWidth, textHeight);
        secondaryThumb.measure(textWidth, textHeight);

        final int progressWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
        final int progressHeight = ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
        primaryProgressWheel.measure(progressWidth, progressHeight);
        secondaryProgressWheel.measure(progressWidth, progressHeight);

        // calculate the overshoot, this is based on the measured height of the icon view and the bubble
        int overshoot = primaryThumb.getMeasuredHeight() - getBubbleRectHeight();
        // With thumb height 72, bubble height 60 and progressBarWidth 8: (72-60)/2 + 8/2 = 10.
        overshoot = overshoot / 2 + progressBarWidth / 2;

        // set it
        setExtraHeight(overshoot);
    }

    /**
     * Any PanelController set here receives show and hide calls on focus and binding, and each
     * selected position.
     */
    public void setIUpdateSelection(PanelController update) {
        updateSelection = update;
    }

    @Override
    public void setPrimaryOpacity(int opacity) {
        // first the progress wheel
        primaryProgressWheel.setTransparency(opacity);
        // then the icon view
        primaryThumb.setTextColor(Color.argb(opacity, 255, 255, 255));
    }

    @Override
    public void setSecondaryOpacity(int opacity) {
        // first the progress wheel
        secondaryProgressWheel.setTransparency(opacity);
        // then the icon view
        secondaryThumb.setTextColor(Color.argb(opacity, 255, 255, 255));
    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);

        // A negative position leaves the detail text and logo as they were.
        if (position >= 0) {
            if (detailText != null && getDataProvider() != null) {
                detailText.setText(getDataProvider().getSummary(OverlayType.TRACK, position));
            }

            if (detailLogo != null && getDataProvider() != null) {
                Bitmap logo = getDataProvider().getIcon(OverlayType.TRACK, position);
                // Without an icon the logo is set to GONE so it takes no layout space.
                if (logo == null) {
                    detailLogo.setVisibility(View.GONE);
                } else {
                    detailLogo.setImageBitmap(logo);
                    detailLogo.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
