/*
 * Base adapter that keeps its own ArrayList of items, gives each item a stable id through
 * assignIds before copying the list, and moves one item when the SizeListener callback reports a
 * from and to position.
 */
package com.ixdario.philipstvapp.channels;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ReorderableListAdapter extends StableIdAdapter
{
	private final Context mContext;
	public final ArrayList items;

	protected ReorderableListAdapter(Context context, List itemList)
	{
		this.items = new ArrayList();
		this.mContext = context;
		assignIds(itemList);
		this.items.addAll(itemList);
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return this.items.get(i);
	}

	@Override
	public final void onSizeChanged(int from, int to)
	{
		// Moves only when the target index is inside the list. Example: [A, B, C] with from 0 and
		// to 2 removes A to leave [B, C], then inserts it at 2 to give [B, C, A].
		if (to < getCount())
		{
			ArrayList arrayList = this.items;
			arrayList.add(to, arrayList.remove(from));
			notifyDataSetChanged();
		}
	}
}
