/*
 * Supplies rows for the favourite-marking grid by reading the channel list from the TvDataManager
 * on every call, keyed by getChannelId of the current channel type, so count, items and views
 * follow whatever that list now holds. Each row shows the preset number and either the channel
 * logo or, when there is no logo, the channel name. Its selection indicator is on when the
 * channel's id is a key in the fragment's getChannelMap(). Rows are recycled, and a ViewHolder is
 * kept as the view tag.
 */
package com.ixdario.philipstvapp.channels;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.List;
import java.util.Map;

public final class FavouriteChannelAdapter extends BaseAdapter
{
	private TvDataManager mProxy = null;
	private MarkFavouriteFragment mFragment = null;

	FavouriteChannelAdapter(TvDataManager proxy, MarkFavouriteFragment fragment)
	{
		this.mFragment = fragment;
		this.mProxy = proxy;
	}

	/**
	 * Returns 0 when there is no proxy or no list for the current key.
	 */
	public final int getCount()
	{
		int count = 0;
		if (this.mProxy != null)
		{
			List<Channel2> lst = this.mProxy.getChannelListOf(this.mProxy.getChannelId(this.mProxy.channelManager.getCurrentChannelType()));
			if (lst != null)
			{
				count = lst.size();
			}
		}
		return count;
	}

	public final Object getItem(int position)
	{
		// Unlike getCount this does not check for a null list, so it is only valid for positions
		// below getCount.
		return this.mProxy != null ? this.mProxy.getChannelListOf(this.mProxy.getChannelId(this.mProxy.channelManager.getCurrentChannelType())).get(position) : null;
	}

	public final long getItemId(int position)
	{
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	public final View getView(int position, View v, ViewGroup vg)
	{
		RelativeLayout layout = (RelativeLayout) v;
		// Inflates and wires a holder only when there is no recycled view; a recycled view already
		// carries its holder as its tag.
		if (layout == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.mFragment.getActivity().getSystemService("layout_inflater");
			layout = (RelativeLayout) inflater.inflate(R.layout.channel_favourite_item, vg, false);
			ImageView iconView = (ImageView) layout.findViewById(R.id.channel_icon);
			TextView presetText = (TextView) layout.findViewById(R.id.channel_preset);
			TextView programNameText = (TextView) layout.findViewById(R.id.channel_program_name);
			ImageView selectView = (ImageView) layout.findViewById(R.id.select_indicator);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = iconView;
			viewHolder.presetText = presetText;
			viewHolder.programNameText = programNameText;
			viewHolder.selectIndicator = selectView;

			layout.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) layout.getTag();
		// Clears the icon and both texts first, so a recycled row never shows data from its
		// previous position.
		AppUtils.setImageBitmap((View) viewHolder.icon, (Bitmap) null);
		viewHolder.presetText.setText("");
		viewHolder.programNameText.setText("");
		Channel2 Channel2 = null;
		if (this.mProxy != null)
		{
			Channel2 = (Channel2) this.mProxy.getChannelListOf(this.mProxy.getChannelId(this.mProxy.channelManager.getCurrentChannelType())).get(position);
			Bitmap icon;
			if (Channel2 != null)
			{
				Map tempMAp = this.mFragment.getChannelMap();
				// The indicator follows the fragment's selection map, keyed by channel id.
				if ((tempMAp != null) && (tempMAp.containsKey(Channel2.getId())))
				{
					viewHolder.selectIndicator.setSelected(true);
				}
				else
				{
					viewHolder.selectIndicator.setSelected(false);
				}
				viewHolder.presetText.setText(String.valueOf(Channel2.getPreset()));
				// The logo is asked for at the grid's logo dimensions; when none comes back the
				// name text is shown in its place.
				icon = this.mProxy.getChannelLogo(Channel2, this.mProxy.channelManager.getCurrentChannelType(), vg.getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_width), vg.getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_height));
				if (icon != null)
				{
					AppUtils.setImageBitmap(viewHolder.icon, icon);
				}
				else
				{
					viewHolder.programNameText.setText(Channel2.getName());
				}
			}
			else
			{
				// A null channel entry shows the placeholder video drawable with no preset.
				viewHolder.presetText.setText("");
				viewHolder.icon.setImageResource(R.drawable.pl_video_layer);
			}
		}
		return layout;
	}
}
