package com.ixdario.philipstvapp.watchlater;

import java.util.List;

/**
 * interface to notify watch later list completion
 */
public interface ItemsLoadedListener {
    /**
     * A null list is ignored by WatchLaterLoadCallback, which then keeps its previous items.
     */
    void onItemsLoaded(final List items);
}
