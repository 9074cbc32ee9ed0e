/*
 * Provides a single stop-recording button. Taps and flicks both report RECORD_STOP with the
 * control's tag to the listener through setChecked. The checked flag is true only when the
 * position equals the ordinal of VisibilityState.OFF. A tap always logs and reports. A flick first
 * stores the position in selectedIndex and reports only when it is animated and a listener is
 * attached.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public final class RecordStopControl extends ControlAdapter {
    public RecordStopControl(ContextualControl contextualControl) {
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
        // Background and scale type are set only on a fresh ImageView, while the stop icon is set
        // on every call, so a recycled view also shows it.
        View row = oldView;
        if (oldView == null) {
            row = new ImageView(this.control.getContext());
            ((ImageView) row).setScaleType(ScaleType.CENTER);
            ((ImageView) row).setBackgroundResource(R.drawable.dw_white_circle_bg);
        }
        ((ImageView) row).setImageResource(R.drawable.cxc_ic_stop_w_i);
        return row;
    }

    @Override
    public final void onPositionChanged(int position) {
        // The tap path needs a listener because it is not null-checked. The analytics event is
        // sent before the listener is used.
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "OverlayRecording", -1);
        this.listener.setChecked(OverlayType.RECORD_STOP, this.control.getTag(), VisibilityState.OFF.ordinal() == position);
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean animated) {
        // selectedIndex is stored before the checks, so non-animated changes and changes with no
        // listener still update it.
        this.selectedIndex = position;
        if (this.listener != null && animated) {
            Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "OverlayRecording", -1);
            this.listener.setChecked(OverlayType.RECORD_STOP, this.control.getTag(), VisibilityState.OFF.ordinal() == position);
        }
    }
}
