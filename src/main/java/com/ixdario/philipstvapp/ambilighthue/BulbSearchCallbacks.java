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
        if(fragment.activity != null)
            fragment.activity.runOnUiThread(new BulbListUpdater(this, id, type, list));
        fragment.updateAdapter();
    }

    @Override
	public final void onRequestFailed(){
        fragment.updateAdapter();
    }

    @Override
	public final void onLockGranted(){
        fragment.updateAdapter();
    }
}
