/*
 * HueConfigListener for the bulb list screen; every callback ends by calling
 * BulbListFragment.postUiUpdate for the fragment.
 */
package com.ixdario.philipstvapp.ambilighthue;

import java.util.List;

final class BulbSearchCallbacks implements HueConfigListener {
    final BulbListFragment fragment;

    BulbSearchCallbacks(BulbListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
	public final void onLampsFetched(String id, int type, List list){
        // Fetched lamps are applied on the UI thread through BulbListUpdater, which is skipped
        // when the fragment has no activity; postUiUpdate runs either way.
        if(fragment.activity != null)
            fragment.activity.runOnUiThread(new BulbListUpdater(this, id, type, list));
        BulbListFragment.postUiUpdate(fragment);
    }

    @Override
	public final void onRequestFailed(){
        BulbListFragment.postUiUpdate(fragment);
    }

    @Override
	public final void onLockGranted(){
        BulbListFragment.postUiUpdate(fragment);
    }
}
