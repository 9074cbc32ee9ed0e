/*
 * Applies one volume change to the fragment's contextualControl, and calls the two steps in a
 * fixed order.
 */
package com.ixdario.philipstvapp.streaming;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class VolumeStepRunnable
  implements Runnable
{
  final TADRemotePlayerFragment fragment;
  final int maxIndex;
  final int value;
  
  VolumeStepRunnable(TADRemotePlayerFragment paramTADRemotePlayerFragment, int paramInt1, int paramInt2)
  {
    this.fragment = paramTADRemotePlayerFragment;
    this.maxIndex = paramInt1;
    this.value = paramInt2;
  }
  
  @Override
  public final void run()
  {
    // Sets the VOLUME item's value to maxIndex + 1 (60 for a maxIndex of 59) before updateItem
    // applies value.
    this.fragment.contextualControl.setItemValue(OverlayType.VOLUME, this.maxIndex + 1);
    this.fragment.contextualControl.updateItem(OverlayType.VOLUME, this.value, true);
  }
}
