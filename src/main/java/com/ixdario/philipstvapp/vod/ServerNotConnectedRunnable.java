/*
 * Shows the fragment's inline message with the server-not-connected text when run, reading the
 * string from the fragment's resources each time.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.R;

final class ServerNotConnectedRunnable implements Runnable {
    final VodFragment fragment;

    ServerNotConnectedRunnable(VodFragment vodfragment) {
        fragment = vodfragment;
    }

    @Override
	public final void run() {
        String s = fragment.resources.getString(R.string.onlineTV_server_not_connected);
        fragment.showInlineMessage(s);
    }
}
