/*
 * Resumes a video item from its saved position. String value 65 is parsed as an hh:mm:ss duration
 * and used as the seek position before playback. This happens only when the list's first child is
 * a VideoPlayerView; otherwise nothing runs.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;

import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.upnp.UPnPAVObject;

final class SeekToLastPositionTask implements Runnable {
  final LocalPlayerFragment fragment;

  final UPnPAVObject object;

  SeekToLastPositionTask(LocalPlayerFragment lpf, UPnPAVObject itemObj) {
    fragment = lpf;
    object = itemObj;
  }

  @Override public final void run() {
    final String lastPlayedPos = object.getStringValue(65);
    final int lastIntegerValue = (int)AppUtils.parseDuration(lastPlayedPos, "hh:mm:ss");
    String tag = LocalPlayerFragment.TAG;
    new StringBuilder().append("last position: integer value").append(lastIntegerValue).append(" : last position: ")
      .append(lastPlayedPos);
    final View childAt = fragment.listView.getChildAt(0);
    if (childAt instanceof VideoPlayerView) {

      // A parsed value of zero or less starts from 0. For example, a parse result of 90000 seeks
      // to 90000.
      if (lastIntegerValue > 0)
        ((VideoPlayerView)childAt).setSeekPosition(lastIntegerValue);
      else
        ((VideoPlayerView)childAt).setSeekPosition(0);
      ((VideoPlayerView)childAt).play(object, fragment.getItemTitle(object));
    }
  }
}
