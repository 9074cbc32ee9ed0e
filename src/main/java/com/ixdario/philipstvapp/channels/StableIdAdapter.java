/*
 * Gives list items ids that follow the item, not its position, by mapping each object to a counter
 * value when assignIds is called. getItemId looks up the item now at a position in that map, so
 * the ids stay fixed while items are moved.
 */
package com.ixdario.philipstvapp.channels;

import android.widget.BaseAdapter;

import com.ixdario.philipstvapp.widgets.SizeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements SizeListener
{
	private final HashMap idMap = new HashMap();
	private int nextId;

	public StableIdAdapter()
	{
		this.nextId = 0;
	}

	protected final void assignIds(List items)
	{
		Iterator i = items.iterator();
		while (i.hasNext())
		{
			// Keys use the items' equals and hashCode; equal items share one entry, and the later
			// call gives that entry a new id.
			this.idMap.put(i.next(), Integer.valueOf(this.nextId++));
		}
	}

	@Override
	public final long getItemId(int position)
	{
		long r;
		// Out-of-range positions give -1; the bound is the number of map entries, which is lower
		// than the item count when equal items were merged.
		if (position < 0 || position >= this.idMap.size())
		{
			r = -1L;
		}
		else
		{
			Object item = getItem(position);
			// An item that was never passed to assignIds has no entry, and unboxing its null id
			// throws NullPointerException.
			r = ((Integer) this.idMap.get(item)).intValue();
		}
		return r;
	}

	@Override
	public final boolean hasStableIds()
	{
		return true;
	}
}
