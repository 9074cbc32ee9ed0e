/*
 * Click handler for a scheduled recording's cancel control. It forwards action code 1 and the row
 * position captured at bind time to the adapter's listener, and does nothing while no listener is
 * set.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

final class ScheduledCancelClickListener
  implements View.OnClickListener
{
  final ScheduledRecordingAdapter adapter;
  final int position;
  
  ScheduledCancelClickListener(ScheduledRecordingAdapter paramScheduledRecordingAdapter, int paramInt)
  {
    this.adapter = paramScheduledRecordingAdapter;
    this.position = paramInt;
  }
  
  public final void onClick(View paramView)
  {
    if (this.adapter.listener != null) {
      this.adapter.listener.onAction(1, this.position);
    }
  }
}
