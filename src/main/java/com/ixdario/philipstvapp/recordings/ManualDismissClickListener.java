/*
 * Dialog button handler that cancels its dialog. Calling cancel also runs any cancel listener the
 * dialog has, then dismisses it.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.DialogInterface;

final class ManualDismissClickListener
  implements DialogInterface.OnClickListener
{
  final ManualRecordingFragment fragment;
  
  ManualDismissClickListener(ManualRecordingFragment paramManualRecordingFragment)
  {
    this.fragment = paramManualRecordingFragment;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
