/*
 * Runnable that shows the fragment's loading layout when built with true. When built with false it
 * hides that layout (0 is VISIBLE, 8 is GONE) and then dismisses the fragment.
 */
package com.ixdario.philipstvapp.recordings;

final class ManualVisibilityRunnable
  implements Runnable
{
  final ManualRecordingFragment fragment;
  final boolean visible;
  
  ManualVisibilityRunnable(ManualRecordingFragment paramManualRecordingFragment, boolean paramBoolean)
  {
    this.fragment = paramManualRecordingFragment;
    this.visible = paramBoolean;
  }
  
  public final void run()
  {
    if (this.visible)
    {
      this.fragment.loadingLayout.setVisibility(0);
      return;
    }
    this.fragment.loadingLayout.setVisibility(8);
    this.fragment.dismiss();
  }
}
