/*
 * Receives the date chosen in the manual-recording date picker. It writes the date into the
 * fragment's calendar, updates the date label and refreshes the schedule button's state.
 */
package com.ixdario.philipstvapp.recordings;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ManualDateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  final ManualRecordingFragment fragment;
  
  ManualDateSetListener(ManualRecordingFragment paramManualRecordingFragment)
  {
    this.fragment = paramManualRecordingFragment;
  }
  
  public final void onDateSet(DatePicker paramDatePicker, int paramInt1, int paramInt2, int paramInt3)
  {
    // Fields 1, 2 and 5 are year, month and day-of-month in java.util.Calendar numbering. The
    // picker's month is zero-based like the Calendar month, so it is stored unchanged.
    this.fragment.calendar.set(1, paramInt1);
    this.fragment.calendar.set(2, paramInt2);
    this.fragment.calendar.set(5, paramInt3);
    // Only the day of month is passed to the label helper.
    ManualRecordingFragment.setDateText(this.fragment, paramInt3);
    this.fragment.updateScheduleButton();
  }
}
