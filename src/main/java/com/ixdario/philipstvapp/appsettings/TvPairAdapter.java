/*
 * List adapter over the pairing screen's TV device list: each row shows a device's friendly name
 * and, for the selected device, its connection and data status. Rows take one of three looks:
 * unselected, selected without JSON notification capability (offline colour, disabled icon), or
 * selected with it, where a progress spinner replaces the icon until the TV data manager reports
 * READY.
 */
package com.ixdario.philipstvapp.appsettings;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.UpdateState;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Checks;

final class TvPairAdapter extends BaseAdapter {

    final TVPair pair;

    TvPairAdapter(TVPair tVPair) {
        pair = tVPair;
    }

    @Override
    public final int getCount() {
        // A null device list counts as empty, so the list shows no rows.
        return pair.tvDevices == null ? 0 : pair.tvDevices.size();
    }

    @Override
    public final Object getItem(final int position) {
        // Rows expose no item object; getView reads pair.tvDevices by position directly.
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        final AppDevice tvDevice = (AppDevice) pair.tvDevices.get(position);

        if (view == null) {
            view = pair.getActivity().getLayoutInflater().inflate(R.layout.item_tv, parent, false);
        }

        final TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(tvDevice.dbDevice.friendlyName);

        final ImageView iconView = (ImageView) view.findViewById(R.id.tv_icon);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.tv_selecting_progress);

        if (tvDevice.selected) {

            // Without JSON notification capability the selected TV is drawn in the offline colour
            // with a selected but disabled icon and no spinner.
            if (!tvDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                iconView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                nameView.setTextColor(AppUtils.getColor(pair.getResources(), R.color.mn_setting_item_selected_offline));

                iconView.setSelected(true);
                iconView.setEnabled(false);
            } else {
                nameView.setTextColor(AppUtils.getColor(pair.getResources(), R.color.mn_pairing_tv_name_textcolor));
                // Bold marks the connected selected TV; the unselected branch sets DEFAULT again
                // for recycled rows.
                nameView.setTypeface(Typeface.DEFAULT_BOLD);

                iconView.setSelected(true);
                iconView.setEnabled(true);

                boolean isTvDataReady = false;
                // The services array is indexed by ServiceType ordinal; a missing data manager
                // counts as not ready.
                if (tvDevice.services[ServiceType.TV_DATA_MANAGER.ordinal()] != null) {
                    Checks.check(AppDevice.TAG, tvDevice.services[ServiceType.TV_DATA_MANAGER.ordinal()] instanceof TvDataManager);
                    isTvDataReady = ((TvDataManager) tvDevice.services[ServiceType.TV_DATA_MANAGER.ordinal()]).state == UpdateState.READY;
                }

                // Any state other than READY shows the spinner instead of the icon; INVISIBLE
                // rather than GONE keeps the row's layout size fixed.
                if (isTvDataReady) {
                    progress.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // Unselected rows reset colour, typeface, visibility and icon flags, since a recycled
            // view may still carry a selected row's styling.
            nameView.setTextColor(AppUtils.getColor(pair.getResources(), R.color.mn_pairing_tv_name_textcolor));
            nameView.setTypeface(Typeface.DEFAULT);
            iconView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);

            iconView.setSelected(false);
            iconView.setEnabled(true);
        }

        return view;
    }
}
