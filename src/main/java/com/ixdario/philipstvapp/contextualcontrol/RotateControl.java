/*
 * Provides a single rotate button. getView shows the rotate icon on a white circle, and bindLabel
 * sets the rotate caption. A tap always logs a CAC_ROTATE event, then calls setChecked(ROTATE,
 * tag, false) on the listener, but only when the control is enabled and a listener exists.
 * setEnabled refreshes the selector after updating the base state.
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

public final class RotateControl extends ControlAdapter {
	public RotateControl(ContextualControl contextualControl) {
		super(contextualControl);
	}

	@Override
	public final int getCount() {
		return 1;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View oldView, ViewGroup viewGroup) {
		View row = oldView;
		if (oldView == null) {
			row = new ImageView(this.control.getContext());
			((ImageView) row).setScaleType(ScaleType.CENTER_INSIDE);
			((ImageView) row).setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((ImageView) row).setImageResource(R.drawable.cxc_ic_rotate);
		return row;
	}

	@Override
	public final void onPositionChanged(int position) {
		// The event is logged before the enabled check, so taps on a disabled control are still
		// counted.
		Analytics.trackEvent(
				EventCategory.UI_USER_ACTION, EventAction.CAC_ROTATE, "OverlayRotate", -1);
		if (this.enabled && this.listener != null) {
			this.listener.setChecked(OverlayType.ROTATE, this.control.getTag(), false);
		}
	}

	/**
	 * Flicks are ignored.
	 */
	@Override
	public final void onPositionChangedAnimated(int position, boolean animated) {
	}

	@Override
	public final void bindLabel(TextView view) {
		super.bindLabel(view);
		setLabelText(this.control.getResources().getString(R.string.cxc_rotate));
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// refreshSelector runs only after the base setEnabled has stored the new state.
		super.setEnabled(enabled);
		refreshSelector();
	}
}
