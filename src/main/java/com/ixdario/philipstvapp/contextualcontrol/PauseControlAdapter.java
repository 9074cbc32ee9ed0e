/*
 * Single-item pause action. Each tap is logged, and when a provider is set, it is reported as an
 * unchecked PAUSE event followed by a pause analytics event. The icon and background are the same
 * whatever the enabled state.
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

public final class PauseControlAdapter extends ControlAdapter {

	public PauseControlAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public final void onPositionChanged(final int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
				EventAction.UI_TAP, "Pause", -1L);
		// Unlike the next and colour actions, the enabled flag is not checked, so a disabled pause
		// still reaches the provider.
		if (listener != null) {			
			listener.setChecked(OverlayType.PAUSE, control.getTag(), false);
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
					EventAction.CAC_PAUSE, "Pause", -1L);
		}
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean extend) {
	}

	@Override
	public final void bindLabel(final TextView labelView) {
		super.bindLabel(labelView);
		setLabelText(this.control.getResources().getString(R.string.cxc_pause));
	}

	@Override
	public final void setEnabled(final boolean enabled) {
		// The selector is reset, but getView ignores the flag, so the look stays the same.
		super.setEnabled(enabled);
		refreshSelector();
	}

	@Override
	public final int getCount() {
		return 1;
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
		// Always shows the pause icon on the white circle, whether the view is new or recycled.
		View result = convertView;

		if (result == null) {
			ImageView imageView = new ImageView(this.control.getContext());
			result = imageView;
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((ImageView) result).setImageResource(R.drawable.cxc_ic_pause);
		((ImageView) result).setBackgroundResource(R.drawable.dw_white_circle_bg);

		return result;
	}
}
