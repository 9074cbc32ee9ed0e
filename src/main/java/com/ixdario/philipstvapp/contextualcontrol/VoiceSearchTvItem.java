/*
 * Two-position voice search toggle whose positions index the VisibilityState values, showing the
 * normal TV search icon for ON and the highlighted one for OFF. A tap while enabled asks
 * selectItem for the opposite position. A settled position is reported to the listener as
 * VOICESEARCHTV, checked when it is OFF. Setting enabled refreshes the selector and sets the
 * selector's own enabled flag to the inverse; a disabled item is drawn on a gray circle.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public final class VoiceSearchTvItem extends ControlAdapter {

    public VoiceSearchTvItem(ContextualControl contextualControl) {
        super(contextualControl);
    }

    @Override
    public final int getCount() {
        // Two positions, and position p is drawn as VisibilityState.values()[p].
        return 2;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /* VoiceSearch image */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;

        if (view == null) {
            view = new ImageView(control.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        // The position is used directly as an ordinal, so it must stay below the number of
        // VisibilityState values.
        switch (VisibilityState.values()[position]) {
            case ON:
                view.setImageResource(R.drawable.search_tv_n);
                break;
            case OFF:
                view.setImageResource(R.drawable.search_tv_hl);
                break;
        }
        // The background is applied again on each call, so a recycled view picks up the current
        // enabled state.
        if (enabled) {
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        } else {
            view.setBackgroundResource(R.drawable.dw_gray_circle_bg);
        }

        return view;
    }

    // When Label is pressed
    @Override
    public final void onPositionChanged(int position) {
        if (enabled) {
            // Tapping at OFF's ordinal selects ON's ordinal, and tapping any other position
            // selects OFF's; nothing happens while disabled.
            if (position == VisibilityState.OFF.ordinal()) {
                selectItem(VisibilityState.ON.ordinal(),true);
            } else {
                selectItem(VisibilityState.OFF.ordinal(),true);
            }
        }
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean fromLabel) {
        if (listener != null) {
            // Checked is true exactly when the settled position equals OFF's ordinal, the position
            // drawn with the highlighted icon.
            listener.setChecked(OverlayType.VOICESEARCHTV,
                    control.getTag(),
                    position == VisibilityState.OFF.ordinal());
        }
    }

    @Override
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);

        setLabelText(control.getResources().getString(R.string.search_tv));
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshSelector();
        // The selector gets the opposite of the item's flag: enabling the item passes false,
        // disabling it passes true.
        setSelectorEnabled(!enabled);
    }
}
