package com.ixdario.philipstvapp.recordings;

import android.view.View;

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
    ProgramInfo localProgramInfo = (ProgramInfo)this.parent.fragment.items.get(this.position);
    AppEngine.getInstance().mainManager.removeRecording(localProgramInfo);
    this.parent.fragment.items.remove(this.position);
    if (this.parent.fragment.getDataHolder().data.scheduled.contains(localProgramInfo)) {
      this.parent.fragment.getDataHolder().data.scheduled.remove(this.position);
    }
    this.parent.fragment.reminderAdapter.notifyDataSetChanged();
    if (this.parent.fragment.items.isEmpty())
    {
      this.parent.fragment.emptyView.setVisibility(0);
      this.parent.fragment.listView.setVisibility(8);
    }
  }
}
