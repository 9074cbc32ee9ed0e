/*
 * Forwards every click to the fragment's pushToRenderer; the clicked view itself is not used.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

final class ShowControlsClickListener implements View.OnClickListener {
  final LocalPlayerFragment fragment;

  ShowControlsClickListener(LocalPlayerFragment lpf) {
    fragment = lpf;
  }

  @Override public final void onClick(View view) {
    fragment.pushToRenderer();
  }
}
