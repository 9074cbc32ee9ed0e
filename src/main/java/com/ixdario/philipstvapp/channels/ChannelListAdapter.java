/*
 * Supplies channel cells to a list or grid by reading the fragment's data manager on every call,
 * so the count, the items and the views all follow the manager's active channel list at that
 * moment. getView inflates a cell once and stores its child views in a ChannelItemViewHolder tag.
 * On every bind it fills the preset number, then either the logo or the channel name, then the
 * current program title from the fragment's channelData. While the manager is null the adapter
 * reports zero items and shows blank text.
 */
package com.ixdario.philipstvapp.channels;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

final class ChannelListAdapter extends BaseAdapter {

    final ChannelListFragment fragment;

    ChannelListAdapter(final ChannelListFragment channelListFragment) {
        this.fragment = channelListFragment;
    }

    @Override
    public final int getCount() {
        TvDataManager manager = this.fragment.getDataManager();
        // A null manager gives zero, so the list stays empty until the fragment has a data
        // manager.
        return manager != null ? manager.getActiveChannelCount() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        TvDataManager manager = this.fragment.getDataManager();
        // Returns null when there is no manager, so callers must handle a null item.
        return manager != null ? manager.getActiveListChannel(position) : (Object) null;
    }

    @Override
    public final long getItemId(final int position) {
        return (long) 0;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Set custom properties on AspectRatioLayout.
            AspectRatioLayout aspectRatioLayout = (AspectRatioLayout)
                this.fragment.getActivity().getLayoutInflater().inflate(R.layout.channel_item, parent, false);
            aspectRatioLayout.setAspectRatioMode(1);
            // this calculates to 1.57
            aspectRatioLayout.setVideoSize(157, 100);
            view = (View) aspectRatioLayout;
            final ImageView icon = (ImageView) view.findViewById(R.id.channel_icon);
            final TextView iconName = (TextView) view.findViewById(R.id.channel_icon_name);
            final TextView preset = (TextView) view.findViewById(R.id.channel_preset);
            final TextView programName = (TextView) view.findViewById(R.id.channel_program_name);
            view.setTag(new ChannelItemViewHolder(icon, preset, programName, iconName));
        }
        final ChannelItemViewHolder channelItemViewHolder = (ChannelItemViewHolder) view.getTag();
        final ImageView icon = channelItemViewHolder.icon;
        final TextView preset = channelItemViewHolder.preset;
        final TextView programName = channelItemViewHolder.programName;
        final TextView iconName = channelItemViewHolder.iconName;

        // Reset logo to blank.
        icon.setImageBitmap(null);

        // The manager is fetched again here, not cached, so each bind sees the fragment's current
        // manager.
        TvDataManager manager = this.fragment.getDataManager();
        if (manager == null) {
            programName.setText("");
            preset.setText("");
        } else {
            // A null result, for example for a position outside the active list, takes the else
            // branch, which clears the text.
            Channel2 channel = manager.getActiveListChannel(position);
            if (channel != null) {
                preset.setText(String.valueOf(channel.getPresetNumber()));
                // The logo is requested in pixels at the grid logo dimensions, for the channel
                // type the channel manager currently reports.
                Bitmap bitmap =
                    manager.getChannelLogo(
                        channel,
                        manager.channelManager.getCurrentChannelType(),
                        parent.getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_width),
                        parent.getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_height));
                if (bitmap != null) {
                    // show icon and clear the name
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageBitmap(bitmap);
                    iconName.setText("");
                } else {
                    // show textview and hide icon
                    if (channel.getName() != null) {
                        // This runs only when the name is non-null. INVISIBLE keeps the icon's
                        // space in the layout. With a null name, the icon's visibility and the
                        // name text stay as the recycled cell had them.
                        icon.setVisibility(View.INVISIBLE);
                        iconName.setVisibility(View.VISIBLE);
                        iconName.setText(channel.getName());
                    }
                }
                // Show program info when available.
                if (this.fragment.channelData != null) {
                    // This runs only when the fragment has channelData. Without it, programName
                    // keeps whatever text a previous bind left.
                    ProgramInfo program = this.fragment.channelData.getProgram(channel);
                    if (program != null) {
                        programName.setText(program.title);
                    } else {
                        // No program for this channel clears the title, so a recycled cell does
                        // not show another channel's program.
                        programName.setText("");
                    }
                }
            } else {
                // No channel. Clear the text.
                programName.setText("");
                // The icon was already blanked above, so a missing channel leaves an empty cell.
                preset.setText("");
            }
        }

        return view;
    }
}
