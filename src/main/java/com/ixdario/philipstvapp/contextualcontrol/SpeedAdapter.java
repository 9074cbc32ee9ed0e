/*
 * Presents speed choices as numbered circle items labelled with the speed string. A tap opens the
 * SPEED overlay when the control is enabled. The end of an animated scroll sends the settled index
 * to the listener as a value. The item count is taken from the base class's getOverlayPosition.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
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

public class SpeedAdapter extends ControlAdapter {
	private static final String TAG = SpeedAdapter.class.getSimpleName();

	public SpeedAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public int getCount() {
		// The count is whatever the base class reports as the overlay position.
		return getOverlayPosition();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		if (view == null) {
			TextView text = new TextView(control.getContext());
			view = text;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, control
					.getResources().getDimension(
							R.dimen.control_overlay_button_text_size));
			text.setTextColor(AppUtils.getColor(control.getResources(),
					R.color.cxc_button_name));
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.BLACK);
			text.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		// Numbers are written only once a listener is attached; without one, a recycled view keeps
		// its earlier text.
		if (listener != null) {
			((TextView) view).setText(String.valueOf(position));
		}
		// The background is reset on every bind because a recycled view may have been drawn under
		// the other enabled state.
		if (enabled) {
			((TextView) view).setBackgroundResource(R.drawable.dw_white_circle_bg);
		} else {
			((TextView) view).setBackgroundResource(R.drawable.dw_cac_disabled_circle_bg);
		}
		return view;
	}

	public final void bindLabel(TextView label) {
		super.bindLabel(label);
		setLabelText(control.getResources().getString(R.string.al_speed));
	}

	/**
	 * Overlay selection changes are ignored by this adapter.
	 */
	@Override
	public final void onOverlaySelectionChanged(OverlayType type, int index) {

	}

	@Override
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// The selector receives the inverse of the new state, so disabling passes true.
		setSelectorEnabled(!enable);
	}

	@Override
	public final void onPositionChanged(int position) {
		// A disabled control logs nothing and opens no overlay.
		if(enabled) {
			Analytics.trackEvent(EventCategory.UI_USER_ACTION,
							EventAction.UI_TAP, "OverlaySpeed",
							-1);
			showOverlay(OverlayType.SPEED, position, listener);
		}
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean byUser) {
		selectedIndex = position;
		if (listener != null) {
			// The index is sent as a value, whereas the track, subtitle and styles adapters send
			// an option.
			listener.setValue(OverlayType.SPEED, control.getTag(), position);
			if (byUser) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION,
								EventAction.UI_FLICK, "OverlaySpeed",
								-1);
			}
		}
	}
}
