/*
 * Acts as a three-position repeat selector whose positions are RepeatMode ordinals. The
 * constructor starts at OFF, and getView picks the icon for each position. A tap opens the REPEAT
 * overlay at the next mode, wrapping around. A flick stores the position and pushes it to the
 * listener as the REPEAT value, logging an event only when the change is animated.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.ccoverlay.RepeatMode;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public final class RepeatControl extends ControlAdapter {
    public RepeatControl(ContextualControl contextualControl) {
        super(contextualControl);
        // selectedIndex begins at the OFF ordinal, before any user input.
        this.selectedIndex = RepeatMode.OFF.ordinal();
    }

    @Override
    public final int getCount() {
        // This fixed count of 3 must match RepeatMode.values().length, which onPositionChanged
        // uses for wrapping. If the enum changes size, the two disagree.
        return 3;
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
        // Any position that is neither OFF nor REPEAT_ONE, including an unexpected one, gets the
        // repeat-on icon.
        if (position == RepeatMode.OFF.ordinal()) {
            ((ImageView) row).setImageResource(R.drawable.cxc_ic_repeat_off);

        } else if (position == RepeatMode.REPEAT_ONE.ordinal()) {
            ((ImageView) row).setImageResource(R.drawable.cxc_ic_repeat_1_on);
        } else {
            ((ImageView) row).setImageResource(R.drawable.cxc_ic_repeat_on);
        }
        return row;
    }

    @Override
    public final void onPositionChanged(int position) {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "OverlayRepeat", -1);
        // Steps to the next mode. With three modes, position 2 gives (2 + 1) % 3 = 0 and wraps
        // back to the first. No listener is passed here.
        showOverlay(OverlayType.REPEAT, (position + 1) % RepeatMode.values().length, null);
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean animated) {
        this.selectedIndex = position;
        if (this.listener != null) {
            // The value is sent on every change with a listener, animated or not. Only the
            // analytics event depends on animated.
            this.listener.setValue(OverlayType.REPEAT, this.control.getTag(), position);
            if (animated) {
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "OverlayRepeat", -1);
            }
        }
    }

    @Override
    public final void bindLabel(TextView view) {
        super.bindLabel(view);
        setLabelText(this.control.getResources().getString(R.string.cxc_repeat));
    }
}
