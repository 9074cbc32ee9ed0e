/*
 * Reacts to the fragment being shown or hidden; both callbacks only read VodFragment.TAG and
 * change nothing.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.tvdata.ShowHideListener;

final class VodLoadCallback implements ShowHideListener {
    final VodFragment fragment;

    VodLoadCallback(VodFragment vodfragment) {
        fragment = vodfragment;
    }

    @Override
	public final void onHiding() {
        String s = VodFragment.TAG;
    }

    @Override
	public final void onShowing() {
        String s = VodFragment.TAG;
    }
}
