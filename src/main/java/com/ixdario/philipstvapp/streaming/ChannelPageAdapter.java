/*
 * Turns a list of channels of one type into pages for a snapping horizontal list, one page per
 * channel. Subclasses supply the data through the abstract lookups, which take a type and an
 * index. The final adapter methods forward to those lookups using the channelType and
 * selectedPosition fields, which the owning view writes directly. The page at selectedPosition, or
 * every page while channelType is null, reuses the single container given through setContainer;
 * other pages are inflated fresh. A channel is playable only when its item exists and reports
 * itself tadable.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.MediaItem;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.widgets.SnappingAdapter;
import com.ixdario.philipstvapp.widgets.ViewMode;

abstract class ChannelPageAdapter extends SnappingAdapter {
	static final String TAG = ChannelPageAdapter.class.getSimpleName();
	String channelType = null;
	TvDataManager dataManager;
	Context context;
	private TadViewContainer container;
	/**
	 * Index of the page that gets the shared container; the owning view writes it when the
	 * selection changes.
	 */
	int selectedPosition = 0;

	public abstract int getChannelCount(String type);

	public abstract Bitmap getChannelBitmap( String type, int index);

	public abstract String getChannelLogoUrl( String type, int index);

	public abstract MediaItem getChannelItem( String type, int index,
			boolean isPlayable);

	public abstract String getChannelName( String type, int index);

	public abstract String getChannelType( final String type);

	public abstract int getChannelPosition( String type, String id);

	public void setContainer(TadViewContainer container) {
		this.container = container;
	}

	public final boolean hasPlayableChannel() {
		return isChannelPlayable(channelType, selectedPosition);
	}

	public boolean isChannelPlayable(String type, int index) {
		MediaItem channelItem;
		channelItem = getChannelItem(type, index, false);
		return channelItem != null && channelItem.isTadable();
	}


	@Override
	public final ViewMode createLayoutParams() {
		return ViewMode.PAGE;
	}

	@Override
	public final boolean isEmptyAdapter() {
		// Reports the adapter as non-empty even when getCount returns zero.
		return false;
	}

	@Override
	public final int getCount() {
		return getChannelCount(channelType);
	}

	@Override
	public final Object getItem(final int index) {
		return getChannelItem(channelType, index, false);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final int getItemViewType(final int position) {
		// Example: with selectedPosition 3, position 3 gets type 0 and every other position gets
		// type 1. The count of 2 below must match these two values.
		return selectedPosition == position || channelType == null ? 0 : 1;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		TadViewContainer view;
		MediaItem channelItem;
		channelItem = getChannelItem(channelType, position, true);
		new StringBuilder("getView:").append(position).append(",Selected=")
			.append(selectedPosition);
		// A recycled view is reused as it is. Only when none is passed does the selected page take
		// the shared container while other pages inflate a new one.
		view = (TadViewContainer) convertView;
		if (view == null) {
			if (getItemViewType(position) == 0) {
				view = container;
			} else {
				final LayoutInflater layoutInflater;
				layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (TadViewContainer) layoutInflater.inflate(
					R.layout.tad_view_container, parent, false);
			}
		}
		
		// Only the stored name changes here; the container shows it the next time it is attached
		// to a window.
		if (channelItem != null) {
			view.setChannelItem(channelItem.getName());
		}

		return view;
	}
}
