/*
 * Click handler that shows the activity's remote control, ignoring clicks while the fragment has
 * no activity reference.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

final class RemoteControlClickListener implements View.OnClickListener {

    final RemotePlayerFragment fragment;

    RemoteControlClickListener(RemotePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.activity != null) {
            fragment.activity.remoteControl.show();
        }

    }
}
