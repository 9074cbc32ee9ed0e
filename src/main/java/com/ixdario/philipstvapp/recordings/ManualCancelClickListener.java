/*
 * Dialog button handler that cancels its dialog. Calling cancel also runs any cancel listener the
 * dialog has before it is dismissed.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.DialogInterface;

final class ManualCancelClickListener
  implements DialogInterface.OnClickListener
{
  final ManualRecordingFragment fragment;
  
  ManualCancelClickListener(ManualRecordingFragment paramManualRecordingFragment)
  {
    this.fragment = paramManualRecordingFragment;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
