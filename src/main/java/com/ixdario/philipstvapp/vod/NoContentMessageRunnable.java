/*
 * Shows the fragment's inline message with the no-content text when run, reading the string from
 * the fragment's resources each time.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.R;

final class NoContentMessageRunnable implements Runnable {
    final VodFragment fragment;

    NoContentMessageRunnable(VodFragment vodfragment) {
        fragment = vodfragment;
    }

    @Override
	public final void run() {
        String s = fragment.resources.getString(R.string.cop_cb_no_content);
        fragment.showInlineMessage(s);
    }
}
