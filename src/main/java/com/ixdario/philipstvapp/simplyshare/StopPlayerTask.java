/*
 * Wraps a single stop call on the RendererController passed at construction, so the stop runs on
 * whichever thread or queue this Runnable is handed to.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.tvdata.RendererController;

final class StopPlayerTask implements Runnable {
  final LocalPlayerFragment fragment;

  final RendererController player;

  StopPlayerTask(LocalPlayerFragment lpf, RendererController rc) {
    fragment = lpf;
    player = rc;
  }

  @Override public final void run() {
    String tag = LocalPlayerFragment.TAG;
    player.stop();
  }
}
