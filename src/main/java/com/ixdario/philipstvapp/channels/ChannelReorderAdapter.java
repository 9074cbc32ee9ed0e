/*
 * Builds the cells for a reorderable channel list. The items are the channel list passed to the
 * superclass constructor, read back through getItem, and the logos come from the fragment's data
 * manager. Each getView call resets the icon, the preset and the name text. It then fills in the
 * preset number and either the logo or, when there is no logo, the channel name. A null item gets
 * a placeholder drawable. No view holder is kept, so the child views are looked up on every bind.
 */
package com.ixdario.philipstvapp.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

import java.util.List;

public final class ChannelReorderAdapter extends ReorderableListAdapter {

    final ChannelReorderFragment fragment;

    public ChannelReorderAdapter(ChannelReorderFragment channelReorderFragment, Context context, List channels) {
        super(context, channels);
        this.fragment = channelReorderFragment;
    }

    @Override
    public final View getView(final int position, View listitem, ViewGroup parent) {
        // The cast assumes any recycled view was inflated by this adapter as an AspectRatioLayout.
        AspectRatioLayout channelView = (AspectRatioLayout) listitem;

        // Inflate layout if view doesn't exist yet.
        if (channelView == null) {
            final View view =
                this.fragment.getActivity().getLayoutInflater().inflate(R.layout.channel_item, parent, false);
            channelView = (AspectRatioLayout) view;
            channelView.setAspectRatioMode(1);

            // this calculates to 1.57
            channelView.setVideoSize(157, 100);
        }
        // These lookups run on every call, including for recycled cells.
        final ImageView channelIcon = (ImageView) ((View) channelView).findViewById(R.id.channel_icon);
        final TextView channelPreset = (TextView) ((View) channelView).findViewById(R.id.channel_preset);
        final TextView channelProgramName = (TextView) ((View) channelView).findViewById(R.id.channel_program_name);

        // Reset views.
        AppUtils.setImageBitmap(channelIcon, null);
        // Resetting first stops a recycled cell from showing the previous channel's data.
        channelPreset.setText("");
        channelProgramName.setText("");

        // No null check is made, so the manager must exist whenever a non-null channel is bound.
        TvDataManager manager = this.fragment.getDataManager();

        final Channel2 channel = (Channel2) this.getItem(position);
        if (channel != null) {
            channelPreset.setText(String.valueOf(channel.getPresetNumber()));
            Bitmap logoBitmap =
                manager.getChannelLogo(
                    (Channel2) this.getItem(position),
                    manager.channelManager.getCurrentChannelType(),
                    parent.getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_width),
                    parent.getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_height));
            if (logoBitmap != null) {
                AppUtils.setImageBitmap(channelIcon, logoBitmap);
            } else {
                // With no logo, the channel name is shown in the program-name view.
                channelProgramName.setText(channel.getName());
            }
        } else {
            channelPreset.setText("");
            // A null item shows this placeholder drawable in place of a logo.
            channelIcon.setImageResource(R.drawable.pl_video_layer);
        }

        return (View) channelView;
    }
}
