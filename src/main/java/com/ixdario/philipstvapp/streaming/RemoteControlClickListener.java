/*
 * On click, passes the fragment's docked value to launcherActivity.setPanelOpen, so the docked
 * flag decides the panel's open state.
 */
package com.ixdario.philipstvapp.streaming;

import android.view.View;

final class RemoteControlClickListener
  implements View.OnClickListener
{
  final TADRemotePlayerFragment fragment;
  
  RemoteControlClickListener(TADRemotePlayerFragment paramTADRemotePlayerFragment)
  {
    this.fragment = paramTADRemotePlayerFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.fragment.launcherActivity.setPanelOpen(this.fragment.docked);
  }
}
