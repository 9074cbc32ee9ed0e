/*
 * Toggles the player controls through the host activity, passing the docked flag, unless the
 * player layout already has a hide pending.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

final class PlayerControlClickListener implements View.OnClickListener {
  final LocalPlayerFragment fragment;

  PlayerControlClickListener(LocalPlayerFragment lpf) {
    fragment = lpf;
  }

  @Override public final void onClick(View view) {
    if (!fragment.playerLayout.pendingHide) {
      fragment.activity.toggleControls(fragment.docked);
    }
  }
}
