/*
 * Scrolls the fragment's list to a stored position, passing true to scrollToPosition.
 */
package com.ixdario.philipstvapp.simplyshare;

final class ScrollToPositionTask implements Runnable {
  final LocalPlayerFragment fragment;

  final int position;

  ScrollToPositionTask(LocalPlayerFragment lpf, int scrollToPosition) {
    fragment = lpf;
    position = scrollToPosition;
  }

  @Override public final void run() {
    // The stored first visible position is reset to -1 before the scroll begins.
    fragment.listView.firstVisiblePosition = -1;
    fragment.listView.scrollToPosition(position, true);
  }
}
