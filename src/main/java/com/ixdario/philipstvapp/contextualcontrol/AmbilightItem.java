/*
 * Single-position Ambilight button for the contextual control strip: it draws one fixed image in a
 * white circle, labels itself with the Ambilight string, and reports taps and flicks to the
 * listener as AMBILIGHT checked-state changes under the control's tag. A tap passes whether the
 * tapped position equals the ON ordinal. A settled flick records the new index and always reports
 * checked as true. Overlay selection changes are ignored.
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
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public final class AmbilightItem extends ControlAdapter {
    private static final String TAG = BrightnessItem.class.getSimpleName();

    public AmbilightItem(ContextualControl contextualControl) {
        super(contextualControl);
    }

    @Override
    public final int getCount() {
        // Exactly one position, so the selector has nothing to scroll through and the position
        // arguments elsewhere carry no choice.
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

    /* Ambilight image */
    @SuppressWarnings("deprecation")
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
        ImageView view = (ImageView) convertView;

        // A recycled view is reused as it is, so only a freshly created one needs its scale type
        // and background set; the image is set on every call.
        if (view == null) {
            view = new ImageView(control.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        view.setImageResource(R.drawable.ab_cxc_ll);

        return view;
    }

    // When Label is pressed
    @Override
    public final void onPositionChanged(int position) {
        // Checked is true only when the tapped position equals ON's ordinal, and the tap event is
        // tracked after the listener call.
        listener.setChecked(OverlayType.AMBILIGHT,
                control.getTag(),
                position == VisibilityState.ON.ordinal());
        // Analytics
        Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.UI_TAP, "Ambilight", -1);

    }

    @Override
    public final void onPositionChangedAnimated(final int selectedIndex, boolean fromUser) {
        // The label is set again on each settle, so it shows the Ambilight string whatever the
        // view held before.
        setLabelText(context.getResources().getString(
                R.string.cxc_ambilight));

        this.selectedIndex = selectedIndex;

        if (listener != null) {
            listener.setChecked(OverlayType.AMBILIGHT, control.getTag(), true);
            // Analytics
            if (fromUser) {
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "Ambilight", -1);
            }
        }
    }

    @Override
    /* format label position text */
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);
        setLabelText(context.getResources().getString(
                R.string.cxc_ambilight));
    }

    @Override
    public final void onOverlaySelectionChanged(OverlayType type, int position) {
        // Nothing to do
    }

}
