/*
 * Grid adapter over the loader's gallery items. Each image is shown as a square thumbnail decoded
 * in the background by a ThumbnailTask, or as the placeholder drawable when the item has no image
 * path. Cells are inflated once and reused, getCount reads the size of the loader's list, and
 * items and ids are not exposed.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

final class GalleryAdapter extends BaseAdapter
{
    int thumbnailSize;
    Drawable placeholder;
    final MediaGalleryLoader loader = new MediaGalleryLoader();

    @Override
    public final int getCount()
    {
        return loader.items == null ? 0 : loader.items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            AspectRatioLayout layout = (AspectRatioLayout) View.inflate(DeviceUtils.getContext(), R.layout.al_gallery_grid_item, null);
            layout.setAspectRatioMode(1);
            layout.setVideoSize(100, 100);
            convertView = (View) layout;
        }

        ImageDownloader imageDownloader = (ImageDownloader) convertView.findViewById(R.id.al_grid_icon);
        GalleryItem item = (GalleryItem) loader.items.get(position);
        if (item != null)
        {
            if (item.imagePath != null)
            {
                int size = thumbnailSize;
                // A reused cell may still have a task running for its previous item; marking that
                // task cancelled keeps its result out of this cell, so only the newest task fills
                // it.
                if (imageDownloader.downloader != null)
                {
                    imageDownloader.downloader.cancelled = true;
                }
                imageDownloader.downloader = new ThumbnailTask(imageDownloader, item.imagePath, size);
                imageDownloader.downloader.execute();
            }
            else
            {
                imageDownloader.setImageDrawable(placeholder);
            }
        }
        return convertView;
    }
}
