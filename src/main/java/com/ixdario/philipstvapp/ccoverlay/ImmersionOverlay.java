/*
 * Specialises the list for one setting by acting as its own focus listener and fade controller and
 * forwarding events to an optional PanelController. A touch down calls show, and each rebind sets
 * the primary text from the data provider's IMMERSION summary and then calls showDelayed. A
 * settled focus calls hideDelayed, and a tap calls setPosition. The listener is registered on
 * attach and removed on detach, and the fade callbacks do nothing.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;
import com.ixdario.philipstvapp.utils.Checks;

/**
 * Overlay list for the immersion setting
 */
public class ImmersionOverlay extends ControlOverlayList implements OverlayFocusListener, FadeController {

    private static final String TAG = ImmersionOverlay.class.toString();
    private PanelController selectionUpdater;

    public ImmersionOverlay(Context context) {
        super(context);
        initOverlay();
    }

    public ImmersionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverlay();
    }

    public ImmersionOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOverlay();
    }

    /**
     * highlightSelected keeps the focus bubble drawn although a fade controller is set; the
     * wrap-around turned on here is turned off again on attach.
     */
    private void initOverlay() {
        setOverlayDataProvider(this);
        setWrapAroundRequired(true);
        highlightSelected = true;
    }

    @Override
    public final void initDimensions() {
        if (selectionUpdater != null) {
            selectionUpdater.show();
        }
    }

    @Override
    public final void onItemFocused(int selectedPosition) {
        if (selectionUpdater != null) {
            selectionUpdater.hideDelayed(selectedPosition);
        }
    }

    @Override
    public final void bindItem(ItemViewHolder viewHolders, int selectedPosition) {
        Checks.check(TAG, (viewHolders.primaryText instanceof TextView));
        if (getDataProvider() != null) {
            viewHolders.primaryText.setText(getDataProvider().getSummary(OverlayType.IMMERSION, selectedPosition));
        }
        if (selectionUpdater != null) {
            selectionUpdater.showDelayed(selectedPosition);
        }
    }

    @Override
    public final void onOverlayVisibility(boolean isVisible) {
    }

    @Override
    public final void snapToFocus() {
    }

    @Override
    public final void onItemSelected(int selectedPosition) {
        if (selectionUpdater != null) {
            selectionUpdater.setPosition(selectedPosition);
        }
    }

    @Override
    public final void onMuteToggled(boolean shouldMute) {
    }

    @Override
    public final boolean isFaded(int distY) {
        // The list ignores this return value.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered before the superclass attach, so its first bind and focus callbacks reach
        // this object.
        setFocusChangedListener(this);
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    public void setPrimaryOpacity(int fade) {
    }

    @Override
    public void setSecondaryOpacity(int fade) {
    }

    @Override
    protected void onDetachedFromWindow() {
        setFocusChangedListener(null);
        super.onDetachedFromWindow();
    }

    public void setIUpdateSelection(PanelController selectionUpdater) {
        this.selectionUpdater = selectionUpdater;
    }
}
