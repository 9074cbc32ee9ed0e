/*
 * Click handler that asks the fragment's activity to toggle its controls, passing the fragment's
 * docked flag, and ignores clicks while the player layout's dock is shown.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

final class PlaybackClickListener implements View.OnClickListener {

    final RemotePlayerFragment fragment;

    PlaybackClickListener(RemotePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!fragment.playerLayout.dockShown) {
            fragment.activity.toggleControls(fragment.docked);
        }
    }
}
