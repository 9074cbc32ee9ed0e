/*
 * Restarts the item at a stored position from the beginning on the video player attached as the
 * list's first child.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

import com.ixdario.upnp.UPnPAVObject;

final class PlayItemTask implements Runnable {
  final LocalPlayerFragment fragment;

  final int position;

  PlayItemTask(LocalPlayerFragment lpf, int itemPosition) {
    fragment = lpf;
    position = itemPosition;
  }

  @Override public final void run() {
    final UPnPAVObject object = (UPnPAVObject)fragment.itemList.get(position);
    // Child 0 is cast to VideoPlayerView, and its seek position is reset to 0 before play, so
    // playback starts at the beginning.
    final View childAt = fragment.listView.getChildAt(0);
    final String localURL = fragment.getItemTitle(object);
    ((VideoPlayerView)childAt).setSeekPosition(0);
    ((VideoPlayerView)childAt).play(object, localURL);
  }
}
