/*
 * Presets selector whose item count comes from the data provider. A tap opens a presets overlay at
 * the tapped position, and animated moves store the index and send it to the provider as a PRESETS
 * option. Selections made in the overlay are ignored, and every item shows the same presets icon.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public final class PresetsControlAdapter extends ControlAdapter {

	@SuppressWarnings("unused")
	private static final String logTag = ChannelItem.class.getSimpleName();
	
	public PresetsControlAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public final void onPositionChanged(final int position) {
		// Logged with the presets action rather than a generic tap action.
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
				EventAction.CAC_PRESETS, "OverlayPresets", -1L);
		showOverlay(OverlayType.PRESETS, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean extend) {
		selectedIndex = position;
		if (listener != null) {
			// Only sent when a provider exists. The index is stored in either case.
			listener.setOption(OverlayType.PRESETS, control.getTag(), position);
			if (extend) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
						EventAction.UI_FLICK, "OverlayPresets", -1L);
			}
		}
	}

	@Override
	public final void bindLabel(final TextView labelView) {
		super.bindLabel(labelView);
		setLabelText(this.control.getResources().getString(R.string.al_cxc_presets));
	}

	/**
	 * Empty, so overlay choices do not move the selector.
	 */
	@Override
	public final void onOverlaySelectionChanged(OverlayType overlayType, int index) {
	}

	@Override
	public final int getCount() {
		// Zero when no provider is set, which leaves the selector empty.
		return listener != null ? listener.getCount() : 0;
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		// Every position gets the same icon and white background, whether the view is new or
		// recycled.
		View result = convertView;

		if (result == null) {
			ImageView imageView = new ImageView(this.control.getContext());
			result = imageView;
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((ImageView) result).setImageResource(R.drawable.ab_cxc_presets);
		((ImageView) result).setBackgroundResource(R.drawable.dw_white_circle_bg);

		return result;
	}
}
