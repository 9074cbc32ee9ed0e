/*
 * Shows the styles option as image items, with the count taken from the listener and a disabled
 * background while the control is off. A tap logs the styles action and, when enabled, opens the
 * STYLES overlay. The end of an animated scroll stores the index as the STYLES option and logs a
 * flick.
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

public final class StylesAdapter extends ControlAdapter {
	private static final String TAG = ChannelItem.class.getSimpleName();

	public StylesAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public final int getOverlayPosition() {
		return super.getOverlayPosition();
	}

	@Override
	public final int getCount() {
		// No listener means zero items, so the selector stays empty until a listener is set.
		return listener != null ? listener.getCount() : 0;
	}

	public  final Object getItem(int arg0) {
		return null;
	}

	public  final long getItemId(int arg0) {
		return 0;
	}

	@Override
	public  final View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		if (view == null) {
			ImageView image = new ImageView(control.getContext());
			view = image;
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}

		((ImageView) view).setImageResource(R.drawable.ab_cxc_styles);
		// The background is reset on every bind so that a recycled view matches the current
		// enabled state.
		if (enabled) {
			((ImageView) view).setBackgroundResource(R.drawable.dw_white_circle_bg);
		} else {
			((ImageView) view).setBackgroundResource(R.drawable.dw_cac_disabled_circle_bg);
		}

		return view;
	}

	@Override
	public  final void bindLabel(TextView label) {
		super.bindLabel(label);
		setLabelText(control.getResources().getString(R.string.al_cxc_styles));
	}

	@Override
	public final void onPositionChanged(int position) {
		// Logged even when the control is disabled.
		Analytics.trackEvent(EventCategory.UI_USER_ACTION,
				EventAction.CAC_STYLES, "OverlayStyles",
				-1);
		if(enabled) showOverlay(OverlayType.STYLES, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean byUser) {
		selectedIndex = position;
		if (listener != null) {
			listener.setOption(OverlayType.STYLES, control.getTag(), position);
			// The flick is logged whether or not byUser is set, unlike the other adapters, which
			// check it.
			Analytics.trackEvent(EventCategory.UI_USER_ACTION,
							EventAction.UI_FLICK, "OverlayStyles",
							-1);
		}
	}


	@Override
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// Refreshes the selector after the base class has recorded the new state.
		refreshSelector();
	}

}
