/*
 * Adapter for a two-entry vertical list that switches the ambient light between two modes, using
 * VisibilityState ordinals as positions. A position change scrolls the list to the other entry.
 * The animated callback records selectedIndex, may update the label, and reports the choice to the
 * listener as the AMBLOUNGE checked state. Every entry is drawn as the same image on a solid
 * background colour.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;
import com.ixdario.philipstvapp.widgets.VerticalList;

/**
 * List adapter for Ambilight buttons.
 */
public final class LightModeListAdapter extends ControlAdapter {

    /** The background color. */
    public int backgroundColor;

    /** The list. */
    public VerticalList list;

    /** The suppress callback. */
    private boolean suppressCallback = false;

    /**
     * Passes null to the base constructor. list and backgroundColor are public fields set by the
     * owner, and list must be assigned before onPositionChanged runs.
     */
    public LightModeListAdapter() {
        super(null);
    }

    @Override
    public final void onPositionChanged(int position) {
        // Acts as a toggle: whichever position is reported, the list scrolls with animation to the
        // other of the two entries.
        if (position == VisibilityState.OFF.ordinal()) {
            list.scrollToPosition(VisibilityState.ON.ordinal(), true);
        } else {
            list.scrollToPosition(VisibilityState.OFF.ordinal(), true);
        }
    }

    @Override
    public final void onPositionChangedAnimated(int position, boolean scroll) {
        if (position == VisibilityState.OFF.ordinal()) {
            // Only the OFF position sets the label here; bindLabel chooses the text from
            // selectedIndex when the label is bound.
            setLabelText(context.getResources().getString(R.string.al_on_loungelight));
        }
        selectedIndex = position;
        if (!suppressCallback) {
            if (listener != null) {
                // The listener receives true only when the new position is the ON ordinal.
                listener.setChecked(OverlayType.AMBLOUNGE, null, VisibilityState.ON.ordinal() == position);
            }
        }
        suppressCallback = false;
    }

    @Override
    public final void bindLabel(TextView label) {
        super.bindLabel(label);
        if (selectedIndex == VisibilityState.ON.ordinal()) {
            setLabelText(context.getResources().getString(R.string.al_on_ambilight));
        } else {
            setLabelText(context.getResources().getString(R.string.al_on_loungelight));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        // Fixed at two entries, matching the OFF and ON ordinals the callbacks use.
        return 2;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int pos) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int pos) {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled view is reused as is; the ImageView cast assumes recycled views were created
        // by this method.
        View result = convertView;
        if (result == null) {
            result = new ImageView(context);
            ((ImageView) result).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // A backgroundColor of 0, the field's default, is treated as unset and falls back to
        // white.
        if (backgroundColor != 0) {
            result.setBackgroundColor(backgroundColor);
        } else {
            result.setBackgroundColor(Color.WHITE);
        }
        ((ImageView) result).setImageResource(R.drawable.ab_cxc_ll);
        return result;
    }
}
