/*
 * Binds the owning fragment's watchLaterItems list to grid rows: counts and items come straight
 * from that list, and getView inflates a watch_later_item row once, caches its views in a
 * WatchLaterViewHolder tag, then fills the title, pin marker and remote image on every call.
 */
package com.ixdario.philipstvapp.watchlater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;

final class WatchLaterAdapter extends BaseAdapter {

    /**
     * The list is read on each call, so changes to it appear after notifyDataSetChanged.
     */
    final WatchLaterFragment owner;

    private WatchLaterAdapter(final WatchLaterFragment fragment) {
        this.owner = fragment;
    }

    WatchLaterAdapter(WatchLaterFragment watchListFragment, byte b) {
        this(watchListFragment);
    }

    @Override
    public final int getCount() {
        return this.owner.watchLaterItems.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.owner.watchLaterItems.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return 0L;
    }


    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // Only a freshly inflated row does the view lookups; a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = this.owner.getActivity().getLayoutInflater().inflate(R.layout
                    .watch_later_item, parent, false);
            final HybridImageView watchLaterIcon = (HybridImageView) convertView.findViewById(R.id
                    .watch_later_icon);
            final ImageView watchLaterPinIcon = (ImageView) convertView.findViewById(R.id
                    .watch_later_pin_icon);
            final TextView watchLaterProgramName = (TextView) convertView.findViewById(R.id
                    .watch_later_program_name);
            final WatchLaterViewHolder holder = new WatchLaterViewHolder(this,
                    watchLaterIcon, watchLaterProgramName, watchLaterPinIcon);
            convertView.setTag(holder);
        }
        final WatchLaterViewHolder holder = (WatchLaterViewHolder) convertView.getTag();
        final HybridImageView icon = holder.icon;
        final ImageView pinIcon = holder.pinIcon;
        final TextView title = holder.title;

        // The list is raw, so an element that is not a WatchLaterItem fails this cast.
        final WatchLaterItem item = (WatchLaterItem) this.owner.watchLaterItems.get(position);
        title.setText(item.title);
        if (item.pinned == true) {
            pinIcon.setImageResource(R.drawable.icon_wl_3_pin_h);
        } else {
            // Cleared explicitly because a recycled row may still show the previous item's pin.
            pinIcon.setImageDrawable(null);
        }

        // The same placeholder serves both while the image loads and when the URL fails to load.
        icon.setDefaultImageResId(R.drawable.go_video_ph);
        icon.setErrorImageResId(R.drawable.go_video_ph);
        icon.setImageUrl(item.imageUrl, this.owner.getEngine()
                .remoteManager.defaultImageLoader);
        return convertView;
    }
}
