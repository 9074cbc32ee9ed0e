/*
 * Shows a list of speed entries, each row bound to its summary text, with the base-class
 * highlightSelected flag set. A PanelController given to setIUpdateSelection is shown by
 * initDimensions, scheduled with showDelayed on each bind, with hideDelayed on focus, and moved on
 * selection. Wrap-around is on from construction until attach, when it is switched off before the
 * base class's attach handling. The fade and opacity callbacks do nothing, and isFaded always
 * returns true.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;

public class SpeedOverlay extends ControlOverlayList implements OverlayFocusListener, FadeController {

    private static final String TAG = SpeedOverlay.class.toString();
    /**
     * Null until setIUpdateSelection. Each use checks for null.
     */
    private PanelController selectionUpdater;

    public SpeedOverlay(Context context) {
        super(context);

        placeBanner();
    }

    public SpeedOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        placeBanner();
    }

    public SpeedOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        placeBanner();
    }

    /**
     * Shared by all constructors. The wrap-around set here lasts only until onAttachedToWindow.
     */
    private void placeBanner() {
        setOverlayDataProvider(this);
        setWrapAroundRequired(true);
        highlightSelected = true;
    }

    @Override
    public final void initDimensions() {

        if(selectionUpdater!=null){
            selectionUpdater.show();
        }
    }

    @Override
    public final void onItemFocused(int p) {
        if(selectionUpdater!=null) {
            selectionUpdater.hideDelayed(p);
        }
    }
    @Override
    public final void bindItem(ItemViewHolder holder, int i) {
        // Passes the instanceof result to Checks.check with TAG. The summary is then set even if
        // the provider returns null.
        Checks.check(TAG, holder.primaryText instanceof TextView);

        if(getDataProvider()!=null){
            holder.primaryText.setText(getDataProvider().getSummary(OverlayType.SPEED,i));
        }

        if(selectionUpdater!=null){
            selectionUpdater.showDelayed(i);
        }
    }

    @Override
    public final void onOverlayVisibility(boolean fadingIn) {
    }

    @Override
    public final void snapToFocus() {
    }

    @Override
    public final void onItemSelected(int p) {
        if(selectionUpdater!=null) {
            selectionUpdater.setPosition(p);
        }

    }

    @Override
    public final void onMuteToggled(boolean isMuted) {
        // NOOP
    }

    @Override
    public final boolean isFaded(int offset) {

        return true;
    }

    @Override
    protected void onAttachedToWindow() {

        setFocusChangedListener(this);
        // Replaces the wrap-around set in placeBanner, before super.onAttachedToWindow runs.
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setFocusChangedListener(null);

        super.onDetachedFromWindow();
    }


    public void setIUpdateSelection(PanelController selectionUpdater) {
        this.selectionUpdater = selectionUpdater;
    }

    @Override
    public void setPrimaryOpacity(int a) {
    }
    @Override
    public void setSecondaryOpacity(int a) {
    }
}
