/*
 * One-position cancel button for voice search: it draws the search-close icon in a white circle,
 * labels itself with the list-picker cancel string, and on a tap reports VOICESEARCHCLOSE as
 * unchecked to the listener under the control's tag. Flicks are ignored.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public final class VoiceSearchCloseItem extends ControlAdapter {

    public VoiceSearchCloseItem(ContextualControl contextualControl) {
        super(contextualControl);
    }

    @Override
    public final int getCount() {
        // One position only, so the selector cannot be flicked to a different state.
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

    /* Voice search close image */
    @Override
    @SuppressWarnings("deprecation")
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;

        if (view == null) {
            view = new ImageView(control.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }

        view.setImageResource(R.drawable.search_close_n);

        return view;
    }

    // When Label is pressed
    @Override
    public final void onPositionChanged(int position) {
        // Checked is fixed at false; the tap is dropped when there is no listener.
        if (listener != null) {
            listener.setChecked(OverlayType.VOICESEARCHCLOSE, control.getTag(), false);
        }
    }

    @Override
    public final void onPositionChangedAnimated(int labelPosition, boolean fromLabel) {
        // Nothing to do.
    }

    @Override
    public final void bindLabel(TextView labelView) {
        super.bindLabel(labelView);

        // The label reuses the list-picker cancel string and is set after the base binding, so it
        // is applied last.
        setLabelText(control.getResources().getString(
                R.string.list_pickers_cancel));
    }
}
