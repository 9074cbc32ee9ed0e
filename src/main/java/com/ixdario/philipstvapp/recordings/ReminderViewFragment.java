/*
 * Lists the programs that have reminders set and opens a program's details on tap. The reminders
 * field refers to the engine's epgManager.reminderPrograms list, so entries removed here also
 * leave that list. onStart registers for REMINDER_EVENTS, then either asks mainManager for the
 * list when it is empty or drops reminders whose program has started. onList stores a delivered
 * list and sends message 1000, and handleMessage switches between the list and the empty message.
 * Of the VodListener callbacks, only onList does any work.
 */
package com.ixdario.philipstvapp.recordings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingNotifier;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.VodListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

public class ReminderViewFragment extends BaseMainFragment implements Handler.Callback, AdapterView.OnItemClickListener, VodListener {
    static final String TAG = ReminderViewFragment.class.getSimpleName();
    private static final EventType[] REMINDER_EVENTS = {EventType.REMINDER_NOTIFICATION_SELECTED,
            EventType.REMINDER_PROGRAM_SET_CHANGE, EventType.PROGRAM_DATA_FETCHED};

    private JeevesLauncherActivity launcherActivity;
    /**
     * Holds the engine's list itself, not a copy, so removals here and in onStop change it for
     * every user of that list; onList can replace it with the delivered list.
     */
    List reminders;
    /**
     * The epgManager's pendingRemovals, taken out of reminders in onStop.
     */
    List expiredReminders;

    ListView reminderListView;
    ReminderListAdapter reminderAdapter;
    RelativeLayout emptyMessageView;
    private final Handler handler = new Handler(this);

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.REMAIND_OVERVIEW;
    }

    @Override
	public final void onChannelList(Channel2 channel2, List list) {
	}

    @Override
    public final void onProgramInfo(String channelId, ProgramInfo programInfo) {

    }

    @Override
    public final void onChannelsLoaded(List reminderInfo) {

    }

    @Override
	public final void onProgramInfoChanged(String channelId, ProgramInfo programInfo) {
	}	

    /**
     * Ignores null and empty lists and keeps the current reference. A non-empty list replaces
     * reminders and sends message 1000, so the views update on the handler's looper.
     */
    @Override
    public final void onList(List reminders) {
        if (reminders != null && reminders.size() > 0) {
            this.reminders =reminders;
            handler.sendEmptyMessage(1000);
        }
    }

    @Override
    public final void onShown() {
        super.onShown();
        TopBar topBar = launcherActivity.topBar;
        topBar.setTitle(Screen.MENU_REMINDERS);
        topBar.setupLeftButton(true);
    }

    @Override
	public final void onChannelAdded(Channel2 channel) {
	}

    @Override
	public final void onChannelChanged(Channel2 channel2) {
	}

    @Override
	public final void onChannelRemoved(Channel2 channel2) {
	}

    @Override
	public final void onChannelError(Channel2 channel2) {
	}	
    
    /**
     * Message 1000 comes from onList and is checked before EventType.fromValue. The method returns
     * true only for the three reminder events.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean message = false;
        if (msg.what == 1000) {
            emptyMessageView.setVisibility(View.GONE);
            reminderListView.setVisibility(View.VISIBLE);
            reminderAdapter.notifyDataSetChanged();
        } else {
            EventType eventType = EventType.fromValue(msg.what);
            switch (eventType) {
                case REMINDER_NOTIFICATION_SELECTED:
                case REMINDER_PROGRAM_SET_CHANGE:
                case PROGRAM_DATA_FETCHED:
                    reminderAdapter.notifyDataSetChanged();
                    message = true;
                    if (reminders.size() > 0) {
                        emptyMessageView.setVisibility(View.GONE);
                        reminderListView.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(View.VISIBLE);
                        reminderListView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return message;
    }

    @Override
    public final void onDone() {
        // Not used here
    }

    /**
     * Builds the adapter and sets the first list-or-message state. reminderListView and
     * emptyMessageView come from onCreateView, which runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reminders = getEngine().epgManager.reminderPrograms;
        expiredReminders = getEngine().epgManager.pendingRemovals;
        reminderAdapter = new ReminderListAdapter(this);
        reminderListView.setAdapter(reminderAdapter);
        reminderListView.setOnItemClickListener(this);
        if (reminders.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            reminderListView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            reminderListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        launcherActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_view_fragment, container, false);
        reminderListView = (ListView)view.findViewById(R.id.reminder_list_view);
        emptyMessageView = (RelativeLayout)view.findViewById(R.id.inline_message);
        return view;
    }

    /**
     * position indexes reminders directly, so the adapter rows must follow the same order. The
     * program's scid finds the channel, and the channel's service type gives the id passed on. If
     * no channel matches, nothing opens.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "CenterPanel", (long) -1);
        ProgramInfo pInfo = (ProgramInfo)reminders.get(position);
        AppEngine appEngine = getEngine();
        if (appEngine != null && appEngine.selectedDevice != null) {
            TvDataManager dataManager = (TvDataManager)appEngine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
            Channel2 selectedChannel = dataManager.findChannelById(pInfo.scid);
            if (selectedChannel != null) {
                String id_code = dataManager.getChannelIdOf(selectedChannel.getServiceType());
                launcherActivity.showChannelProgramDetails(id_code, selectedChannel, pInfo.programId, false);
            }
        }
    }

    /**
     * Registers first, then reloads reminders from the engine each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        // register now for future events for reminders
        EventBus.register(handler, REMINDER_EVENTS);
        reminders = getEngine().epgManager.reminderPrograms;
        // With no reminders, a fetch is requested with this fragment as the listener.
        if (reminders.size() <= 0) {
            // No reminders yet, so request them
            AppEngine.getInstance().mainManager.fetchList(this);
        } else {
            // Remove the reminders whose program has already started
            for (int i=0; i < this.reminders.size(); i++) {
                ProgramInfo pInfo = (ProgramInfo)this.reminders.get(i);
               long progStartTime = pInfo.startTime;
               long progEndTime = pInfo.endTime;
               long currentTimeInSec = System.currentTimeMillis()/1000;
               new StringBuilder("Load Reminders ,currentTimeInSec:").append(currentTimeInSec).append(",progStartTime:").append(progStartTime).append(",progEndTime:").append(progEndTime);
               AppEngine appEngine = AppEngine.getInstance();
               // Times are compared in seconds since the epoch, and the strict > keeps a reminder
               // whose start equals now. After remove(i), i-- makes the loop look at index i
               // again, which now holds the next element: with [A, B] and A started, B moves to
               // index 0 and is checked next.
               if ((currentTimeInSec > progStartTime) && appEngine != null) {
                   // we need to remove this item now
                   this.reminders.remove(i);
                   i--;
                   // The reminder is also deleted through mainManager, not only dropped from the
                   // list.
                   appEngine.mainManager.deleteReminder(pInfo);
                   reminderAdapter.notifyDataSetChanged();                   
               }
            }
            if( this.reminders.size() > 0) {
                emptyMessageView.setVisibility(View.GONE);
                reminderListView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.VISIBLE);
                reminderListView.setVisibility(View.GONE);
            }
        }

       AppEngine appEngine = AppEngine.getInstance();
      if (appEngine != null) {
          AppDevice appDevice = appEngine.selectedDevice;
          if (appDevice != null) {
              TvDevice dbDevice = appDevice.dbDevice;
              RecordingNotifier recordingNotifier =appEngine.recordingNotifier;
              // Notifications start only when RecordingNotifier reports them enabled.
              if (RecordingNotifier.isNotificationEnabled()) {
                  recordingNotifier.startNotifications();
              }
          }
      }
    }

    @Override
    public void onStop() {
        // Removes expired reminders from the shared list before unregistering, so the next onStart
        // sees the list without them.
        super.onStop();
        //normal case for a user to remove an expired reminder
        reminders.removeAll(expiredReminders);   
        EventBus.unregister(handler, REMINDER_EVENTS);
    }

}
