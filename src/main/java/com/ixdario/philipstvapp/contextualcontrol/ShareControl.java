/*
 * Provides a single share button: getView shows the share icon on a white circle, and bindLabel
 * sets the share caption. A tap forwards setChecked(SHARE, tag, false) to the listener when one is
 * attached. Unlike the neighbouring controls, it logs no analytics, and flicks are ignored.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public final class ShareControl extends ControlAdapter {
	public ShareControl(ContextualControl contextualControl) {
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
		// Background and scale type are set only on a fresh ImageView. The share icon is set on
		// every call, including for recycled views.
		if (oldView == null) {
			row = new ImageView(this.control.getContext());
			((ImageView) row).setScaleType(ScaleType.CENTER_INSIDE);
			((ImageView) row).setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((ImageView) row).setImageResource(R.drawable.cxc_ic_share);
		return row;
	}

	@Override
	public final void onPositionChanged(int position) {
		// Without a listener the tap is dropped silently.
		if (this.listener != null) {
			this.listener.setChecked(OverlayType.SHARE, this.control.getTag(), false);
		}
	}

	/**
	 * Flick changes have no effect and leave selectedIndex as it was.
	 */
	@Override
	public final void onPositionChangedAnimated(int position, boolean animated) {
	}

	@Override
	public final void bindLabel(TextView view) {
		super.bindLabel(view);
		setLabelText(this.control.getResources().getString(R.string.cxc_share));
	}
}
