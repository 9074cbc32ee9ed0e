/*
 * Turns each entry of getDataSet() into a grid tile. getView inflates or recycles a layout, caches
 * its child views in a GridItemViewHolder tag, and then hands the tile to bindView to fill.
 * Subclasses supply the data, selection, display mode, engine and activity through the abstract
 * getters, which are called again on every bind. Image and video thumbnails come from a cached or
 * decoded local file for items on a local server, and from the network loader otherwise. While
 * isPending() is true, every tile shows only its loading bar.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.utils.Checks;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;
import com.ixdario.philipstvapp.widgets.MediaBrowserTextView;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import java.util.Map;

/**
 * Abstract base adapter for media grid items.
 */
public abstract class MediaGridAdapter extends BaseAdapter
{
	/**
	 * The log tag
	 */
	private static final String TAG = MediaGridAdapter.class.getSimpleName();


	public abstract BrowseItem               getDataSet();

    public abstract Map                      getSelectedKeys();

	public abstract AppEngine                getAppEngine();

	public abstract BrowserMode              getDisplayMode();

	public abstract boolean                  isPending();

	public abstract Activity                 getHostActivity();

	public abstract ControlPointManager      getSelectionManager();



	/**
	 * Any item that is not a UPnPAVObject, including a null item, also gets type 0. For
	 * UPnPAVObjects, the integer at key 9 is mapped through UPnPAVInfo.ObjectType.getType, and
	 * only IMAGEITEM yields 0.
	 */
	@Override
	public int getItemViewType(final int position)
    {
		final int           viewType;
		final BrowseItem    dataset = getDataSet();
		final Object        child   = dataset.getItem(position);

		// images use view type 0, everything else view type 1
		if (child instanceof UPnPAVObject)
        {
			viewType = UPnPAVInfo.ObjectType.getType(((UPnPAVObject) child).getIntegerValue(9))
					== UPnPAVInfo.ObjectType.IMAGEITEM ? 0 : 1;
        } else
        {
			viewType = 0;
        }

		return viewType;
	}


	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
    {
		final   UPnPAVObject    item;

				View            itemView;

		if (convertView != null)
        {
			// Recycled views are expected to be RelativeLayouts; the result of the test is handed
			// to Checks.check along with the log tag.
			Checks.check(TAG, convertView instanceof RelativeLayout);
        }

		// The cast requires each data set entry to be a UPnPAVObject or null. Any other type
		// throws ClassCastException here, even while pending.
		item = (UPnPAVObject) getDataSet().getItem(position);

		if (convertView == null)
        {
			final   AspectRatioLayout background;

					ProgressBar     loadingBar;
					HybridImageView thumbnail;
					ImageView       selectBox;

			// The layout is picked by the data set type, not by getItemViewType. IMAGE sets get a
			// 100:100 tile, and every other type gets the video tile at 157:100.
			if (getDataSet().getType() == ItemType.IMAGE)
            {
                background = (AspectRatioLayout) getHostActivity().getLayoutInflater()
                        .inflate(R.layout.content_browser_grid_item, parent, false);
                background.setVideoSize(100, 100);
            } else
            {
                background = (AspectRatioLayout) getHostActivity().getLayoutInflater()
                        .inflate(R.layout.video_grid_item, parent, false);
                background.setVideoSize(157, 100);

            }
            background.setAspectRatioMode(1);
            itemView = (View) background;

			loadingBar  = (ProgressBar) itemView.findViewById(R.id.grid_loading);
			thumbnail   = (HybridImageView) itemView.findViewById(R.id.grid_icon);
			selectBox   = (ImageView) itemView.findViewById(R.id.la_select_box);

            final GridItemViewHolder viewHolder = new GridItemViewHolder();
			viewHolder.loadingBar = loadingBar;
			viewHolder.thumbnail = thumbnail;
            viewHolder.selectBox = selectBox;

            // bindView reads this holder back from the tag, so every tile it binds must carry one.
            itemView.setTag(viewHolder);
        } else
        {
			itemView = convertView;
        }

		// while pending, bind without an item so that the loader is shown
		if (isPending())
        {
			bindView(itemView, null, position);
		}
		else
        {
		    //start binding
			bindView(itemView, item, position);
		}

		return itemView;
	}


	/**
	 * Binds one tile from its holder. A null item shows only the loading bar. Otherwise the
	 * thumbnail and select box are filled for IMAGE or VIDEO data sets, and the loader stays up
	 * until isSelectableAt(position) is true. Data sets of any other type get only the loader
	 * toggle.
	 */
	private void bindView(final View view, final UPnPAVObject item, final int position)
    {
		final GridItemViewHolder    viewHolder;
		final ProgressBar           loadingBar;
		final HybridImageView       thumbnail;
	    final ImageView             selectBox;
		String                      location;

        viewHolder = (GridItemViewHolder) view.getTag();

		loadingBar  = viewHolder.loadingBar;
		thumbnail   = viewHolder.thumbnail;
		selectBox   = viewHolder.selectBox;

		if (item != null)
        {
			// Whether the item's server (string key 66) is local decides between a local file and
			// the network loader below.
			boolean isLocal = getSelectionManager().isLocalServer(item.getStringValue(66));

			if(getDataSet().getType() == ItemType.IMAGE)
			{
				// A recycled tile may still have a load running for its previous item. Cancelling
				// it and blanking the bitmap keeps the old image off the new item. The pending
				// request is dropped only when a current request existed.
				if (thumbnail.currentRequest != null)
				{
					thumbnail.currentRequest.cancelRequest();
					thumbnail.setImageBitmap(null);
					thumbnail.currentRequest = null;
					if (thumbnail.pendingRequest != null)
					{
						thumbnail.pendingRequest.cancelRequest();
						thumbnail.pendingRequest = null;
					}
				}

				thumbnail.setDefaultImageResId(R.drawable.go_image_ph);
				thumbnail.setErrorImageResId(R.drawable.go_image_ph);
				location = item.getThumbnailURL();

				if (location == null)
                {
					new StringBuilder("setLocalItemData").append("(")
                            .append(item.getTitle()).append(")").append("==> ThumbnailURL is NULL");
                }

				// For local items, the selection manager turns the thumbnail URL into a file path;
				// without a manager, the URL is used as the path.
				if (isLocal)
                {
					String path;
					location = item.getThumbnailURL();
					final int objectType = item.getIntegerValue(9);
					if(getSelectionManager() != null)
					{
						path = getSelectionManager().getThumbnailPath(location,objectType);
					}
					else
					{
						path = location;
					}

					if(path != null)
					{
						// The bitmap cache is keyed by path. On a miss, the file is decoded to the
						// grid item size in both dimensions, and the result is stored under that
						// path before display.
						Bitmap bitmap = getAppEngine().remoteManager.getBitmap(path);
						if(bitmap == null)
						{
							final Resources resources = getHostActivity().getResources();
							bitmap = AppUtils.decodeSampledBitmap(path, resources.getDimensionPixelSize(
                                    R.dimen.content_browser_grid_item_size), resources
									.getDimensionPixelSize(R.dimen.content_browser_grid_item_size));
							getAppEngine().remoteManager.putBitmap(path,bitmap);
						}

						if(bitmap != null)
						{
							// The URL binding is cleared first, so the bitmap set directly becomes
							// the tile's image.
							thumbnail.setImageUrl(null, null);
							thumbnail.setImageBitmap(bitmap);
						}
						else
						{
							// When no bitmap could be decoded, or no path was found, the default
							// loader gets a null URL.
							thumbnail.setImageUrl(null, getAppEngine().remoteManager.defaultImageLoader);
						}
					}
					else
					{
						thumbnail.setImageUrl(null, getAppEngine().remoteManager.defaultImageLoader);
					}
				}
				else
				{
					// Remote items go to the network loader with the thumbnail URL, which may be
					// null at this point.
					thumbnail.setImageUrl(location, getAppEngine().remoteManager.networkImageLoader);
				}

				// In SELECT mode, the checked state comes from the selection manager by the ID at
				// key 7. In PLAYLIST_EDIT it comes from the selected keys map. Any other mode
				// hides the box.
				if (getDisplayMode() == BrowserMode.SELECT)
				{
					selectBox.setVisibility(View.VISIBLE);
					final String ID = item.getStringValue(7);
					selectBox.setSelected(getSelectionManager().containsAvObject(ID));

				}
				else if (getDisplayMode() == BrowserMode.PLAYLIST_EDIT)
				{
					selectBox.setVisibility(View.VISIBLE);
					selectBox.setSelected(isObjectSelected(item));
				}
				else
				{
					selectBox.setVisibility(View.GONE);
				}
			}
			else if(getDataSet().getType() == ItemType.VIDEO)
			{
				// Video tiles use the cd placeholder and take their thumbnail location from string
				// key 22 rather than getThumbnailURL. Unlike image tiles, they cancel no earlier
				// request first.
				thumbnail.setDefaultImageResId(R.drawable.cd_placeholder);
				thumbnail.setErrorImageResId(R.drawable.cd_placeholder);
				location = item.getStringValue(22);
				if (isLocal)
                {
					String path;
					location = item.getStringValue(22);
					final int objectType = item.getIntegerValue(9);
					if(getSelectionManager() != null)
					{
						path = getSelectionManager().getThumbnailPath(location,objectType);
					}
					else
					{
						path = location;
					}

					if(path != null)
					{
						Bitmap bitmap = getAppEngine().remoteManager.getBitmap(path);
						if(bitmap == null)
						{
							final Resources resources = getHostActivity().getResources();
							// Local video thumbnails are decoded to the thumbnail sampling size
							// instead of the grid item size.
							bitmap = AppUtils.decodeSampledBitmap(path, resources.getDimensionPixelSize(
                                    R.dimen.thumbnail_image_sampling_size),
	                                resources.getDimensionPixelSize(R.dimen
											.thumbnail_image_sampling_size));
							getAppEngine().remoteManager.putBitmap(path,bitmap);
						}

						if(bitmap != null)
						{
							thumbnail.setImageUrl(null, null);
							thumbnail.setImageBitmap(bitmap);
						}
						else
						{
							thumbnail.setImageUrl(null, getAppEngine().remoteManager.defaultImageLoader);
						}
					}
					else
					{
						thumbnail.setImageUrl(null, getAppEngine().remoteManager.defaultImageLoader);
					}
				}
				else
                {
					thumbnail.setImageUrl(location, getAppEngine().remoteManager.networkImageLoader);
				}

				if (getDisplayMode() == BrowserMode.SELECT)
				{
					selectBox.setVisibility(View.VISIBLE);
					final String ID = item.getStringValue(7);
					selectBox.setSelected(getSelectionManager().containsAvObject(ID));

				}
				else if (getDisplayMode() == BrowserMode.PLAYLIST_EDIT)
				{
					selectBox.setVisibility(View.VISIBLE);
					selectBox.setSelected(isObjectSelected(item));
				}
				else
				{
					selectBox.setVisibility(View.GONE);
				}
				// The holder has no field for video_name, so it is looked up on every bind; its
				// text is the string at key 0.
				MediaBrowserTextView name = (MediaBrowserTextView) view.findViewById(R.id.video_name);
				name.setText(item.getStringValue(0));
			}

			// show the loader until the item at this position is available
			if (getDataSet().isSelectableAt(position))
            {
				loadingBar.setVisibility(View.GONE);
				thumbnail.setVisibility(View.VISIBLE);
			}
            else
            {
				loadingBar.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.GONE);
			}
		}
		else
        {
			// Null items hide the thumbnail and show the loader. The select box keeps whatever
			// state the recycled view had.
			loadingBar.setVisibility(View.VISIBLE);
			thumbnail.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks whether the ID of the given UPnPAVObject is contained in the selected keys map.
	 *
	 * @param objects UPnPAVObject perform the given check on.
	 * @return true if the given object's ID is a selected key, else false.
	 */
	private boolean isObjectSelected(final UPnPAVObject objects)
    {
		// get ID
		final String ID = objects.getStringValue(7);
        Map selectedKeys = getSelectedKeys();
		return selectedKeys.containsKey(ID);
	}


	/**
	 * Returns two types, matching the values 0 and 1 from getItemViewType, so image and non-image
	 * tiles are recycled separately.
	 */
	@Override
	public int getViewTypeCount()
    {
		return 2;
	}


	/**
	 * Entries are read from getDataSet() directly, so this returns null rather than data.
	 */
	@Override
	public Object getItem(final int position)
    {
		return null;
	}


	/**
	 * Every tile reports an id of 0.
	 */
	@Override
	public long getItemId(final int position)
    {
		return 0;
	}


	/**
	 * Without a data set the grid is empty. Otherwise getSize() is the tile count, including
	 * entries still loading.
	 */
	@Override
	public int getCount()
    {
		return getDataSet() != null ? getDataSet().getSize() : 0;
	}
}
