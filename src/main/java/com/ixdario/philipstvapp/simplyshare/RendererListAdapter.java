/*
 * Base list adapter that draws one "send to" row per AppDevice. Subclasses supply the device list,
 * the host activity, the selected device and whether subtext is shown. notifyDataSetChanged
 * refreshes the subclass's items before telling the list view. The view then reads the new items
 * through getCount, getItem and getView.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.tvdata.ServiceType;

import java.util.List;

public abstract class RendererListAdapter
        extends BaseAdapter {
    public abstract List getItems();

    public abstract void refreshItems();

    public abstract Activity getHostActivity();

    public abstract AppDevice getSelectedItem();

    public abstract boolean isShowingSubtext();

    public int getCount() {
        // A null list yields zero rows, which keeps getView from being called.
        return getItems() != null ? getItems().size() : 0;
    }

    public Object getItem(int position) {
        return getItems() != null ? getItems().get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    public View getView(int position, View layout, ViewGroup parent) {
        View row = layout;
        // A row is inflated only when no recycled view is given; new rows take full width (-1) and
        // a fixed height from the top-bar dimension.
        if (row == null) {
            row = View.inflate(getHostActivity(), R.layout.renderer_list_row, null);
            row.setLayoutParams(new AbsListView.LayoutParams(-1, getHostActivity().getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height)));
        }
        AppDevice renderer = (AppDevice) getItem(position);
        String friendlyName = renderer.getFriendlyName();
        TextView rendererText = (TextView) row.findViewById(R.id.renderer_text);
        TextView rendererSubtext = (TextView) row.findViewById(R.id.renderer_subtext);
        ImageView pushButton = (ImageView) row.findViewById(R.id.renderer_push_button);
        // The device's friendly name fills the single placeholder of the player_send_to string.
        rendererText.setText(String.format(getHostActivity().getResources().getString(R.string.player_send_to), new Object[]{friendlyName}));
        RendererController playback = (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
        // Without a playback capability the visibility is left untouched, so a recycled row keeps
        // whatever its previous device set.
        if (playback != null) {
            // The subtext replaces the push button only when the renderer lacks playlist support
            // and the subclass asks for subtext.
            if ((playback.supportsPlaylist) || (!isShowingSubtext())) {
                rendererSubtext.setVisibility(View.GONE);
                pushButton.setVisibility(View.VISIBLE);
            } else {
                rendererSubtext.setVisibility(View.VISIBLE);
                pushButton.setVisibility(View.GONE);
            }
        }
        // The push button shows as selected when this device equals the subclass's selected
        // device.
        pushButton.setSelected(renderer.equals(getSelectedItem()));
        return row;
    }

    public void notifyDataSetChanged() {
        getCount();
        // refreshItems runs before the base notification so the list reads the updated items.
        refreshItems();
        super.notifyDataSetChanged();
    }
}
