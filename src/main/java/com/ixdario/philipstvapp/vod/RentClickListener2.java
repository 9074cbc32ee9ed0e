/*
 * Opens the detail view for the fragment's selected item and the supplier at the clicked row of
 * the rent list; the row position is fixed when the listener is created.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;

import com.ixdario.philipstvapp.epg.Supplier;

final class RentClickListener2 implements android.view.View.OnClickListener {
    final RentItemsAdapter2 adapter;
    final int position;
    RentClickListener2(RentItemsAdapter2 rentitemsadapter2, int i) {
        super();
        adapter = rentitemsadapter2;
        position = i;
    }
    @Override
    public final void onClick(final View view) {
        adapter.fragment.openVodDetails(adapter.fragment.selectedItem, (Supplier) adapter.items.get(position));
    }
}
