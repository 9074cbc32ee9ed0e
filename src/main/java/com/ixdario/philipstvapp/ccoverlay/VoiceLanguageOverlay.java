/*
 * List overlay for choosing the voice search language. It binds rows from the data provider and
 * shows the focused item in a floating thumb, a TextView hint ringed by a ProgressWheel. Two
 * thumb/wheel pairs, primary and secondary, swap roles as focus moves, so one pair can be moved
 * while the other is parked in a zero-size rectangle. Measurement, layout, onOverlayVisibility and
 * isFaded position these pairs from the bubble height and focus index. Selection updates a detail
 * text and logo, and focus and selection events go to an optional PanelController.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;
import com.ixdario.philipstvapp.widgets.ProgressWheel;

public class VoiceLanguageOverlay extends ControlOverlayList
        implements OverlayFocusListener, FadeController {

    private static final String TAG = VoiceLanguageOverlay.class.toString();
    private TextView detailText;
    private ImageView detailLogo;
    /**
     * Optional panel told about show, delayed hide, bind and position events; null disables all
     * forwarding.
     */
    PanelController selectionUpdater;

    /**
     * Thumb pair that onLayout centres on the focused row; looked up on attach, and primaryThumb
     * is cleared on detach.
     */
    private TextView primaryThumb;
    private ProgressWheel primaryWheel;
    /**
     * Second thumb pair; snapToFocus and isFaded swap it with the primary pair, and when swapped
     * out it is laid out at zero size.
     */
    TextView secondaryThumb;
    private ProgressWheel secondaryWheel;

    public VoiceLanguageOverlay(Context context) {
        super(context);
        placeBanner();
    }

    public VoiceLanguageOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeBanner();
    }

    public VoiceLanguageOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeBanner();
    }

    /**
     * Registers this overlay as its own provider with wrap-around off; onAttachedToWindow sets
     * wrap-around off again.
     */
    private void placeBanner() {
        setOverlayDataProvider(this);
        setWrapAroundRequired(false);
    }

    /**
     * Stops both spinners before showing the panel; each wheel is null until onAttachedToWindow
     * looks it up, hence the checks.
     */
    @Override
    public void initDimensions() {
        if (primaryWheel != null) {
            primaryWheel.stopSpinning();
        }
        if (secondaryWheel != null) {
            secondaryWheel.stopSpinning();
        }
        if (selectionUpdater != null) {
            selectionUpdater.show();
        }
    }

    /**
     * A focus change hides the panel after a delay and starts the primary wheel spinning;
     * initDimensions stops it again.
     */
    @Override
    public void onItemFocused(int position) {
        if (selectionUpdater != null) {
            selectionUpdater.hideDelayed(position);
        }
        if (primaryWheel != null) {
            primaryWheel.startSpinning();
        }
    }

    /**
     * Places the secondary thumb and its wheel either above the list or below the focused row.
     * Measured sizes are used, so a measure pass and an attached view, with secondaryThumb set,
     * are required.
     */
    @Override
    public void onOverlayVisibility(boolean isVisible) {
        int tW = secondaryThumb.getMeasuredWidth();
        int tH = secondaryThumb.getMeasuredHeight();
        int height = getBubbleRectHeight();
        int selectionOffsetX = getLeftOffset();
        int selectionOffsetY;
        int thumbX, thumbY;
        // The thumb is centred horizontally on the list's left offset.
        thumbX = selectionOffsetX - tW / 2;
        if (isVisible) {
            // With a bubble height of 40, the centre is -80 + 20 = -60, which puts the secondary
            // thumb above the list's top edge.
            selectionOffsetY = height * -2 + height / 2 ;
            thumbY = selectionOffsetY - tH / 2;
            // The detail text is refreshed on a later pass of the message queue, using whichever
            // index is focused at that time.
            post(new Runnable() {
                @Override
                public void run() {
                    if (detailText != null && getDataProvider()!=null)
                        detailText.setText(getDataProvider().getSummary(OverlayType.VOICESEARCHLANGUAGE, getFocusIndex()));
                }
            });
        } else {
            // With height 40 and focus index 1, the centre is (1*2+2)*40 + 20 = 180, well below
            // the focused row; here the top is offset by the primary thumb's height.
            selectionOffsetY = (getFocusIndex() * 2 + 2) * height + height / 2 ;
            thumbY = selectionOffsetY - primaryThumb.getMeasuredHeight() / 2;
        }
        secondaryThumb.layout(thumbX, thumbY, thumbX + tW, thumbY + tH);
        // The wheel extends one bar width past each side of the thumb so its ring surrounds the
        // text.
        int hYWR = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
        secondaryWheel.layout(secondaryThumb.getLeft() - hYWR, secondaryThumb.getTop() - hYWR,
                secondaryThumb.getRight() + hYWR, secondaryThumb.getBottom() + hYWR);
    }

    /**
     * Writes the summary into the row and the matching hint into the shared primary thumb, so the
     * thumb shows the hint of the most recently bound position. With a provider present,
     * primaryThumb must be set, which holds only while attached.
     */
    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        Checks.check(TAG, holder.primaryText instanceof TextView);
        
        if (getDataProvider()!=null)
        {
        	holder.primaryText.setText(getDataProvider().getSummary(OverlayType.VOICESEARCHLANGUAGE, position));
        	primaryThumb.setText(getDataProvider().getHint(OverlayType.VOICESEARCHLANGUAGE, position));
        }

        // The panel is told about the bind even when there is no provider.
        if (selectionUpdater != null) {
            selectionUpdater.showDelayed(position);
        }
    }

    public void setIUpdateSelection(PanelController iSelection) {
        selectionUpdater = iSelection;
    }

    /**
     * After the base class records the selection, the detail text and logo show the selected
     * item's summary and icon; each is skipped when its view or the provider is missing.
     */
    @Override
    public void setSelectedPosition(int selectedItemPosition) {
        super.setSelectedPosition(selectedItemPosition);
        if (detailText != null) {
            if (getDataProvider()!=null)
            	detailText.setText(getDataProvider().getSummary(OverlayType.VOICESEARCHLANGUAGE, selectedItemPosition));
        }
        if (detailLogo !=null){
            if (getDataProvider()!=null){
                Bitmap image = getDataProvider().getIcon(OverlayType.VOICESEARCHLANGUAGE, selectedItemPosition);
                detailLogo.setImageBitmap(image);
            }
        }
    }
  
    /**
     * Opacity is an alpha from 0 to 255, applied to white text; the wheel gets the same value
     * through setTransparency.
     */
    @Override
    public void setPrimaryOpacity(int opacity) {
        primaryWheel.setTransparency(opacity);
        int color = Color.argb(opacity, 255, 255, 255);
        primaryThumb.setTextColor(color);
    }

    @Override
    public void setSecondaryOpacity(int opacity) {
        secondaryWheel.setTransparency(opacity);
        int color = Color.argb(opacity, 255, 255, 255);
        secondaryThumb.setTextColor(color);
    }

    /**
     * Swaps the roles of the two pairs and collapses the new secondary pair to a zero rectangle at
     * the origin; the next onLayout centres the new primary pair on the focused row.
     */
    @Override
    public void snapToFocus() {
        TextView tt = primaryThumb;
        primaryThumb = secondaryThumb;
        secondaryThumb = tt;
        ProgressWheel tw = primaryWheel;
        primaryWheel = secondaryWheel;
        secondaryWheel = tw;
        
        secondaryThumb.layout(0, 0, 0, 0);
        secondaryWheel.layout(0, 0, 0, 0);
    }

    @Override
    public void onItemSelected(int position) {
        if (selectionUpdater != null) {
            selectionUpdater.setPosition(position);
        }
    }

    @Override
    public void onMuteToggled(boolean muted) {
        // nothing to do here
    }

    /**
     * Despite its name, this moves the thumb pairs by focusOffset, clamped against the focus
     * position, and swaps pairs once a move reaches its target. The result is true on every path.
     */
    @Override
    public boolean isFaded(int focusOffset) {
        int tt;
        int tH;

        // primaryThumb is null before attach and after detach, so nothing moves then.
        if (primaryThumb != null) {
            if (wrapToStart == true) {
                tt = primaryThumb.getTop();
                tH = primaryThumb.getMeasuredHeight();

                int height = getBubbleRectHeight();
                int selectionOffsetY;
                // Negative offsets aim at the point below the focused row used by
                // onOverlayVisibility; other offsets aim at the focused row's centre.
                selectionOffsetY = focusOffset < 0 ? (getFocusIndex() * 2 + 2) * height
                        + height / 2 : getFocusIndex() * height + height / 2;

                int selectionY = selectionOffsetY - tH / 2;
                int topDifference = tt - selectionY;

                // Negative offsets move the pairs down by at most topDifference. With height 40,
                // focus index 0 and a thumb height of 40, the target top is 80, so a top of 50
                // gives -30 and an offset of -50 is cut to -30.
                if (focusOffset < 0) {

                    // fade the top
                    focusOffset = focusOffset < topDifference ? topDifference : focusOffset;
                    // Reaching the target clamps focusOffset to zero, so after this swap nothing
                    // is moved below.
                    if (topDifference == 0) {
                        TextView ttView = primaryThumb;
                        primaryThumb = secondaryThumb;
                        secondaryThumb = ttView;
                        secondaryThumb.layout(0, 0, 0, 0);
                        ProgressWheel twView = primaryWheel;
                        primaryWheel = secondaryWheel;
                        secondaryWheel = twView;
                        secondaryWheel.layout(0, 0, 0, 0);
                    }

                    if (focusOffset != 0) {
                        primaryThumb.offsetTopAndBottom(-focusOffset);
                        primaryWheel.offsetTopAndBottom(-focusOffset);
                        secondaryThumb.offsetTopAndBottom(-focusOffset);
                        secondaryWheel.offsetTopAndBottom(-focusOffset);
                    }

                } else if (focusOffset > 0) {

                    // fade the bottom
                    int bottomDifference = tt - selectionY;
                    // Positive offsets move up by at most the distance above the target: a top of
                    // 25 with target 0 lets an offset of 40 move only 25.
                    focusOffset = focusOffset > bottomDifference ? bottomDifference : focusOffset;
                    // The extra top check stops movement once the thumb is at or above the target.
                    if (focusOffset != 0 && primaryThumb.getTop() > selectionY) {
                        primaryThumb.offsetTopAndBottom(-focusOffset);
                        primaryWheel.offsetTopAndBottom(-focusOffset);
                        secondaryThumb.offsetTopAndBottom(-focusOffset);
                        secondaryWheel.offsetTopAndBottom(-focusOffset);
                    }
                }
            } else if (wrapToEnd) {

            	// In the end-wrap case the secondary thumb is compared against the focused row's
            	// centre for either sign of the offset.
            	tt = secondaryThumb.getTop();
            	tH = secondaryThumb.getMeasuredHeight();
                
                int height = getBubbleRectHeight();
                int selectionOffsetY;
                selectionOffsetY = focusOffset >= 0 ? getFocusIndex() * height + height / 2 : getFocusIndex() * height
                        + height / 2;
                int selectionY = selectionOffsetY - tH / 2;

                if (focusOffset >= 0) {

                    // fade the bottom
                    int bottomDifference = tt - selectionY;
                    focusOffset = focusOffset > bottomDifference ? bottomDifference : focusOffset;
                    // If the offset is nonzero and the secondary thumb is still below the target,
                    // the pairs swap and the new primary text is set to "0"; this branch moves no
                    // view.
                    if (focusOffset != 0 && secondaryThumb.getTop() > selectionY) {
                    	// swap
                    	TextView ttView = primaryThumb;
                    	primaryThumb = secondaryThumb;
                    	secondaryThumb = ttView;
                    	primaryThumb.setText("0");
                    	ProgressWheel twView = primaryWheel;
                    	primaryWheel = secondaryWheel;
                    	secondaryWheel = twView;               
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Looks up both pairs and the detail views before the base attach runs; the back view must
        // exist, since a click listener is set on it without a null check.
        primaryThumb = (TextView) findViewById(R.id.thumb1);
        primaryWheel = (ProgressWheel) findViewById(R.id.progresswheel1);
        secondaryThumb = (TextView) findViewById(R.id.thumb2);
        secondaryWheel = (ProgressWheel) findViewById(R.id.progresswheel2);
        detailText = (TextView) findViewById(R.id.detail);
        detailLogo = (ImageView) findViewById(R.id.detail_logo);

        ImageView backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(new VoiceLanguageClickListener(this));

        setFocusChangedListener(this);
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only primaryThumb is cleared, and isFaded checks that field to skip work after detach.
        setFocusChangedListener(null);
        primaryThumb = null;
        super.onDetachedFromWindow();
    }

    /**
     * Centres the primary thumb on getLeftOffset and on the focused row. With height 40 and focus
     * index 2 the centre is 2*40 + 20 = 100, so a 48-pixel thumb spans 76 to 124. The secondary
     * pair keeps its previous layout.
     */
    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int tW = primaryThumb.getMeasuredWidth();
        int tH = primaryThumb.getMeasuredHeight();
        int leftP = primaryThumb.getPaddingLeft();
        int height = getBubbleRectHeight();
        int selectionOffsetY = getFocusIndex() * height + height / 2;
        int thumbY = selectionOffsetY - tH / 2;
        int thumbX = getLeftOffset() - tW / 2;
        primaryThumb.layout(thumbX, thumbY, thumbX + tW, thumbY + tH);

        int hYWR = getResources().getDimensionPixelSize(
                R.dimen.control_overlay_progress_wheel_bar_width);
        // The ring is one bar width larger than the thumb on every side.
        primaryWheel.layout(primaryThumb.getLeft() - hYWR, primaryThumb.getTop() - hYWR,
                primaryThumb.getRight() + hYWR, primaryThumb.getBottom() + hYWR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Twice the bar width is subtracted for the thumbs, leaving room for one ring on each
        // side.
        int hWR = getResources().getDimensionPixelSize(
                R.dimen.control_overlay_progress_wheel_bar_width) * 2;
        // Both pairs are sized from the primary thumb's layout params.
        ViewGroup.LayoutParams params = primaryThumb.getLayoutParams();
        int childWidth, childHeight, childWidthSpec, childHeightSpec;
        childWidth = params.width - hWR;
        childHeight = params.height - hWR;
        childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, childWidth);
        childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, childHeight);

        primaryThumb.measure(childWidthSpec, childHeightSpec);
        secondaryThumb.measure(childWidthSpec, childHeightSpec);

        childWidth = params.width;
        childHeight = params.height;
        childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, childWidth);
        childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, childHeight);
        primaryWheel.measure(childWidthSpec, childHeightSpec);

        secondaryWheel.measure(childWidthSpec, childHeightSpec);
        int h = getBubbleRectHeight();

        // With bar 4, thumb 48 and row 40, the extra height is 4 + (48 - 40)/2 = 8; a thumb
        // shorter than the row makes the second term negative.
        int ei = (primaryThumb.getMeasuredHeight() - h) / 2;

        setExtraHeight(hWR / 2 + ei);

    }

}
