/*
 * Shows a list of subtitle entries with a thumb, ringed by a progress wheel, on the focused row,
 * plus a detail text and logo for the selected entry. Two thumb/wheel pairs alternate: the primary
 * pair is centred on the focus row in onLayout, and the secondary pair is parked off-row by
 * onOverlayVisibility and moved by setScrollLayout. When a pair reaches its target, the references
 * swap and the old pair is collapsed to a zero-size rectangle. Wrap-around is off both at
 * construction and on attach, and the child views are found on attach, so measuring and layout
 * need the view attached.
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

public class SubTitleOverlay extends ControlOverlayList implements OverlayFocusListener, FadeController {

    private static final String TAG = SubTitleOverlay.class.toString();
    /**
     * Thumb on the focus row. It trades places with secondaryThumb whenever the pairs swap.
     */
    private TextView primaryThumb;
    private ProgressWheel primaryWheel;
    TextView secondaryThumb;
    private ProgressWheel secondaryWheel;
    /**
     * Null until setIUpdateSelection. All uses check for null.
     */
    PanelController selectionUpdater;
    private TextView detailText;
    /**
     * Shows the icon of the selected entry. It is null before attach, which setSelectedPosition
     * checks.
     */
    private ImageView detailLogo;

    public SubTitleOverlay(Context context) {
        super(context);

        placeBanner();
    }

    public SubTitleOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        placeBanner();
    }

    public SubTitleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        placeBanner();
    }

    /**
     * Wrap-around is disabled here and again in onAttachedToWindow.
     */
    private void placeBanner() {
        setOverlayDataProvider(this);
        setWrapAroundRequired(false);
    }

    @Override
    public final void initDimensions() {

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

    @Override
    public final void onItemFocused(int p) {
        if (selectionUpdater != null) {
            selectionUpdater.hideDelayed(p);
        }
        if (primaryWheel != null) {
            primaryWheel.startSpinning();
        }
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int i) {
        Checks.check(TAG, holder.primaryText instanceof TextView);

        if (getDataProvider() != null) {
            holder.primaryText.setText(getDataProvider().getSummary(OverlayType.SUBTITLE, i));
            primaryThumb.setText(getDataProvider().getHint(OverlayType.SUBTITLE, i));
        }

        if (selectionUpdater != null) {
            selectionUpdater.showDelayed(i);
        }
    }

    @Override
    public final void onOverlayVisibility(boolean fadingIn) {
        int w = secondaryThumb.getMeasuredWidth();
        int h = secondaryThumb.getMeasuredHeight();

        int lineHeight = getBubbleRectHeight();
        int l = getLeftOffset() - w / 2, t;

        if (fadingIn) {
            // For example, a lineHeight of 60 and a 40-pixel thumb give -120 + 30 - 20 = -110,
            // above the first row.
            t = -2 * lineHeight + lineHeight / 2 - h / 2;
            post(new SubTitleCountUpdater(this));
        } else {
            int fi = getFocusIndex();
            // Focus index 2 gives row 6, so t = 360 + 30 - 20 = 370. Both thumbs share one measure
            // spec, so the primary's height matches h.
            fi = 2 * fi + 2;
            t = fi * lineHeight + lineHeight / 2
                    - primaryThumb.getMeasuredHeight() / 2;
        }

        secondaryThumb.layout(l, t, l + w, t + h);

        int progressWidth = getResources().getDimensionPixelSize(
                R.dimen.control_overlay_progress_wheel_bar_width);
        // The wheel surrounds the thumb with one bar width on each side.
        secondaryWheel.layout(secondaryThumb.getLeft() - progressWidth,
                secondaryThumb.getTop() - progressWidth,
                secondaryThumb.getRight() + progressWidth,
                secondaryThumb.getBottom() + progressWidth);
    }

    @Override
    public final void snapToFocus() {
        TextView temp = primaryThumb;
        primaryThumb = secondaryThumb;
        secondaryThumb = temp;

        ProgressWheel tempW = primaryWheel;
        primaryWheel = secondaryWheel;
        secondaryWheel = tempW;

        secondaryThumb.layout(0, 0, 0, 0);
        secondaryWheel.layout(0, 0, 0, 0);
    }

    @Override
    public final void onItemSelected(int p) {
        if (selectionUpdater != null) {
            selectionUpdater.setPosition(p);
        }
    }

    @Override
    public final void onMuteToggled(boolean isMuted) {
    }

    @Override
    public final boolean isFaded(int offset) {
        setScrollLayout(offset);

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Child views are resolved only here. onMeasure, onLayout and the opacity setters use them
        // without null checks.
        primaryThumb = (TextView) findViewById(R.id.thumb1);
        primaryWheel = (ProgressWheel) findViewById(R.id.progresswheel1);
        secondaryThumb = (TextView) findViewById(R.id.thumb2);
        secondaryWheel = (ProgressWheel) findViewById(R.id.progresswheel2);
        detailText = (TextView) findViewById(R.id.detail);
        detailLogo = (ImageView) findViewById(R.id.detail_logo);

        ImageView backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(new SubTitleClickListener(this));

        setFocusChangedListener(this);
        setWrapAroundRequired(false);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setFocusChangedListener(null);

        // Only primaryThumb is cleared, so setScrollLayout does nothing after detach.
        primaryThumb = null;

        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r,
                                         int b) {
        super.onLayout(changed, l, t, r, b);

        // Centres the primary thumb on the focus row: with thumb height 40, lineHeight 60 and
        // focus index 1, the top is 60 + 30 - 20 = 70. The secondary pair is not placed here.
        int thumbW = primaryThumb.getMeasuredWidth(), thumbH = primaryThumb
                .getMeasuredHeight();

        primaryThumb.getPaddingLeft();

        int lineHeight = getBubbleRectHeight();
        int fi = getFocusIndex();
        int l_ = getLeftOffset() - thumbW / 2;
        int t_ = fi * lineHeight + lineHeight / 2 - thumbH / 2;

        primaryThumb.layout(l_, t_, l_ + thumbW, t_ + thumbH);

        int progressWidth = getResources().getDimensionPixelSize(
                R.dimen.control_overlay_progress_wheel_bar_width);
        primaryWheel.layout(primaryThumb.getLeft() - progressWidth,
                primaryThumb.getTop() - progressWidth,
                primaryThumb.getRight() + progressWidth,
                primaryThumb.getBottom() + progressWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Thumbs are measured two bar widths under their layout params and wheels at full size, so
        // each wheel overhangs its thumb by one bar width.
        int decorationWidth = getResources().getDimensionPixelSize(
                R.dimen.control_overlay_progress_wheel_bar_width) * 2;

        ViewGroup.LayoutParams p = primaryThumb.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0,
                p.width - decorationWidth);
        int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                p.height - decorationWidth);
        primaryThumb.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        secondaryThumb.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0,
                p.width);
        childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                p.height);
        primaryWheel.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        secondaryWheel.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        int lineHeight = getBubbleRectHeight();
        // A thumb height of 90, a row of 60 and a bar of 5 give (90 - 60) / 2 + 5 = 20.
        int dif = (primaryThumb.getMeasuredHeight() - lineHeight) / 2;
        setExtraHeight(dif + decorationWidth / 2);
    }

    public void setIUpdateSelection(PanelController selectionUpdater) {
        this.selectionUpdater = selectionUpdater;
    }

    /**
     * Moves the four views by -offset toward a target row, clamping so they land exactly on it,
     * and swaps the pairs on arrival. It acts only while attached and when the base class sets
     * wrapToStart or wrapToEnd.
     */
    private void setScrollLayout(int offset) {
        if (primaryThumb != null) {
            if (wrapToStart) {
                int lineHeight = getBubbleRectHeight();

                // A negative offset pushes the views down toward row 2*focusIndex+2, the fade-out
                // parking row.
                if (offset < 0) {
                    int fi = getFocusIndex();
                    fi = 2 * fi + 2;
                    int top = fi * lineHeight + lineHeight / 2
                            - primaryThumb.getMeasuredHeight() / 2;

                    int dif = (primaryThumb.getTop() - top);

                    // An offset of -50 with dif -20 is clamped to -20. When dif is already 0, the
                    // pairs swap and the shift is skipped because offset becomes 0.
                    if (offset < dif) {
                        offset = dif;

                        if (dif == 0) {
                            TextView temp = primaryThumb;
                            primaryThumb = secondaryThumb;
                            secondaryThumb = temp;
                            secondaryThumb.layout(0, 0, 0, 0);

                            ProgressWheel tempW = primaryWheel;
                            primaryWheel = secondaryWheel;
                            secondaryWheel = tempW;
                            secondaryWheel.layout(0, 0, 0, 0);
                        }
                    }

                    if (offset != 0) {
                        primaryThumb.offsetTopAndBottom(-offset);
                        primaryWheel.offsetTopAndBottom(-offset);
                        secondaryThumb.offsetTopAndBottom(-offset);
                        secondaryWheel.offsetTopAndBottom(-offset);
                    }
                } else {
                    // Upward moves target the focus row and stop once the primary thumb is no
                    // longer below it.
                    int fi = getFocusIndex();
                    int top = fi * lineHeight + lineHeight / 2
                            - primaryThumb.getMeasuredHeight() / 2;

                    int dif = (primaryThumb.getTop() - top);

                    if (offset > dif) {
                        offset = dif;
                    }

                    if (offset != 0 && primaryThumb.getTop() > top) {
                        primaryThumb.offsetTopAndBottom(-offset);
                        primaryWheel.offsetTopAndBottom(-offset);
                        secondaryThumb.offsetTopAndBottom(-offset);
                        secondaryWheel.offsetTopAndBottom(-offset);
                    }
                }
            } else if (wrapToEnd) {
                int lineHeight = getBubbleRectHeight();
                if (offset >= 0) {
                    // Roles swap without any movement when the secondary thumb is below the focus
                    // row. The new primary's text becomes "0".
                    int fi = getFocusIndex();
                    int top = fi * lineHeight + lineHeight / 2
                            - secondaryThumb.getMeasuredHeight() / 2;

                    int dif = (secondaryThumb.getTop() - top);

                    if (offset > dif) {
                        offset = dif;
                    }

                    if (offset != 0 && secondaryThumb.getTop() > top) {
                        TextView temp = primaryThumb;
                        primaryThumb = secondaryThumb;
                        secondaryThumb = temp;

                        primaryThumb.setText("0");

                        ProgressWheel tempW = primaryWheel;
                        primaryWheel = secondaryWheel;
                        secondaryWheel = tempW;
                    }
                }
            }
        }
    }

    @Override
    public void setPrimaryOpacity(int a) {
        primaryWheel.setTransparency(a);
        primaryThumb.setTextColor(Color.BLACK);
    }

    @Override
    public void setSecondaryOpacity(int a) {
        secondaryWheel.setTransparency(a);
        secondaryThumb.setTextColor(Color.BLACK);
    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);

        if (detailText != null && getDataProvider() != null) {
            detailText.setText(getDataProvider().getSummary(OverlayType.SUBTITLE, position));
        }
        if (detailLogo != null && getDataProvider() != null) {
            Bitmap bitmap = getDataProvider().getIcon(OverlayType.SUBTITLE, position);
            detailLogo.setImageBitmap(bitmap);
        }
    }
}
