/*
 * Volume selector that also steers a separate mute adapter. Its position count is one more than
 * the inherited overlay position, each position is a text label from the listener's VOLUME labels,
 * and cyclic motion is turned off. Taps open the VOLUME overlay and move the mute adapter to ON.
 * Settled flicks store the index, move mute to ON when the position is above zero, and report the
 * VOLUME option. Overlay changes select OFF on a decrease and ON on an increase. A label of 0 is
 * greyed while mute reports OFF.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.CyclicListControl;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

/**
 * Runtime managed volume button. Also takes care of mute selector position.
 */
public class VolumeItem extends ControlAdapter {
    private static final String TAG = VolumeItem.class.getSimpleName();
    //Muting controller for adding functionality
    public MuteControlAdapter muteController;

    public VolumeItem(ContextualControl contextualControl) {
        super(contextualControl);
    }


    @Override
    public final int getOverlayPosition() {
        // Shifted by one, the same value getCount returns: a base overlay position of 30 gives 31.
        return super.getOverlayPosition() + 1;
    }


    @Override
    public final OverlayFragment showOverlay(OverlayType type,
                                             int selectedIndex,
                                             OverlayDataProvider optionList) {
        // The fragment's mute flag is taken before the mute adapter is changed below, so it holds
        // the state from when the overlay opened; it is true when the adapter's index is 1.
        OverlayFragment fragment = super.showOverlay(type, selectedIndex, optionList);
        if (null != muteController) {
            fragment.muteState = muteController.selectedIndex == 1;
        }

        // Set mute OFF
        if (muteController != null) {
            // After that capture the mute adapter is moved to its ON position and the selector is
            // refreshed.
            muteController.selectItem(VisibilityState.ON.ordinal(), true);
            refreshSelector();
        }

        return fragment;
    }

    // When Label is pressed
    @Override
    public final void onPositionChanged(int position) {
        // Show the overlay
        Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.UI_TAP, "OverlayVolume", -1);

        // With no positions only the tap event is tracked.
        if (getCount() > 0) {
            // When lastIndex is 0 the tapped position moves up by one, so a tap at 0 opens the
            // overlay at 1.
            if (lastIndex == 0) { // shift by one when no volume was set
                position++;
            }

            showOverlay(OverlayType.VOLUME, position, listener);

            // Set mute OFF
            if (muteController != null
                    && muteController.selectedIndex
                    != VisibilityState.ON.ordinal()) {
                muteController.selectItem(VisibilityState.ON.ordinal(), true);
            }
        }
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean fromUser) {
        // Stored before the mute check, so the new index is kept even without a listener.
        selectedIndex = position;
        // Any position above 0 moves a mute adapter that is not at ON back to ON; a settle at 0
        // leaves mute unchanged.
        if (position > 0
                && muteController != null
                && muteController.selectedIndex
                != VisibilityState.ON.ordinal()) {
            new StringBuilder("onItemSelected(").append(position).append(")==> set Mute ON");
            muteController.selectItem(VisibilityState.ON.ordinal(), true);
        }
        if (listener != null) {
            listener.setOption(OverlayType.VOLUME, control.getTag(), position);
            if (fromUser) {
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "OverlayVolume", -1);
            }
        }
    }


    @Override
    /* format label position text */
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);
        setLabelText(control.getResources().getString(
                R.string.cxc_volume));
    }

    @Override
    public final void setSelector(CyclicListControl selector) {
        super.setSelector(selector);
        // Wrap-around is turned off here, so the volume list stops at its first and last
        // positions.
        selector.setCyclicMotion(false); // No circular motion for the volume.
    }

    @Override
    public final void onOverlaySelectionChanged(OverlayType type, int position) {
        new StringBuilder("onOverlaySelectionChanged()==> ").append(type).append("  ").append(position);

        if (muteController != null) {
            new StringBuilder("onOverlaySelectionChanged()==> start Position: ").append(lastIndex);
            new StringBuilder("onOverlaySelectionChanged()==>      selection: ").append(muteController.selectedIndex);
            // Compared with lastIndex: going from 20 to 15 selects OFF; going from 15 to 20
            // selects ON unless the adapter is already there; a position of 0 that is not below
            // lastIndex changes nothing.
            if (position < lastIndex) {
                // decrease Volume
                muteController.selectItem(VisibilityState.OFF.ordinal(), true);
            } else if (position > 0 && muteController.selectedIndex != VisibilityState.ON.ordinal()) {
                // increase Volume while muted
                muteController.selectItem(VisibilityState.ON.ordinal(), true);
            }
        }
        // A position of -1 skips the base handler and only refreshes the selector.
        if (position != -1) {
            super.onOverlaySelectionChanged(type, position);
        } else {
            refreshSelector();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getCount() {
        // One more than the base overlay position, for example 31 positions for a base value of
        // 30.
        return super.getOverlayPosition() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* Volume label */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;

        if (view == null) {
            view = new TextView(control.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, control.getResources().getDimension(R.dimen.control_overlay_button_text_size));
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        // Gray styling needs all three: a mute adapter, a mute state of OFF, and a label at this
        // position that is exactly the string 0.
        if (muteController != null
                && muteController.getMuteState() == VisibilityState.OFF
                && listener.getLabel(OverlayType.VOLUME, position).equals("0")) {
            new StringBuilder("getMuteState:").append(muteController.getMuteState()).append(" volume=")
                    .append(listener.getLabel(OverlayType.VOLUME, position));
            view.setTextColor(Color.GRAY);
            view.setBackgroundResource(R.drawable.dw_cac_disabled_circle_bg);
        } else {
            // Reset on every call so a recycled view drawn gray earlier returns to the normal
            // look.
            view.setTextColor(Color.BLACK);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        // Text is set after either styling branch; the empty-string prefix turns the label into
        // text.
        view.setText("" + listener.getLabel(OverlayType.VOLUME, position));
        return view;
    }

}
