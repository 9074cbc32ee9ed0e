/*
 * Feeds the fragment's VOD items into a grid, with one cell per item showing its title and
 * thumbnail. New cells are inflated with aspect-ratio settings and get a GridItemHolder tag, and
 * recycled cells reuse that holder. Each call sets the text and image from the item at that
 * position, using the engine's shared image loader.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

final class VodGridAdapter extends BaseAdapter {
    final VodFragment fragment;

    VodGridAdapter(VodFragment vodfragment) {
        super();
        fragment = vodfragment;
    }

    /**
     * The byte argument is ignored; this only calls the one-argument constructor.
     */
    VodGridAdapter(VodFragment vodfragment, byte byte0) {
        this(vodfragment);
    }

    @Override
	public final int getCount() {
        // Zero when the fragment has no item list.
        return fragment.vodItems != null ? fragment.vodItems.size() : 0;
    }

    @Override
	public final Object getItem(int i) {
        // getView reads items straight from the fragment's list, so this returns null and
        // getItemId returns 0.
        return null;
    }

    @Override
	public final long getItemId(int i) {
        return 0L;
    }

    @Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
        android.view.View view2;
        if (view == null) {
            AspectRatioLayout aspectratiolayout = (AspectRatioLayout) fragment.getActivity().getLayoutInflater()
					.inflate(R.layout.vod_grid_item, viewgroup, false);
            // The ratio settings are applied only when a cell is inflated; recycled cells keep the
            // settings they already have.
            aspectratiolayout.setAspectRatioMode(1);
            aspectratiolayout.setVideoSize(677, 1000);
            View itemView = (View) aspectratiolayout;
            GridItemHolder griditemholder = new GridItemHolder((TextView) itemView.findViewById(R.id.cutv_show_title),
                (HybridImageView) itemView.findViewById(R.id.cutv_thumbnail));
			itemView.setTag(griditemholder);
            view2 = itemView;
        } else {
            view2 = view;
        }
        // A recycled view must carry a GridItemHolder tag, so it has to come from this adapter.
        GridItemHolder griditemholder1 = (GridItemHolder) view2.getTag();
        TextView textview = griditemholder1.titleView;
        HybridImageView hybridimageview = griditemholder1.thumbnailView;
        String s = "";
        String s1 = "";
        // A missing list, an index past its end or a null item leaves the title and the image URL
        // as empty strings.
        if (fragment.vodItems != null && !fragment.vodItems.isEmpty() && i < fragment.vodItems.size()) {
            ProgramDetails programdetails = (ProgramDetails) fragment.vodItems.get(i);
            if (programdetails != null) {
                s = programdetails.imageUrl;
                s1 = programdetails.title;
            }
        }
        textview.setText(s1);
        // The same placeholder is set as the default and the error image before the URL is
        // applied.
        hybridimageview.setDefaultImageResId(R.drawable.go_video_ph);
        hybridimageview.setErrorImageResId(R.drawable.go_video_ph);
        hybridimageview.setImageUrl(s, fragment.getEngine().remoteManager.defaultImageLoader);
        return view2;
    }
}
