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
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public final class ShuffleControl extends ControlAdapter {
	/**
	 * Set by a tap that has a listener. It is cleared by the next onPositionChangedAnimated, which
	 * skips its report while the flag is true.
	 */
	private boolean shuffleTapped = false;

	public ShuffleControl(ContextualControl contextualControl) {
		super(contextualControl);
		// The toggle starts at the OFF ordinal.
		this.selectedIndex = VisibilityState.OFF.ordinal();
	}

	@Override
	public final int getCount() {
		return 2;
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
		// Only the ON ordinal shows the shuffle-on icon. Every other position shows shuffle-off.
		if (position == VisibilityState.ON.ordinal()) {
			((ImageView) row).setImageResource(R.drawable.cxc_ic_shuffle_on);
		} else {
			((ImageView) row).setImageResource(R.drawable.cxc_ic_shuffle_off);
		}
		return row;
	}

	@Override
	public final void onPositionChanged(int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "OverlayShuffle", -1);
		boolean visibilityOn = false;
		// Any nonzero position maps to overlay position 1 and zero maps to 0. For example, tapping
		// position 1 opens the overlay at 1.
		if (position != 0) {
			visibilityOn = true;
		}
		showOverlay(OverlayType.SHUFFLE, visibilityOn ? 1 : 0, null);
		if (this.listener != null) {
			Boolean enable = true;
			this.shuffleTapped = true;
			// The boxed enable unboxes in the conditional, so checked is true only when position
			// equals the ON ordinal.
			this.listener.setChecked(OverlayType.SHUFFLE, this.control.getTag(), VisibilityState.ON.ordinal() == position ? enable : false);
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.CAC_SHUFFEL, "Shuffel", -1);
		}
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean animated) {
		this.selectedIndex = position;
		if (!this.shuffleTapped && this.listener != null) {
			// On this path, checked is true when position equals the OFF ordinal.
			this.listener.setChecked(OverlayType.SHUFFLE, this.control.getTag(), VisibilityState.OFF.ordinal() == position);
			if (animated) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "OverlayShuffle", -1);
			}
		}
		// Cleared on every call, so at most one callback after a tap is suppressed.
		this.shuffleTapped = false;
	}

	@Override
	public final void bindLabel(TextView view) {
		super.bindLabel(view);
		setLabelText(this.control.getResources().getString(R.string.cxc_shuffle));
	}
}
