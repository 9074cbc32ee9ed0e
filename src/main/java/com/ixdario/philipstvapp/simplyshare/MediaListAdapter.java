/*
 * Shows media browse entries as list rows. getCount and getView skip the first getChildCount()
 * entries of the data set, so list row n shows entry n + childCount. getView inflates or recycles
 * a row, caches its child views in a ListItemViewHolder tag, toggles the loader by isSelectableAt,
 * and then styles the row. Audio data sets get a numbered or now-playing row with the plain select
 * box. Other data sets get a thumbnail, a size or duration subtitle, and the mixed select box and
 * now-playing icon.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.MediaBrowserTextView;
import com.ixdario.upnp.UPnPAVObject;

import java.util.Map;

/**
 * Abstract base adapter for media list items.
 *
 */
public abstract class MediaListAdapter extends BaseAdapter
{
	/**
	 * The log tag
	 */
	private static final String TAG = MediaListAdapter.class.getSimpleName();


    public abstract BrowseItem               getDataSet();
    public abstract Map                      getSelectedKeys();
    public abstract AppEngine                getAppEngine();
    public abstract BrowserMode              getDisplayMode();
    public abstract UPnPAVObject             getPlayingObject();
    public abstract Activity                 getHostActivity();
    public abstract ControlPointManager      getSelectionManager();

	/**
	 * Rows exist only when the data set's isEmpty() returns true, and the count then leaves out
	 * the leading child entries. For example, getSize() 30 with getChildCount() 5 gives 25 rows. A
	 * null data set, or isEmpty() false, gives 0.
	 */
	@Override
	public int getCount()
    {
        int count = 0;
		final BrowseItem callback = getDataSet();
		if (callback != null)
        {
			if (callback.isEmpty())
            {
				count = callback.getSize() - callback.getChildCount();
			}
		}

		return count;
	}


	@Override
	public Object getItem(final int position)
    {
		return null;
	}

	@Override
	public long getItemId(final int position)
    {
		return 0;
	}


	@Override
	public View getView(final int itemPosition, final View itemView, final ViewGroup parent)
    {
		// Shifts past the leading child entries: with getChildCount() 5, row 0 reads entry 5.
		// nextPagePos is one more than this and is the number written into positionText, so that
		// row shows 6.
		final int    position = itemPosition + getDataSet().getChildCount();
		ProgressBar                loadingBar;
		TextView                   titleText;
		TextView                   subtitleText;
		HybridImageView            thumbnail;
		ImageView                  selectBox;
		ImageView                  nowPlayingIcon;
		TextView                   positionText;
		ImageView                  mixedMediaselectBox;
		ImageView                  mixedMediaNowPlayingIcon;

		if (itemView != null)
        {
			// Recycled rows are expected to be LinearLayouts; the result of the test goes to
			// Checks.check along with the log tag.
			Checks.check(TAG, itemView instanceof LinearLayout);
		}

        // A null itemView casts to null, which leads to inflation below.
        LinearLayout linearLayout = (LinearLayout) itemView;

        if (linearLayout == null)
        {
		    linearLayout = (LinearLayout) getHostActivity().getLayoutInflater()
                    .inflate(R.layout.content_browser_list_item, parent, false);

            // Explicit AbsListView params fix each row at full width and at
            // content_browser_list_item_height.
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    getHostActivity().getResources().getDimensionPixelSize(R.dimen.content_browser_list_item_height)));

            loadingBar = (ProgressBar) linearLayout.findViewById(R.id.menu_item_loading);
			subtitleText = (TextView) linearLayout.findViewById(R.id.menu_item_subtext);
			titleText = (MediaBrowserTextView) linearLayout.findViewById(R.id.menu_item_header_text);
			thumbnail = (HybridImageView) linearLayout.findViewById(R.id.menu_item_icon);
			nowPlayingIcon = (ImageView) linearLayout.findViewById(R.id.la_now_playing);
			selectBox = (ImageView) linearLayout.findViewById(R.id.la_select_box);
			positionText = (TextView) linearLayout.findViewById(R.id.menu_item_position);

			mixedMediaselectBox = (ImageView) linearLayout.findViewById(R.id.mixed_media_select_box);
			mixedMediaNowPlayingIcon = (ImageView) linearLayout.findViewById(R.id.mixed_media_now_playing);

            final ListItemViewHolder viewHolder = new ListItemViewHolder();
			viewHolder.loadingBar = loadingBar;
			viewHolder.thumbnail = thumbnail;
			viewHolder.titleText = titleText;
			viewHolder.subtitleText = subtitleText;
			viewHolder.selectBox = selectBox;
			viewHolder.positionText = positionText;
			viewHolder.nowPlayingIcon = nowPlayingIcon;
			viewHolder.mixedSelectBox = mixedMediaselectBox;
			viewHolder.mixedNowPlaying = mixedMediaNowPlayingIcon;

			linearLayout.setTag(viewHolder);
		}

        // The holder is read from the tag on every bind, for new and recycled rows alike.
        final ListItemViewHolder viewHolder = (ListItemViewHolder) linearLayout.getTag();

		loadingBar = viewHolder.loadingBar;
		titleText = viewHolder.titleText;
		thumbnail = viewHolder.thumbnail;

		// show the loader while the data at this position is not yet available
        int nextPagePos = position;
        nextPagePos++;
		// The title text is set only for selectable entries, so a loading row keeps the recycled
		// row's old title, hidden.
		if (!getDataSet().isSelectableAt(position))
		{
			loadingBar.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			thumbnail.setVisibility(View.GONE);
		}
        else
		{
			loadingBar.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			thumbnail.setVisibility(View.VISIBLE);
			titleText.setText(getDataSet().getName(position));
		}

		// A null entry leaves the rest of the row as it was recycled; only the loader toggle above
		// applies.
		final UPnPAVObject child = (UPnPAVObject) getDataSet().getItem(position);

		if (child != null)
		{
			// In audio rows, the thumbnail slot is used only for the now-playing marker; otherwise
			// a 1-based number fills the left.
			if (getDataSet().getType() == ItemType.AUDIO)
			{
				subtitleText = viewHolder.subtitleText;
				titleText = viewHolder.titleText;
				thumbnail = viewHolder.thumbnail;
				selectBox = viewHolder.selectBox;
				positionText = viewHolder.positionText;
				nowPlayingIcon = viewHolder.nowPlayingIcon;
				mixedMediaselectBox = viewHolder.mixedSelectBox;
				mixedMediaNowPlayingIcon = viewHolder.mixedNowPlaying;

				final int selectColor = AppUtils.getColor(getHostActivity()
                        .getResources(), R.color.la_selected_item);
				// currently playing item gets the selected color and no
				// position in the left
				if (getDisplayMode() != BrowserMode.SELECT && getPlayingObject() != null
						&& getPlayingObject().equals(getDataSet().getItem(position)))
				{
					thumbnail.setDefaultImageResId(R.drawable.tb_ic_now_playing);

                    thumbnail.setImageResource(R.drawable.tb_ic_now_playing);

                    thumbnail.setErrorImageResId(R.drawable.tb_ic_now_playing);
                    thumbnail.setVisibility(View.VISIBLE);
					positionText.setVisibility(View.GONE);
					titleText.setTextColor(selectColor);
					subtitleText.setTextColor(selectColor);
				}
                else
				{
					thumbnail.setVisibility(View.GONE);
					positionText.setVisibility(View.VISIBLE);
					positionText.setText(String.valueOf(nextPagePos));
					titleText.setTextColor(Color.WHITE);
					subtitleText.setTextColor(Color.WHITE);
				}
				// The separate now-playing icon and both mixed views stay hidden in audio rows,
				// since the playing state is shown through the thumbnail.
				nowPlayingIcon.setVisibility(View.GONE);
				mixedMediaselectBox.setVisibility(View.GONE);
				mixedMediaNowPlayingIcon.setVisibility(View.GONE);

				final String ID = child.getStringValue(7);
				// SELECT mode hides the position number and colours the position, title and
				// subtitle by whether the selection manager holds the ID at key 7.
				if (getDisplayMode() == BrowserMode.SELECT)
				{
					selectBox.setVisibility(View.VISIBLE);
					positionText.setVisibility(View.GONE);
					nowPlayingIcon.setVisibility(View.GONE);

					final boolean isSelected = getSelectionManager().containsAvObject(ID);

					selectBox.setSelected(isSelected);
					if (isSelected)
					{
						positionText.setTextColor(selectColor);
						titleText.setTextColor(selectColor);
						subtitleText.setTextColor(selectColor);
					}
                    else
					{
						positionText.setTextColor(Color.WHITE);
						titleText.setTextColor(Color.WHITE);
						subtitleText.setTextColor(Color.WHITE);
					}
				}
				else if (getDisplayMode() == BrowserMode.PLAYLIST_EDIT)
				{
					// PLAYLIST_EDIT checks the selected keys map instead and leaves the position
					// number as set above.
					final boolean isSelected;
					selectBox.setVisibility(View.VISIBLE);
					nowPlayingIcon.setVisibility(View.GONE);
					isSelected = isObjectSelected(child);
					selectBox.setSelected(isSelected);

					if (isSelected)
					{
						positionText.setTextColor(selectColor);
						titleText.setTextColor(selectColor);
						subtitleText.setTextColor(selectColor);
					}
                    else
					{
						positionText.setTextColor(Color.WHITE);
						titleText.setTextColor(Color.WHITE);
						subtitleText.setTextColor(Color.WHITE);
					}
				}
				else
				{
					// Normal mode hides the select box; a playing entry also keeps its position
					// number hidden.
					selectBox.setVisibility(View.GONE);
					if (getPlayingObject() != null && getPlayingObject().equals(getDataSet().getItem(position)))
					{
						positionText.setVisibility(View.GONE);
						if (getDataSet().getType() != ItemType.AUDIO)
						{
							nowPlayingIcon.setVisibility(View.VISIBLE);
							titleText.setTextColor(selectColor);
							subtitleText.setTextColor(selectColor);
						}
					}
                    else
					{
						// Entries that are not playing show their number, with every text in
						// white.
						positionText.setVisibility(View.VISIBLE);
						nowPlayingIcon.setVisibility(View.GONE);
						positionText.setTextColor(Color.WHITE);
						titleText.setTextColor(Color.WHITE);
						subtitleText.setTextColor(Color.WHITE);
					}
				}
			}
            else
            {
                // The recycled path above fetched only the loader, title and thumbnail, so the
                // remaining holder views are read here.
                subtitleText = viewHolder.subtitleText;
                titleText = viewHolder.titleText;
                thumbnail = viewHolder.thumbnail;
                selectBox = viewHolder.selectBox;
                positionText = viewHolder.positionText;
                nowPlayingIcon = viewHolder.nowPlayingIcon;
                mixedMediaselectBox = viewHolder.mixedSelectBox;
                mixedMediaNowPlayingIcon = viewHolder.mixedNowPlaying;

                final int selectColor = AppUtils.getColor(getHostActivity().getResources(), R.color.la_selected_item);
                final UPnPAVObject object = (UPnPAVObject) getDataSet().getItem(position);
                if (object != null)
                {
                    positionText.setVisibility(View.GONE);
                    final int type = object.getIntegerValue(9);
                    // BasePlayerView.getMediaType maps the integer at key 9. Values 0, 1 and 2 set
                    // the image, music or cd placeholder before loadThumbnail; any other value
                    // leaves the thumbnail untouched.
                    final int mediaType = BasePlayerView.getMediaType(type);
                    if (mediaType == 1)
                    {

                        thumbnail.setDefaultImageResId(R.drawable.lo_music_placeholder);

                        thumbnail.setErrorImageResId(R.drawable.lo_music_placeholder);
                        loadThumbnail(object,thumbnail);
                    }
                    else if (mediaType == 0)
                    {
                        thumbnail.setDefaultImageResId(R.drawable.go_image_ph);

                        thumbnail.setErrorImageResId(R.drawable.go_image_ph);
                        loadThumbnail(object,thumbnail);
                    }
                    else if (mediaType == 2)
                    {
                        thumbnail.setDefaultImageResId(R.drawable.cd_placeholder);

                        thumbnail.setErrorImageResId(R.drawable.cd_placeholder);
                        loadThumbnail(object,thumbnail);
                    }

                    // The number is written even though positionText stays hidden in these rows.
                    positionText.setText(String.valueOf(nextPagePos));

                    // The subtitle prefers the size at resource key 51. A non-positive size falls
                    // back to the duration at key 45, but only for media types 1 and 2. For
                    // example, size 0 with a positive duration on type 2 shows the duration, while
                    // type 0 with size 0 hides the subtitle.
                    final long objectSize = ((UPnPAVObject) getDataSet().getItem(position))
                            .getResourceValueLong(51, 0);

                    final String fileSize = AppUtils.formatFileSize(objectSize);
                    if (objectSize > 0)
                    {
                        subtitleText.setText(fileSize);
                        subtitleText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (mediaType == 1|| mediaType == 2)
                        {
                            final long duration = ((UPnPAVObject) getDataSet().getItem(position))
                                    .getResourceValueLong(45, 0);
                            final String currentDuration = AppUtils.formatDuration(duration);
                            if (duration > 0)
                            {
                                subtitleText.setText(currentDuration);
                                subtitleText.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                subtitleText.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            subtitleText.setVisibility(View.GONE);
                        }
                    }

                    // currently playing item gets the selected color and no
                    // position in the left
                    final String ID = object.getStringValue(7);
                    // Non-audio rows never show the position number or the plain select box; the
                    // mixed select box takes its place in the selecting modes.
                    positionText.setVisibility(View.GONE);
                    selectBox.setVisibility(View.GONE);

                    // The selection sources mirror the audio branch: the selection manager by ID
                    // in SELECT, and the selected keys map in PLAYLIST_EDIT. Only the title and
                    // subtitle are coloured here.
                    if (getDisplayMode() == BrowserMode.SELECT)
                    {
                        mixedMediaselectBox.setVisibility(View.VISIBLE);
                        nowPlayingIcon.setVisibility(View.GONE);

                        final boolean isSelected = getSelectionManager().containsAvObject(ID);
                        mixedMediaselectBox.setSelected(isSelected);
                        if (isSelected)
                        {
                            titleText.setTextColor(selectColor);
                            subtitleText.setTextColor(selectColor);
                        }
                        else
                        {
                            titleText.setTextColor(Color.WHITE);
                            subtitleText.setTextColor(Color.WHITE);
                        }
                    }
                    else if (getDisplayMode() == BrowserMode.PLAYLIST_EDIT)
                    {
                        mixedMediaselectBox.setVisibility(View.VISIBLE);
                        nowPlayingIcon.setVisibility(View.GONE);

                        final boolean isSelected = isObjectSelected(object);

                        mixedMediaselectBox.setSelected(isSelected);
                        if (isSelected)
                        {
                            titleText.setTextColor(selectColor);
                            subtitleText.setTextColor(selectColor);
                        }
                        else
                        {
                            titleText.setTextColor(Color.WHITE);
                            subtitleText.setTextColor(Color.WHITE);
                        }
                    }
                    else
                    {
                        // In normal mode, the mixed now-playing icon marks the entry equal to
                        // getPlayingObject(). This branch runs only for non-audio data sets, so
                        // the type test below always passes.
                        mixedMediaselectBox.setVisibility(View.GONE);
                        if (getPlayingObject() != null && getPlayingObject().equals(getDataSet().getItem(position)))
                        {
                            if (getDataSet().getType() != ItemType.AUDIO)
                            {
                                mixedMediaNowPlayingIcon.setVisibility(View.VISIBLE);
                                titleText.setTextColor(selectColor);
                                subtitleText.setTextColor(selectColor);
                            }
                        }
                        else
                        {
                            mixedMediaNowPlayingIcon.setVisibility(View.GONE);
                            titleText.setTextColor(Color.WHITE);
                            subtitleText.setTextColor(Color.WHITE);
                        }
                    }

                }
            }
        }
		return linearLayout;

	}

    /**
     * Picks the thumbnail source for non-audio list rows. Items on a local server (string key 66)
     * get a file path from the selection manager. They then use the path-keyed bitmap cache, or
     * decode the file to the grid item size and cache the result, and fall back to the default
     * loader with a null URL. Remote items use the network loader when a thumbnail URL exists;
     * otherwise a placeholder drawable is picked by media type.
     */
    private void loadThumbnail(final UPnPAVObject object, final HybridImageView thumbnail)
    {
        String path;
        String location;
        location = object.getThumbnailURL();
        final boolean isLocal = getSelectionManager().isLocalServer(object.getStringValue(66));
        if (isLocal)
        {

            location = object.getThumbnailURL();
            final int objectType = object.getIntegerValue(9);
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
                    bitmap = AppUtils.decodeSampledBitmap(path, resources.getDimensionPixelSize(
                            R.dimen.content_browser_grid_item_size), resources
                            .getDimensionPixelSize(R.dimen.content_browser_grid_item_size));
                    getAppEngine().remoteManager.putBitmap(path, bitmap);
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
            if (location != null)
            {
                thumbnail.setImageUrl(location, getAppEngine().remoteManager.networkImageLoader);
            }
            else
            {
                // Media type 2 gets go_video_ph here, not the cd_placeholder set as the default
                // before the call. Other types set no drawable.
                switch ((BasePlayerView.getMediaType(object.getIntegerValue(
                        9))))
                {
                    case 0:
                        thumbnail.setImageDrawable(AppUtils.getDrawable(
                                getHostActivity()
                                        .getResources(), R.drawable.go_image_ph));
                        break;

                    case 1:
                        thumbnail.setImageDrawable(AppUtils.getDrawable(
                                getHostActivity()
                                        .getResources(), R.drawable.lo_music_placeholder));

                        break;

                    case 2:
                        thumbnail.setImageDrawable(AppUtils.getDrawable(
                                getHostActivity()
                                        .getResources(), R.drawable.go_video_ph));

                        break;
                }
            }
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
        // getSelectedKeys() must not return null. Only the map's keys are checked; the mapped
        // values are never read.
        final Map selectedKeys = getSelectedKeys();
		return selectedKeys.containsKey(ID);
	}
}
