/*
 * Renders each Ambilight mode as one full page in a snapping pager. Subclasses supply the
 * activity, the page count, the label texts and whether the take-back-control button shows, and
 * getView binds these into a view inflated from ambilight_modes, whose root is a
 * FourColorGradient. There is no item data, so the position alone selects the labels. When the
 * button is shown, the sub label shows the follow-app info string, and the button's clicks go to
 * onClick, which does nothing here unless a subclass overrides it.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdario.philipstvapp.BuildConfig;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.FourColorGradient;
import com.ixdario.philipstvapp.widgets.SnappingAdapter;
import com.ixdario.philipstvapp.widgets.ViewMode;

public abstract class AmbilightModeAdapter extends SnappingAdapter implements View.OnClickListener {
    private static final String TAG = AmbilightModeAdapter.class.getSimpleName();

    /**
     * Must be assigned before setSubLabel is called, because that method looks up the sub_label
     * child inside this view.
     */
    FourColorGradient gradientView;

    abstract Activity getActivity();

    abstract int getModeCount();

    abstract String getLabel(int position);

    abstract String getSubLabel(int position);

    abstract boolean isTakeBackControlVisible();

    @Override
    public final ViewMode createLayoutParams() {
        return ViewMode.PAGE;
    }

    @Override
    public final boolean isEmptyAdapter() {
        return true;
    }

    @Override
    public int getCount() {
        return getModeCount();
    }

    @Override
    public Object getItem(int position) {
        // Items are not modelled; getView fetches the texts by position through the abstract
        // getters instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        if (returnView == null) {
            // The cast requires the layout root to be a FourColorGradient. It sits outside the
            // try, so a mismatch propagates instead of being logged.
            returnView = (FourColorGradient) getActivity().getLayoutInflater().inflate(R.layout.ambilight_modes, parent, false);
        }
        // Any failure while binding is logged in debug builds only, and the partly bound view is
        // still returned to the pager.
        try {
            final TextView label = (TextView)returnView.findViewById(R.id.label);
            final TextView subLabel = (TextView)returnView.findViewById(R.id.sub_label);
            label.setText(getLabel(position));
            subLabel.setText(getSubLabel(position));
            final Button takeBackControl = (Button) returnView.findViewById(R.id.take_back_control);
            // Clicks reach this adapter's onClick, which is empty here but not final, so a
            // subclass can handle the take-back action.
            takeBackControl.setOnClickListener(this);
            label.setTextColor(AppUtils.getColor(getActivity().getResources(), R.color.al_mode_label_text_color));
            subLabel.setTextColor(AppUtils.getColor(getActivity().getResources(), R.color.al_mode_sub_label_text_color));

            // Both branches overwrite the sub label set above. The final text is the follow-app
            // info string whenever the button is visible, and the position's own sub label
            // otherwise.
            if (isTakeBackControlVisible()) {
                takeBackControl.setVisibility(View.VISIBLE);
                String message = getActivity().getResources().getString(R.string.al_follow_app_info);
                subLabel.setText(message);
            } else {
                takeBackControl.setVisibility(View.GONE);
                subLabel.setText(getSubLabel(position));
            }
            // Pages that are not clipped to rounded corners get a solid gallery background colour
            // behind them.
            boolean rounded = ((FourColorGradient)returnView).clipRounded;
            if (!rounded){
                returnView.setBackgroundColor(AppUtils.getColor(getActivity().getResources(), R.color.app_gallery_background));
            }
        } catch (Exception ex) {
            if (BuildConfig.DEBUG) Log.d(TAG, "getView have Exception " + ex);
        }

        return returnView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public final void setSubLabel(String text){
        final TextView view = (TextView)gradientView.findViewById(R.id.sub_label);
        view.setText(text);
    }

    @Override
    public void onClick(View v) {

    }
}
