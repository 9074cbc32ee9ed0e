/*
 * Click handler for a reminder row's delete control, built with the row position at bind time. It
 * deletes the reminder through the main manager and cancels its device alarm. It then drops the
 * reminder from the fragment's list and from the EPG manager's reminder set, and refreshes the
 * list. After the last reminder is removed it swaps the list for the empty-state message.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.services.AppEngine;

final class RecordingDeleteClickListener
  implements View.OnClickListener
{
  final ReminderListAdapter parent;
  final int position;
  
  RecordingDeleteClickListener(ReminderListAdapter paramReminderListAdapter, int paramInt)
  {
    this.parent = paramReminderListAdapter;
    this.position = paramInt;
  }
  
  public final void onClick(View paramView)
  {
    Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "CenterPanel", -1L);
    // The item is read before the removal below, which shifts later positions down. This position
    // must still match the list when the click happens.
    ProgramInfo localProgramInfo = (ProgramInfo)this.parent.fragment.reminders.get(this.position);
    AppEngine.getInstance().mainManager.deleteReminder(localProgramInfo);
    DeviceUtils.cancelReminder(localProgramInfo.programId); // as ChannelDetails does: the removed reminder's alarm goes too
    this.parent.fragment.reminders.remove(this.position);
    // The reminder is removed from the EPG set by equality, and only when that set holds it.
    if (this.parent.fragment.getEngine().epgManager.reminderPrograms.contains(localProgramInfo)) {
      this.parent.fragment.getEngine().epgManager.reminderPrograms.remove(localProgramInfo);
    }
    this.parent.fragment.reminderAdapter.notifyDataSetChanged();
    // When no reminders remain, the empty message is shown (0 is VISIBLE) and the list is hidden
    // (8 is GONE).
    if (this.parent.fragment.reminders.isEmpty())
    {
      this.parent.fragment.emptyMessageView.setVisibility(0);
      this.parent.fragment.reminderListView.setVisibility(8);
    }
  }
}
