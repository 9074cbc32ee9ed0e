/*
 * Drives a presets list overlay that registers itself as data provider and focus listener, binds
 * each row's text from the provider's PRESETS summary and forwards show, focus, bind and selection
 * events to an optional PanelController. Thumb, mute and opacity callbacks do nothing here.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;

import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;

/**
 * A view containing the UI for the presets overlay.
 */
public class PresetsOverlay extends ControlOverlayList implements OverlayFocusListener, FadeController {
    private static final String LOG_TAG = SpeedOverlay.class.toString();

    private PanelController selectionListener;

    public PresetsOverlay(Context context) {
        super(context);
        placeBanner();
    }

    public PresetsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeBanner();
    }

    public PresetsOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeBanner();
    }

    /**
     * Wrap-around is enabled at construction but turned off again in onAttachedToWindow;
     * highlightSelected is an inherited flag set for this list.
     */
    private void placeBanner() {
        setOverlayDataProvider(this);

        setWrapAroundRequired(true);
        highlightSelected = true;
    }

    @Override
    public final void initDimensions() {
        // Null-guarded because the panel is only set through setIUpdateSelection.
        if (selectionListener != null) {
            selectionListener.show();
        }
    }

    @Override
    public final void onItemFocused(int focusedItem) {
        if (selectionListener != null) {
            selectionListener.hideDelayed(focusedItem);
        }

    }

    @Override
    public final void bindItem(ItemViewHolder vh, int position) {
        // Logs through Checks when the primary text is not a TextView, without stopping.
        Checks.check(LOG_TAG, (vh.primaryText instanceof TextView));
        if (getDataProvider() != null) {            
            // Only the primary line is filled; without a provider the row keeps its previous text.
            vh.primaryText.setText(getDataProvider().getSummary(OverlayType.PRESETS, position));
        }
        if (selectionListener != null) {
            selectionListener.showDelayed(position);
        }
    }

    @Override
    public final void onOverlayVisibility(final boolean show) {
    }

    @Override
    public final void snapToFocus() {
    }

    @Override
    public final void onItemSelected(final int selection) {
        if (selectionListener != null) {
            selectionListener.setPosition(selection);
        }
    }

    @Override
    public final boolean isFaded(final int adj) {
    	// Ignores the offset and always returns true, since this overlay has no thumbs to move.
    	return true;
    }

    @Override
    protected void onAttachedToWindow() {
        setFocusChangedListener(this);
        // Runs after the constructor, so it overrides placeBanner and leaves the attached list
        // without wrap-around.
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops focus callbacks to a view no longer shown.
        setFocusChangedListener(null);
        super.onDetachedFromWindow();
    }

    public void setIUpdateSelection(PanelController selectionListener) {
        this.selectionListener = (PanelController) selectionListener;
    }

	@Override
	public final void onMuteToggled(final boolean mute) {
		
	}

	@Override
	public void setPrimaryOpacity(int opacity) {
	}

	@Override
	public void setSecondaryOpacity(int opacity) {
	}

}
