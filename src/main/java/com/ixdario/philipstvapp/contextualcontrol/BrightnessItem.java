/*
 * Brightness button whose position count comes from the inherited overlay position, drawing the
 * same brightness icon in a white circle at every position. A tap tracks analytics and opens the
 * BRIGHTNESS overlay at the tapped position, passing the listener as the overlay's option source.
 * A settled flick stores the index and sends it to the listener as the BRIGHTNESS option under the
 * control's tag. The label is always the brightness string, and overlay selection changes are
 * ignored.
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

/**
 * Runtime managed brightness button.
 */
public class BrightnessItem extends ControlAdapter {
    private static final String TAG = BrightnessItem.class.getSimpleName();

    public BrightnessItem(ContextualControl contextualControl) {
        super(contextualControl);

    }


    @Override
    public int getCount() {
        // The number of positions equals getOverlayPosition(), which this class does not override;
        // a result of 0 leaves the selector with no items.
        return getOverlayPosition();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* Brightness image */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ImageView view = (ImageView) convertView;

        if (view == null) {
            view = new ImageView(control.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        // The image does not depend on position, so every brightness level shows the same icon.
        view.setImageResource(R.drawable.ab_cxc_ab_brightness);

        return view;
    }

    /* Open brightness overlay */
    @Override
    public final void onPositionChanged(int position) {
        // Analytics
        Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.UI_TAP, "OverlayBrightness", -1);
        showOverlay(OverlayType.BRIGHTNESS, position, listener);
    }

    @Override
    public final void onPositionChangedAnimated(final int selectedIndex, boolean fromUser) {
        // Stored before the listener check, so the new index is kept even when no listener is
        // attached.
        this.selectedIndex = selectedIndex;
        if (listener != null) {
            listener.setOption(OverlayType.BRIGHTNESS, control.getTag(), selectedIndex);
            // Flick analytics sit inside the listener check, so no listener means no event.
            if (fromUser) {
                // Analytics
                Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                        EventAction.UI_FLICK, "OverlayBrightness", -1);
            }
        }
    }

    @Override
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);
        setLabelText(control.getResources().getString(
                R.string.al_brightness));
    }

    @Override
    public final void onOverlaySelectionChanged(OverlayType type, int position) {
        // Nothing to do
    }

}
