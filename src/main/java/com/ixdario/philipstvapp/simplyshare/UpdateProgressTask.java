/*
 * Writes a position, divided by 1000, into the start-time label and the seek bar.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.utils.AppUtils;

final class UpdateProgressTask implements Runnable {
  final LocalPlayerFragment fragment;

  final int position;

  UpdateProgressTask(LocalPlayerFragment lpf, int p) {
    fragment = lpf;
    position = p;
  }

  @Override public final void run() {
    // Skipped when either view is null. Integer division truncates, so 125500 becomes 125 for both
    // the formatted label and the bar progress.
    if (fragment.startTime != null && fragment.seekBar != null) {
      fragment.startTime.setText(AppUtils.formatDuration(position / 1000));

      fragment.seekBar.setProgress(position / 1000);
    }
  }
}
