/*
 * Feeds a RendererListAdapter from a LocalPlayerFragment. The item list, selected renderer, host
 * activity and subtext flag are read live from the fragment on each call. refreshItems sizes the
 * renderer list by the number of rows shown.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import java.util.List;

final class LocalPlayerAdapterBridge extends RendererListAdapter {
    final LocalPlayerFragment fragment;

    LocalPlayerAdapterBridge(final LocalPlayerFragment fragment1) {
        super();
        fragment = fragment1;
    }

    @Override
    public final List getItems() {
        return fragment.rendererList;
    }

    @Override
    public final AppDevice getSelectedItem() {
        return fragment.currentRenderer;
    }

    @Override
    public final Activity getHostActivity() {
        return fragment.getActivity();
    }

    @Override
    public final boolean isShowingSubtext() {
        return fragment.localMode;
    }

    @Override
    public final void refreshItems() {
        final ListView menuList = (ListView) fragment.playerLayout.findViewById(R.id.renderer_list);
        // Caps the list at six rows of top-bar height. For example, 9 renderers give min(6, 9) = 6
        // rows, 2 renderers give 2 rows, and an empty list gives a height of 0.
        final int rowSize = 6;
        final int actualRowSize = Math.min(rowSize, super.getCount());
        final int height = fragment.getResources().getDimensionPixelSize(
                R.dimen.content_playing_top_bar_height) * actualRowSize;
        final ViewGroup.LayoutParams params = menuList.getLayoutParams();
        // Only the height field of the list's existing layout params object is written here.
        params.height = height;
    }
}
