/*
 * Supplies one fixed stop button for the contextual control: an image item with the stop icon and
 * a stop label. A tap is logged every time, and when the control is enabled and has a listener it
 * reports STOP as unchecked. Animated scrolling does nothing.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public final class StopAdapter extends ControlAdapter {
	public StopAdapter(ContextualControl control) {
		super(control);
	}

	public final Object getItem(int arg0) {
		return null;
	}

	public final long getItemId(int arg0) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		if (view == null) {
			ImageView image = new ImageView(control.getContext());
			view = image;
			image.setScaleType(ScaleType.CENTER_INSIDE);
			image.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((ImageView) view).setImageResource(R.drawable.cxc_ic_stop_w_i);
		return view;
	}

	public final void bindLabel(TextView label) {
		super.bindLabel(label);
		setLabelText(control.getResources().getString(R.string.cxc_stop));
	}

	@Override
	public final int getCount() {
		// One item, so 0 is the only valid position.
		return 1;
	}

	@Override
	public final void onPositionChanged(int position) {
		// Analytics run before the enabled check, so taps on a disabled control are still counted.
		Analytics.trackEvent(EventCategory.UI_USER_ACTION,
				EventAction.UI_TAP, "OverlayStop", -1);
		// Needs both the enabled flag and a listener; the checked value sent is always false.
		if(enabled && listener != null) listener.setChecked(OverlayType.STOP, control.getTag(), false);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean byUser) {

	}


	@Override
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// Refreshes the selector after the base class has recorded the new state.
		refreshSelector();
	}
}
