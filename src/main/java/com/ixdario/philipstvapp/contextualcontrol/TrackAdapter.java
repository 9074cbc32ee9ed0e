/*
 * Shows track choices as numbered circles, one for each listener item, under a track label.
 * getOverlayPosition returns the same item count. A tap opens the TRACK overlay with no enabled
 * check. The end of an animated scroll stores the index as the TRACK option and logs a flick when
 * the user made it.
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

public class TrackAdapter extends ControlAdapter {
	private static final String TAG = TrackAdapter.class.getSimpleName();

	public TrackAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public final int getOverlayPosition() {
		// The overlay position equals the item count; for example, 3 listener items give 3.
		return getCount();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Each item shows its own index as text, so the labels run 0, 1, 2 and so on.
	 */
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		if (view == null) {
			TextView text = new TextView(control.getContext());
			view = text;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, control
					.getResources().getDimension(
							R.dimen.control_overlay_button_text_size));
			text.setTextColor(Color.BLACK);
			text.setBackgroundResource(R.drawable.dw_white_circle_bg);
			text.setGravity(Gravity.CENTER);
		}
		((TextView) view).setText(String.valueOf(position));

		return view;
	}

	public final void bindLabel(TextView label) {
		super.bindLabel(label);
		setLabelText(control.getResources().getString(R.string.cxc_track));
	}

	public int getCount() {
		// No listener means zero items.
		return listener != null ? listener.getCount() : 0;
	}

	@Override
	public final void onOverlaySelectionChanged(OverlayType type, int index) {

	}

	@Override
	public final void onPositionChanged(int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION,
						EventAction.UI_TAP, "OverlayTrack",
						-1);
		// Unlike the speed and subtitle adapters, this has no enabled or listener check, and the
		// listener is passed even when it is null.
		showOverlay(OverlayType.TRACK, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean byUser) {
		selectedIndex = position;
		if (listener != null) {
			listener.setOption(OverlayType.TRACK, control.getTag(), position);
			// Flick analytics only for scrolls the user made.
			if (byUser) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION,
								EventAction.UI_FLICK, "OverlayTrack",
								-1);
			}
		}
	}
}
