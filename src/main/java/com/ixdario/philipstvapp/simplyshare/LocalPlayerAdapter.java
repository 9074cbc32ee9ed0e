/*
 * Feeds the media-item adapter from a LocalPlayerFragment. It reads the item lists, engine, host
 * activity and docked flag straight from the fragment's fields on each call, so it keeps no copy
 * of its own and always reflects the fragment's current state.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.view.View;

import com.ixdario.philipstvapp.services.AppEngine;

import java.util.List;

final class LocalPlayerAdapter extends MediaItemAdapter {
  final LocalPlayerFragment fragment;

  LocalPlayerAdapter(LocalPlayerFragment lpf) {
    fragment = lpf;
  }

  @Override public final Activity getHostActivity() {
    return fragment.getActivity();
  }

  /**
   * The shuffled list is served only while shuffle is on and forceList is off; otherwise the plain
   * itemList is returned.
   */
  @Override public final List getItems() {
    List result = fragment.itemList;
    if (fragment.shuffled && !fragment.forceList) result = fragment.shuffledList;
    return result;
  }

  @Override public final AppEngine getEngine() {
    return fragment.getEngine();
  }

  @Override public final boolean isControlsVisible() {
    return fragment.docked;
  }

  /**
   * Uses the setting of the first ImagePlayerView among the currently attached children; returns
   * true when listView is null or no image view is attached.
   */
  @Override public final boolean isSnappingEnabled() {
    if (fragment.listView != null) {
      final int itemCount = fragment.listView.getChildCount();
      for (int pos = 0; pos < itemCount; ++pos) {
        final View child = fragment.listView.getChildAt(pos);
        if (child instanceof ImagePlayerView) return ((ImagePlayerView)child).isSnappingEnabled();
      }
    }
    return true;
  }
}
