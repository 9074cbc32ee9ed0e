/*
 * Provides a slideshow option selector whose items are text circles labelled by the listener. The
 * item count is whatever getOverlayPosition returns. A tap logs an event and forwards the
 * SLIDESHOW overlay type, the position and the listener to showOverlay. A flick stores the
 * position and sets it as the SLIDESHOW option on the listener, logging an event only when the
 * change is animated.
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

public class SlideShowControl extends ControlAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = SlideShowControl.class.getSimpleName();

	public SlideShowControl(ContextualControl control) {
		super(control);
	}

	@Override
	public int getCount() {
		// The count is taken from getOverlayPosition, which is not overridden here, so the number
		// of items follows whatever the base class returns.
		return this.getOverlayPosition();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View row = convertView;
		// A new TextView is styled once: text size in pixels from a dimension resource, black
		// centred text, white circle background. Its text is then set on every call from
		// listener.getLabel(SLIDESHOW, position). Concatenating with "" turns any returned object
		// into text. This requires a non-null listener.
		if (convertView == null) {
			row = (TextView) new TextView(control.getContext());
			((TextView) row).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(float) control.getResources().getDimension(
							R.dimen.control_overlay_button_text_size));
			((TextView) row).setTextColor(Color.BLACK);
			((TextView) row).setGravity(Gravity.CENTER);
			((TextView) row).setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((TextView) row).setText(""
                + this.listener.getLabel(OverlayType.SLIDESHOW, position));
		return row;
	}

	@Override
	public final void onPositionChanged(int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "OverlaySlideShow",-1L);
		// The tapped position and the current listener, possibly null, are forwarded.
		showOverlay(OverlayType.SLIDESHOW, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean animated) {
		selectedIndex = position;
		if (listener != null) {
			// The option is set for every change made while a listener exists. Only the analytics
			// event depends on animated.
			listener.setOption(OverlayType.SLIDESHOW, this.control.getTag(), position);
			if (animated) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "OverlaySlideShow",-1L);
			}
		}
	}

  @Override
  public final void bindLabel(TextView label) {
        super.bindLabel(label);
        setLabelText(control.getResources().getString(R.string.cxc_slideshow));
    }

    /**
     * Overlay selection changes are ignored by this control.
     */
    @Override
    public final void onOverlaySelectionChanged(OverlayType overlay, int position) {

    }
}
