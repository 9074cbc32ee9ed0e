/*
 * One-position previous button that can be disabled: the inherited enabled flag picks between the
 * normal icon on a white circle and the inactive icon on the disabled circle background. Taps act
 * only while enabled and with a listener attached, reporting PREVIOUS as unchecked and tracking a
 * previous analytics event. Changing the enabled state refreshes the selector so the button can be
 * drawn again with the matching drawables.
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
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public final class PreviousItem extends ControlAdapter {
    public PreviousItem(ContextualControl contextualControl) {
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

    /* Previous image */
    @SuppressWarnings("deprecation")
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
        ImageView view = (ImageView) convertView;

        if (view == null) {
            view = new ImageView(control.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        // Image and background are both set on every call because a recycled view may have been
        // drawn in the other state.
        if (enabled) {
            view.setImageResource(R.drawable.cxc_ic_previous);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        } else {
            view.setImageResource(R.drawable.cxc_ic_previous_i);
            view.setBackgroundResource(R.drawable.dw_cac_disabled_circle_bg);
        }

        return view;
    }

    // When Label is pressed
    @Override
    public final void onPositionChanged(int position) {
        // A disabled button ignores the tap entirely, analytics included.
        if (enabled && listener != null) {
            listener.setChecked(OverlayType.PREVIOUS, control.getTag(), false);
            Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                    EventAction.CAC_PREVIOUS, "Previous",-1);

        }
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean fromLabel) {
        // Nothing to do.
    }

    @Override
    /* format label position text */
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);
        // Same label in both states; only the drawn button changes with enabled.
        setLabelText(control.getResources().getString(
                R.string.cxc_previous));
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The refresh runs after the base update, so any redraw reads the new enabled value.
        refreshSelector();
    }
}
