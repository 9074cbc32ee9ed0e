/*
 * Channel selector whose positions mirror the listener's item count, each drawn as a single-line
 * black text label taken from the listener's TRACK labels. Its overlay position is redefined as
 * that same count, so anything reading the overlay position follows the channel list. A tap opens
 * the CHANNEL overlay at the tapped index. A settled flick stores the index and reports it to the
 * listener as a TRACK option under the control's tag. The label is the channel string, and overlay
 * selection changes are ignored.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.graphics.Color;
import android.text.TextUtils;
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

/**
 * Runtime managed channel button.
 */
public class ChannelItem extends ControlAdapter {
    private static final String TAG = ChannelItem.class.getSimpleName();

    public ChannelItem(ContextualControl contextualControl) {
        super(contextualControl);
    }

    @Override
    public final int getOverlayPosition() {
        // Overlay position and count are the same value: with 12 items from the listener both
        // return 12, and with no listener both return 0.
        return getCount();
    }

    @Override
    public int getCount() {
        // The count comes entirely from the listener; nothing is stored here.
        if (listener != null) {
            return listener.getCount();
        } else {
            // Nothing to show.
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* Channel label */
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        TextView view = (TextView) convertView;

        if (view == null) {
            view = new TextView(control.getContext());
            // Single line with an end ellipsis keeps long channel names to one line; the size is
            // applied in pixels because getDimension returns pixels.
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    control.getResources().getDimension(
                            R.dimen.control_overlay_button_text_size));
            view.setTextColor(Color.BLACK);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
            view.setGravity(Gravity.CENTER);
        }

        if (listener != null) {
            // Labels are looked up under TRACK, the same type used when a flick reports the
            // option; the empty-string prefix turns the label into text.
            view.setText("" + listener.getLabel(OverlayType.TRACK, position));
        }

        return view;
    }

    @Override
    public final void onPositionChanged(int position) {
        // Analytics
        Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.UI_TAP, "OverlayChannel", -1);
        // CHANNEL picks the overlay, while the listener supplies its options.
        showOverlay(OverlayType.CHANNEL, position, listener);
    }

    @Override
    public final void onPositionChangedAnimated(final int selectedIndex, boolean fromUser) {
        this.selectedIndex = selectedIndex;
        if (listener != null) {
            listener.setOption(OverlayType.TRACK, control.getTag(), selectedIndex);
            if (fromUser) {
                // Analytics
                Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                        EventAction.UI_FLICK, "OverlayChannel", -1);
            }
        }
    }

    @Override
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);
        setLabelText(control.getResources().getString(
                R.string.cxc_channel));
    }

    @Override
    public final void onOverlaySelectionChanged(OverlayType type, int position) {
        // Nothing to do
    }
}
