/*
 * A single time-picker callback serves both the start and the end time. The fragment's
 * startTimePending and endTimePending flags decide which button label and offset get the chosen
 * time, with start checked first. Both times are then validated and the schedule button is
 * refreshed.
 */
package com.ixdario.philipstvapp.recordings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class ManualTimeSetListener
  implements TimePickerDialog.OnTimeSetListener
{
  final ManualRecordingFragment fragment;
  
  ManualTimeSetListener(ManualRecordingFragment paramManualRecordingFragment)
  {
    this.fragment = paramManualRecordingFragment;
  }
  
  public final void onTimeSet(TimePicker paramTimePicker, int paramInt1, int paramInt2)
  {
    if (this.fragment.startTimePending)
    {
      ManualRecordingFragment.onStartTimeSelected(this.fragment);
      this.fragment.startTimeButton.setText(paramInt1 + " : " + paramInt2);
      // The offset is in seconds since midnight: 14:30 gives 14*3600 + 30*60 = 52200. Minutes are
      // not zero-padded in the label, so 9:05 shows as "9 : 5".
      this.fragment.startOffset = (paramInt1 * 60 * 60 + paramInt2 * 60);
    }
    else if (this.fragment.endTimePending)
    {
      ManualRecordingFragment.onEndTimeSelected(this.fragment);
      this.fragment.endTimeButton.setText(paramInt1 + " : " + paramInt2);
      this.fragment.endOffset = (paramInt1 * 60 * 60 + paramInt2 * 60);
    }
    // Both bounds are rechecked whichever one was set. When neither flag is set, no offset changes
    // but validation and the button refresh still run.
    ManualRecordingFragment.validateStartTime(this.fragment);
    ManualRecordingFragment.validateEndTime(this.fragment);
    this.fragment.updateScheduleButton();
  }
}
