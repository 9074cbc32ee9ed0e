/*
 * Shows a single subtitle thumb inflated from a layout, with a dot drawable below the text and the
 * listener's SUBTITLE label as the text. A tap opens the SUBTITLE overlay when the control is
 * enabled and has a listener. The end of an animated scroll stores the index as the SUBTITLE
 * option.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.utils.AppUtils;

public class SubtitleAdapter extends ControlAdapter {
	private static final String TAG = SubtitleAdapter.class.getSimpleName();

	public SubtitleAdapter(ContextualControl control) {
		super(control);
	}

	public int getCount() {
		return 1;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Reads the listener without a null check, so a listener must be set before items are drawn.
	 * Appending "" turns whatever getLabel returns into a string.
	 */
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		if (view == null) {
			// The control's context must be an Activity, otherwise the cast throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity) control.getContext())
					.getLayoutInflater();
			// Inflating with attachToRoot false returns the thumb unattached, for the selector to
			// place.
			view = inflater.inflate(R.layout.subtitle_thumb, arg2, false);
			view.setBackgroundResource(R.drawable.dw_white_circle_bg);
			// setCompoundDrawables uses the dot's existing bounds rather than its intrinsic size.
			Drawable dot = AppUtils.getDrawable(control.getResources(),
					R.drawable.cxc_ic_subtitle_dot);
			((TextView) view).setCompoundDrawables(null, null, null, dot);
			((TextView) view).setCompoundDrawablePadding(control
					.getResources().getDimensionPixelSize(
							R.dimen.image_spacing));
			((TextView) view).setTextColor(Color.BLACK);
		}
		((TextView) view).setText(listener.getLabel(OverlayType.SUBTITLE, position)+"");
		return view;
	}

	public final void bindLabel(TextView label) {
		super.bindLabel(label);
		setLabelText(control.getResources().getString(R.string.cxc_subtitle));
	}

	@Override
	public final void onOverlaySelectionChanged(OverlayType type, int index) {

	}

	@Override
	public final void onPositionChanged(int position) {
		// Logged before the enabled and listener checks, so every tap is counted.
		Analytics.trackEvent(EventCategory.UI_USER_ACTION,
						EventAction.UI_TAP, "OverlaySubtitle",
						-1);
		if(enabled && listener!=null) showOverlay(OverlayType.SUBTITLE, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean byUser) {
		selectedIndex = position;
		if (listener != null) {
			listener.setOption(OverlayType.SUBTITLE, control.getTag(), position);
			if (byUser) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION,
								EventAction.UI_FLICK, "OverlaySubtitle",
								-1);
			}
		}
	}


	@Override
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// Refreshes the selector after the base class has recorded the new state.
		refreshSelector();
	}
}
