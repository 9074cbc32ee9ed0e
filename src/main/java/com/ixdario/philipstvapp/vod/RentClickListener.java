/*
 * Starts a rental from one row of RentItemsAdapter. Each row gets its own listener holding its
 * position, and a click passes the program and the Supplier at that position to
 * VodDetails.startRental.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;

import com.ixdario.philipstvapp.epg.Supplier;

final class RentClickListener implements View.OnClickListener
{
    final RentItemsAdapter parent;

    final int              position;

    /**
     * Constructor for RentClickListener
     */
    RentClickListener(RentItemsAdapter rentItemsAdapter, int p)
    {
        this.parent = rentItemsAdapter;
        this.position = p;
    }

    /** Invoked when the user makes a choice. */
    @Override
    public final void onClick(View v)
    {
        this.parent.details.startRental(this.parent.details.program,
                (Supplier) this.parent.items.get(this.position));
    }
}
