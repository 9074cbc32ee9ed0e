/*
 * Clears and refills the loader's existing list in place rather than replacing it, so holders of
 * that list see the new items; a null result leaves the old contents.
 */
package com.ixdario.philipstvapp.watchlater;

import java.util.List;

/**
 * Replaces the owning loader's list with the loaded items.
 */
final class WatchLaterLoadCallback implements ItemsLoadedListener {
    final WatchLaterLoader owner;

    WatchLaterLoadCallback(WatchLaterLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void onItemsLoaded(final List items) {
        if (items != null) {
            final List localItems = this.owner.items;
            localItems.clear();
            localItems.addAll(items);
        }
    }
}
