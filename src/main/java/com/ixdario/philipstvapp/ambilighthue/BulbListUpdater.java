/*
 * Runnable posted to the UI thread that passes one lamp-fetch result (bulb id, index and list) to
 * BulbListFragment.applyConfiguration for the callbacks' fragment.
 */
package com.ixdario.philipstvapp.ambilighthue;

import java.util.List;

final class BulbListUpdater implements Runnable {
	final String bulbId;
	final int index;
	final List bulbs;
    final BulbSearchCallbacks parent;

    BulbListUpdater(BulbSearchCallbacks parent, String bulbId, int index, List bulbs)
    {
        super();
        this.parent = parent;
        this.bulbId = bulbId;
        this.index = index;
        this.bulbs = bulbs;
    }

	@Override
	public final void run(){
        BulbListFragment.applyConfiguration(parent.fragment, bulbId, index, bulbs);
    }
}
