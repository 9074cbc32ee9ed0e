/*
 * Passes the local player's item list, current renderer and first visible position to the remote
 * player fragment. In local mode it first cancels queued image-play-completed messages, and when
 * the first item's integer value 11 is 0 it sets the contextual control to show PLAY and hide
 * PAUSE. The fragment's items are passed along only in local mode; otherwise null is passed.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVObject;

final class RefreshPlayerTask implements Runnable {
  final LocalPlayerFragment fragment;
  final RemotePlayerFragment remoteFragment;

  RefreshPlayerTask(LocalPlayerFragment lpf, RemotePlayerFragment rpf) {
    fragment = lpf;
    remoteFragment = rpf;
  }

  @SuppressWarnings("unchecked") @Override public final void run() {
    if (fragment.localMode) {
      // Messages are keyed by the EventType ordinal, so this drops every queued
      // IMAGE_PLAY_COMPLETED message on this handler.
      if (fragment.handler != null)
        fragment.handler.removeMessages(EventType.IMAGE_PLAY_COMPLETED.ordinal());
      // Reads index 0 directly, so itemList must be non-empty when this runs.
      final UPnPAVObject itemObject = (UPnPAVObject)fragment.itemList.get(0);
      if (itemObject.getIntegerValue(11) == 0) {
        String tag = LocalPlayerFragment.TAG;
        fragment.contextualControl.notifyItemState(OverlayType.PLAY, VisibilityState.ON.ordinal());
        fragment.contextualControl.notifyItemState(OverlayType.PAUSE, VisibilityState.OFF.ordinal());
      }
      remoteFragment.onRendererSelected(fragment.itemList, fragment.currentRenderer, fragment.listView.getFirstVisiblePosition(),
                                        fragment.localMode, fragment.items);
    } else
      remoteFragment.onRendererSelected(fragment.itemList, fragment.currentRenderer, fragment.listView.getFirstVisiblePosition(),
                                        fragment.localMode, null);
  }
}
