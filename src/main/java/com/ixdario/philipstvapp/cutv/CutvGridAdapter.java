/*
 * Binds the CUTV grid to the fragment's items list. Each cell shows a program thumbnail, its title
 * and a favorite icon, with the views cached in a CutvGridHolder tag and reused. Every bind
 * attaches a new touch listener, so a double tap on the icon toggles that program's favorite
 * through the fragment.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

/**
 * Simple adapter to fill the Cutv Grid
 */
final class CutvGridAdapter extends BaseAdapter {

    final CutvFragment fragment;

    CutvGridAdapter(CutvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        // A null items list gives an empty grid.
        return fragment.items != null ? fragment.items.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        // Returns null for every position; getView reads the bound Program straight from
        // fragment.items instead.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CutvGridHolder holder;
        // A null convertView means a new cell is built. Otherwise its tag already holds the
        // CutvGridHolder created here.
        if (view == null) {

            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

            AspectRatioLayout wrapper = (AspectRatioLayout) inflater.inflate(
                    R.layout.cutv_grid_item, parent, false);

            wrapper.setAspectRatioMode(1);
            wrapper.setVideoSize(157, 100);

            view = (View) wrapper;

            TextView channelNameView = (TextView) view.findViewById(R.id.cutv_show_title);
            HybridImageView imageView = (HybridImageView) view.findViewById(R.id.cutv_thumbnail);
            ImageView favIcon = (ImageView) view.findViewById(R.id.cc_fav_icon);

            holder = new CutvGridHolder(channelNameView, imageView, favIcon);

            view.setTag(holder);
        } else {
            holder = (CutvGridHolder) view.getTag();
        }

        TextView channelNameView = holder.title;
        HybridImageView imageView = holder.thumbnail;
        ImageView favIcon = holder.favIcon;

        // These defaults cover a position past the end or a null item: an empty URL and title and
        // a not-favorite icon. The cell then shows the placeholder image.
        String url = "";
        String title = "";
        boolean favorite = false;
        Program item = null;
        if(fragment.items != null && !fragment.items.isEmpty() && position < fragment.items.size()) {
            item = (Program) fragment.items.get(position);
            if (item != null) {
                url = item.thumbnailUrl;
                title = item.title;
                favorite = item.favorite;
            }
        }

        imageView.setDefaultImageResId(R.drawable.go_video_ph);
        imageView.setErrorImageResId(R.drawable.go_video_ph);
        imageView.setImageUrl(url, fragment.getEngine().remoteManager.defaultImageLoader);
        channelNameView.setText(title);

        // Set on every bind, so a recycled cell's icon targets the current item and position. The
        // item passed here may be null.
        favIcon.setOnTouchListener(new CutvGridTouchListener(this, item, position));

        if (favorite) {
            favIcon.setImageResource(R.drawable.lb_ic_favourite);
        } else {
            favIcon.setImageResource(R.drawable.lb_ic_not_favourite);
        }

        return view;
    }
}
