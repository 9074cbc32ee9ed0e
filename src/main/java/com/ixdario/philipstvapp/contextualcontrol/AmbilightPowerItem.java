/*
 * Single-position power toggle for the Ambilight overlay, built without a ContextualControl, so
 * its views and strings come from the inherited context. A tap tracks an analytics event and
 * reports POWER to the listener with a null tag, checked when the tapped position equals the OFF
 * ordinal. A settled flick only logs analytics, and the label flips between the power-off and
 * power-on strings based on the stored selected index.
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
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public final class AmbilightPowerItem extends ControlAdapter {


    public AmbilightPowerItem() {
        // Passing null here means the control field is not referenced anywhere in this class.
        super(null);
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

    /* Power image */
    @SuppressWarnings("deprecation")
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
        ImageView view = (ImageView) convertView;

        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        view.setImageResource(R.drawable.cxc_ic_power);

        return view;
    }

    // When Label is pressed
    @Override
    public final void onPositionChanged(int position) {
        // Analytics
        Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.UI_TAP, "OverlayAmbilightPower", -1);

        // Without a listener the tap is only tracked.
        if (listener != null) {
            listener.setChecked(OverlayType.POWER, null,
                    position == VisibilityState.OFF.ordinal());
        }
    }

    // When motion stops
    @Override
    public final void onPositionChangedAnimated(int position, boolean fromLabel) {
        // Only flicks with fromLabel true are tracked; selectedIndex is not updated here, so
        // bindLabel reads whatever index the base class holds.
        if (fromLabel) {
            // Analytics
            Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                    EventAction.UI_FLICK, "OverlayAmbilightPower", -1);

        }
    }

    @Override
    /* format label position text */
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);
        // When the stored index is ON's ordinal the label offers power off; any other index, for
        // example OFF's ordinal, shows the power-on text.
        if (selectedIndex == VisibilityState.ON.ordinal()) {
            setLabelText(context.getResources().getString(R.string.cxc_power_off));
        } else {
            setLabelText(context.getResources().getString(R.string.cxc_power_on));
        }
    }

}
