/*
 * Single-item "next" action for the contextual control. A tap is always logged, and while the
 * adapter is enabled and a provider is set, it is reported as an unchecked NEXT event, followed by
 * a second analytics event for the action itself. Toggling enabled resets the selector so the icon
 * and background switch to their inactive versions.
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

public final class NextControlAdapter extends ControlAdapter {

	public NextControlAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public final void onPositionChanged(final int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
				EventAction.UI_TAP, "OverlayForward", -1L);
		// Disabled taps stop here after the first analytics event, so the provider sees no NEXT
		// event.
		if (enabled && listener != null) {			
			listener.setChecked(OverlayType.NEXT, control.getTag(), false);
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
					EventAction.CAC_NEXT, "Next", -1L);
		}
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean extend) {
	}

	@Override
	public final void bindLabel(final TextView labelView) {
		super.bindLabel(labelView);
		setLabelText(this.control.getResources().getString(R.string.cxc_next));
	}

	@Override
	public final void setEnabled(final boolean enabled) {
		// Resets the selector so getView runs again and shows the current enabled state.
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
		View result = convertView;

		if (result == null) {
			ImageView imageView = new ImageView(this.control.getContext());
			result = imageView;
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		// Both the image and the background are set each time, so a recycled view cannot keep the
		// other state's look.
		if (enabled) {
			((ImageView) result).setImageResource(R.drawable.cxc_ic_next);
			((ImageView) result).setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		else {
			((ImageView) result).setImageResource(R.drawable.cxc_ic_next_i);
			((ImageView) result).setBackgroundResource(R.drawable.dw_cac_disabled_circle_bg);
		}

		return result;
	}
}
