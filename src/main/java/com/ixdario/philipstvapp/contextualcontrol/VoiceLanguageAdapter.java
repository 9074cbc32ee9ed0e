/*
 * Shows voice search language choices as text circles labelled by the listener, with faint text on
 * a grey background while disabled. The count and the overlay position both come from the
 * listener's item count. When enabled, a tap logs the action and opens the VOICESEARCHLANGUAGE
 * overlay. The end of an animated scroll stores the index as that option. setEnabled refreshes the
 * selector, then passes it the inverse of the new state.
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

public class VoiceLanguageAdapter extends ControlAdapter {

    private static final String TAG = VoiceLanguageAdapter.class.getSimpleName();

    public VoiceLanguageAdapter(ContextualControl control) {
        super(control);
    }

    @Override
    public final int getOverlayPosition() {
        // The overlay position equals the item count; with no listener both are 0.
        return getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The label is read from the listener without a null check, so a listener must be set before
     * items are drawn.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            TextView text = new TextView(control.getContext());
            view = text;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, control
                    .getResources().getDimension(
                            R.dimen.control_overlay_button_text_size));
            text.setBackgroundResource(R.drawable.dw_white_circle_bg);
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);

        }
        // The colors and background are reset on every bind because views are recycled. Disabled
        // text uses white at alpha 26 out of 255, about ten percent opaque.
        if (enabled) {
            ((TextView) view).setTextColor(Color.BLACK);
            ((TextView) view).setBackgroundResource(R.drawable.dw_white_circle_bg);
        } else {
            ((TextView) view).setTextColor(Color.argb(26, 255, 255, 255));
            ((TextView) view).setBackgroundResource(R.drawable.dw_gray_circle_bg);
        }
        ((TextView) view).setText(listener.getLabel(OverlayType.VOICESEARCHLANGUAGE, position) + "");


        return view;
    }

    public final void bindLabel(TextView label) {
        super.bindLabel(label);
        setLabelText(control.getResources().getString(R.string.cxc_language_overlay));
    }

    @Override
    public int getCount() {
        // No listener means zero items, so the selector is empty.
        return listener != null ? listener.getCount() : 0;
    }

    @Override
    public final void onPositionChanged(int position) {
        // A disabled control neither logs the tap nor opens the overlay.
        if(enabled) {
            Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                    EventAction.UI_TAP, "OverlayVoiceLanguage",
                    -1);
            // Besides the enabled check, the overlay needs a listener.
            if (listener != null) {
                showOverlay(OverlayType.VOICESEARCHLANGUAGE, position, listener);
            }
        }
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean byUser) {
        selectedIndex = position;
        if (listener != null) {
            // Stores the settled index as the VOICESEARCHLANGUAGE option.
            listener.setOption(OverlayType.VOICESEARCHLANGUAGE, control.getTag(), position);
            if (byUser) {
                Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                        EventAction.UI_FLICK, "OverlayVoiceLanguage",
                        -1);
            }
        }
    }

    @Override
    public final void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // The refresh runs first, then the selector receives the inverse state, so disabling
        // passes true.
        refreshSelector();
        setSelectorEnabled(!enable);
    }
}
