/*
 * Supplies PlayerItemAdapter with data read live from a RemotePlayerFragment. Each getter reads
 * the fragment's fields on every call, so changes in the fragment show up without any copying.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.view.View;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import java.util.List;

final class RemotePlayerAdapterData
  extends PlayerItemAdapter
{
  final RemotePlayerFragment fragment;
  
  private RemotePlayerAdapterData(RemotePlayerFragment paramRemotePlayerFragment)
  {
    fragment = paramRemotePlayerFragment;
  }
  
  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  RemotePlayerAdapterData(RemotePlayerFragment paramRemotePlayerFragment, byte unused)
  {
    this(paramRemotePlayerFragment);
  }
  
  public final List getItems()
  {
    // The shuffled playlist is returned only while shuffle is SHUFFLE_TURNED_ON; any other state
    // returns the plain playlist.
    if (fragment.shuffleState == ShuffleState2.SHUFFLE_TURNED_ON) {
      return fragment.shuffledPlaylist;
    }
    return fragment.playlist;
  }
  
  public final AppDevice getPlayer()
  {
    return fragment.renderer;
  }
  
  public final Activity getActivity()
  {
    return fragment.getActivity();
  }
  
  public final boolean isLocalDms()
  {
    return RemotePlayerFragment.isServerContentProviderEnabled(fragment);
  }
  
  public final boolean isSnappingEnabled()
  {
    // The first ImagePlayerView child decides the answer; without a scroll view or such a child,
    // snapping counts as enabled.
    if (fragment.remoteScrollView != null)
    {
      int j = fragment.remoteScrollView.getChildCount();
      int i = 0;
      while (i < j)
      {
        View localView = fragment.remoteScrollView.getChildAt(i);
        if ((localView instanceof ImagePlayerView)) {
          return ((ImagePlayerView)localView).isSnappingEnabled();
        }
        i += 1;
      }
    }
    return true;
  }
  
  public final AppEngine getAppEngine()
  {
    // Returns null while the fragment's activity field is null, so getEngine is never reached in
    // that case.
    if (fragment.activity != null) {
      return fragment.getEngine();
    }
    return null;
  }
  
  public final boolean isPlaybackError()
  {
    return fragment.playbackError;
  }
  
  public final boolean isResourceMode()
  {
    return fragment.isPlaylist;
  }
  
  public final boolean hasContextualControl()
  {
    return fragment.contextualControl != null;
  }
}
