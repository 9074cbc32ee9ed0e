/*
 * Grid adapter whose rows come straight from the owning gallery's items field, read on each call,
 * so the gallery can swap the list and simply notify. Each tile is inflated once, and its image
 * and label views are kept in a GridItemHolder tag for reuse. On every bind the tile is filled
 * with the entry's thumbnail and display name.
 */
package com.ixdario.philipstvapp.appgallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

/**
 * Adapter used to display items on a {@link AppGalleryView}.<br/>
 */
/* packaged */final class GalleryAdapter extends BaseAdapter {

	final AppGalleryView gallery;

	/**
	 * Creates a new instance of {@link GalleryAdapter}.<br/>
	 * 
	 * @param gallery
	 *            The gallery this adapter serves.
	 */
	/* packaged */GalleryAdapter(final AppGalleryView gallery) {

		this.gallery = gallery;
	}

	public final int getCount() {
        // A null list counts as empty.
        return gallery.items != null ? gallery.items.size() : 0;
    }

	/**
	 * These return no data; the gallery reads entries by position itself in onItemClick.
	 */
	public final Object getItem(final int position) {
		return null;
	}

	public final long getItemId(final int position) {
		return 0;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		if (convertView != null) {

			// Recycled views are checked to be RelativeLayout instances before their holder tag is
			// read.
			Checks.check(AppGalleryView.TAG, convertView instanceof RelativeLayout);
		}

		View result = convertView;

		if (result == null) {

			final AspectRatioLayout item = (AspectRatioLayout) gallery.getActivity().getLayoutInflater().inflate(R.layout.app_gallery_grid_item, parent, false);

			item.setAspectRatioMode(1);
			item.setVideoSize(157, 100);
			result = (View) item;
			final HybridImageView image = (HybridImageView) result.findViewById(R.id.app_gallery_grid_icon);
			final TextView label = (TextView) result.findViewById(R.id.app_gallery_grid_text);

			final GridItemHolder holder = new GridItemHolder();
			holder.image = image;
			holder.label = label;

			result.setTag(holder);
		}

		// Locks on the gallery's items, the same object handleMessage locks around its refresh.
		synchronized (gallery.items) {

			final GridItemHolder holder = (GridItemHolder) result.getTag();
			final HybridImageView image	= holder.image;
			final TextView label		= holder.label;
			
			// An empty id and name are used when the list or the entry is null.
			String id = "";
            String name = "";

			if (gallery.items != null) {

                final TvApplication application = (TvApplication) this.gallery.items.get(position);
				if (application != null) {
					id      = application.id;
					// A smart info entry that has a description shows the description; every other
					// entry shows its label.
					if (application.type != null && application.type.equals("smartinfo") && application.description != null) {
						name = application.description;
					} else {
						name = application.label;
					}
				}
            }

            // The placeholder is set on every bind, including recycled tiles.
            image.setDefaultImageResId(R.drawable.go_image_ph);

			final String thumbnailUrl = com.ixdario.philipstvapp.utils.DeviceHelper.getThumbnailUrl(id, gallery.getDeviceManager());
			// The thumbnail URL is applied only when both the engine and its remote manager exist;
			// otherwise no URL is set on this bind.
			if (gallery.getEngine() != null && gallery.getEngine().remoteManager  != null) {
				image.setImageUrl(thumbnailUrl, gallery.getEngine().remoteManager.certImageLoader);
			}
			label.setText(name);
		}
		
		return result;
	}

}
