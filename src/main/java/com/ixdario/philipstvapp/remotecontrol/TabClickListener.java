/*
 * Tab click handler that reads the page index stored as an Integer tag on the clicked tab and
 * moves the fragment's pager to it.
 */
package com.ixdario.philipstvapp.remotecontrol;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final RemoteControlFragment fragment;

    TabClickListener(final RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.pager.setCurrentItem(((Integer) v.getTag()).intValue());
    }
}
