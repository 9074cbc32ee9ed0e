/*
 * Shows brightness levels as an overlay list: each row's primary text comes from the data
 * provider's brightness summary, and bound, focused and selected positions are passed to an
 * optional PanelController. It registers itself as data provider and as focus listener. Its fade
 * and opacity hooks do nothing beyond reporting every index as faded.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;

import com.ixdario.philipstvapp.utils.Checks;

public class BrightnessOverlay extends ControlOverlayList implements OverlayFocusListener, FadeController {

    private static final String tag = SpeedOverlay.class.toString();
    private PanelController selectionListener;

    public BrightnessOverlay(Context context) {
        super(context);
        placeBanner();
    }

    public BrightnessOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeBanner();
    }

    public BrightnessOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        placeBanner();
    }

    /**
     * Runs from every constructor. The wrap-around enabled here is turned off again in
     * onAttachedToWindow, so it holds only until the view is attached.
     */
    private void placeBanner() {
        setOverlayDataProvider(this);
        setWrapAroundRequired(true);
        highlightSelected = true;
    }

    @Override
    protected void onAttachedToWindow() {
        setFocusChangedListener(this);
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setFocusChangedListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void initDimensions() {
        if (selectionListener != null) {
            selectionListener.show();
        }
    }

    @Override
    public final void onItemFocused(int position) {
        if (selectionListener != null) {
            selectionListener.hideDelayed(position);
        }
    }

    @Override
    public final void onItemSelected(int position) {
        if (selectionListener != null) {
            selectionListener.setPosition(position);
        }
    }

    /**
     * The summary is set only when a provider exists. Every bind calls showDelayed on the panel
     * with no throttling.
     */
    @Override
    public final void bindItem(ItemViewHolder vh, int position) {

        // Checks that the row's primary text is a TextView before it is filled.
        Checks.check(tag, vh.primaryText instanceof TextView);
        if (getDataProvider() != null) {
            vh.primaryText.setText(getDataProvider().getSummary(OverlayType.BRIGHTNESS, position));
        }

        if (selectionListener != null) {
            selectionListener.showDelayed(position);
        }
    }

    @Override
    public final void snapToFocus() {
        //do nothing.
    }

    @Override
    public final void onOverlayVisibility(boolean visible) {
        //do nothing.
    }

    @Override
    public final void onMuteToggled(boolean mute) {
        //do nothing.
    }

    public void setIUpdateSelection(PanelController iUpdateSelection) {
        selectionListener = iUpdateSelection;
    }

    @Override
    public final boolean isFaded(int index) {
        return true;
    }

    @Override
    public void setPrimaryOpacity(int progress) {
        //do nothing.
    }

    @Override
    public void setSecondaryOpacity(int progress) {
        //do nothing.
    }


}
