/*
 * On click, closes the panels of the launcherActivity's threePanel; when the fragment has no
 * launcherActivity, the null check makes the click do nothing.
 */
package com.ixdario.philipstvapp.streaming;

import android.view.View;

final class RemotePlayerClickListener
  implements View.OnClickListener
{
  final TADRemotePlayerFragment fragment;
  
  RemotePlayerClickListener(TADRemotePlayerFragment paramTADRemotePlayerFragment)
  {
    this.fragment = paramTADRemotePlayerFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (this.fragment.launcherActivity != null) {
      this.fragment.launcherActivity.threePanel.closePanels();
    }
  }
}
