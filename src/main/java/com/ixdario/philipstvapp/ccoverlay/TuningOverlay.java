/*
 * List overlay for tuning that acts as its own row binder and focus listener. It fills each row's
 * primary text with the data provider's TUNING summary for that position. Focus, bind, show and
 * selection events go to an optional PanelController. The FadeController methods do nothing, and
 * isFaded returns true for every offset. Wrap-around is enabled at construction but turned off
 * again when the view is attached.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;

import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;

public class TuningOverlay extends ControlOverlayList
        implements OverlayFocusListener, FadeController {

    private static final String TAG = SpeedOverlay.class.toString();
    private PanelController selectionUpdater;

    public TuningOverlay(Context context) {
        super(context);
        placeBanner();
    }

    public TuningOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeBanner();
    }

    public TuningOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeBanner();
    }

    /**
     * Called by all three constructors: registers this overlay as its own provider, enables
     * wrap-around and turns on highlighting of the selected item.
     */
    private void placeBanner() {
        setOverlayDataProvider(this);
        setWrapAroundRequired(true);
        highlightSelected = true;
    }

    @Override
    public void initDimensions() {
        if (selectionUpdater != null) {
            selectionUpdater.show();
        }
    }

    @Override
    public void onItemFocused(int position) {
        if (selectionUpdater != null) {
            selectionUpdater.hideDelayed(position);
        }
    }

    @Override
    public void onOverlayVisibility(boolean isVisible) {
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        // instanceof is false for a null primaryText, so a row without a primary view also fails
        // the check.
        Checks.check(TAG, holder.primaryText instanceof TextView);

        // Without a data provider the row keeps its previous text, but the panel is still notified
        // below.
        if (getDataProvider()!=null)
            holder.primaryText.setText(getDataProvider().getSummary(OverlayType.TUNING, position));

        if (selectionUpdater != null) {
            selectionUpdater.showDelayed(position);
        }
    }

    @Override
    public void setPrimaryOpacity(int opacity) {
        // nothing to do here
    }

    @Override
    public void setSecondaryOpacity(int opacity) {
        // nothing to do here
    }

    @Override
    public void snapToFocus() {
        // nothing to do here
    }

    /**
     * Forwards the selected position to the panel; without a panel, selection is only handled by
     * the base class.
     */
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

    @Override
    public boolean isFaded(int focusOffset) {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is registered only while attached and cleared on detach; wrap-around set at
        // construction is switched off here before the base attach runs.
        setFocusChangedListener(this);
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setFocusChangedListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Passing null turns off all forwarding to the panel.
     */
    public void setIUpdateSelection(PanelController iSelection) {
        selectionUpdater = iSelection;
    }

}
