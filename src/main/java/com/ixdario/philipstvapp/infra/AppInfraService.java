/*
 * Long-running service that owns the network, power and EPG managers and handles start intents
 * keyed by the "intent_indentifier" extra. An EPG download starts the fetch when wifi is up;
 * otherwise it sets an alarm that restarts this service four hours later. A program reminder shows
 * a dialog on TVs, or elsewhere posts a notification. Tapping that notification re-enters the
 * service, which opens SplashScreenActivity with the program id and scid. The static helpers build
 * the reminder dialog and open a reminded program in launcherActivity, which must be set from
 * outside first.
 */
package com.ixdario.philipstvapp.infra;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.SplashScreenActivity;
import com.ixdario.philipstvapp.epg.EpgFetchController;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

public class AppInfraService extends Service {
    private static final String TAG = AppInfraService.class.getSimpleName();
    /**
     * Returned from onBind to every client that binds.
     */
    private final IBinder binder = new AppInfraBinder(this);

    /**
     * Read in onStartCommand for its wifiConnected flag; it is null before onCreate and after
     * onDestroy.
     */
    public NetworkManager networkManager = null;
    private JeevesPowerManager powerManager = null;
    private EpgFetchController epgManager = null;

    /**
     * Set from outside; while it is null, TV reminders are dropped, and openReminder and
     * showReminderDialog need it to be non-null.
     */
    public JeevesLauncherActivity launcherActivity = null;

    // drops the stored reminders of the program and opens it in the launcher
    static void openReminder(AppInfraService service, String scid, int programId) {
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            // Reminders whose programId matches have their scheduled reminder cancelled through
            // DeviceUtils and are removed from the engine's shared list.
            List reminders = engine.epgManager.reminderPrograms;
            for (int index = 0; index < reminders.size(); index++) {
                ProgramInfo reminder = (ProgramInfo) reminders.get(index);
                if (reminder.programId == programId) {
                    DeviceUtils.cancelReminder(reminder.programId);
                    reminders.remove(reminder);
                }
            }
            // The program is only opened when a device is selected and a channel with this scid
            // exists. Otherwise only the reminder cleanup above takes effect.
            AppDevice device = engine.selectedDevice;
            if (device != null) {
                TvDataManager tvDataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
                Channel2 channel = tvDataManager.channelManager.findChannelItemByScid(scid);
                if (channel != null) {
                    String source = tvDataManager.getChannelIdOf(channel.getId());
                    service.launcherActivity.openProgram(source, channel, programId, true);
                    EventBus.post(EventType.REMINDER_NOTIFICATION_SELECTED);
                }
            }
        }
    }

    static void showReminderDialog(AppInfraService service, String programTitle, int alertTime,
            String channelName, int programId, String scid) {
        // The launcher activity is used as the dialog context, because a dialog window needs an
        // activity. The message format receives the title, alert time and channel name in that
        // order.
        AlertDialog.Builder builder = new AlertDialog.Builder(service.launcherActivity);
        builder.setMessage(String.format(service.getResources().getString(R.string.reminder_notification_message),
                programTitle, alertTime, channelName));
        builder.setNegativeButton(service.getResources().getString(R.string.cxc_close),
                new ReminderCloseListener(service, programId));
        builder.setPositiveButton(service.getResources().getString(R.string.rem_open),
                new ReminderOpenListener(service, scid, programId));
        // show() can throw when the activity's window is no longer valid; the exception is
        // swallowed and the reminder is simply not shown.
        try {
            builder.create().show();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public IBinder onBind(Intent input) {
        return binder;
    }

    @Override
    public void onCreate() {
        AppUtils.initialize();
        super.onCreate();
        networkManager = new NetworkManager(this);
        powerManager = new JeevesPowerManager(this);
        epgManager = new EpgFetchController(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkManager = null;
        powerManager = null;
        epgManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which is ignored here.
        if (null != intent) {
            String intentIndentifier = intent.getExtras().getString("intent_indentifier");
			if (null != intentIndentifier) {
				if (intentIndentifier.equals("epg_data_download")) {
					// wifiConnected is kept current by NetworkManager's receiver. When wifi is
					// down, the retry time is now + 14,400,000 ms (4 × 3,600,000 ms).
					if (networkManager.wifiConnected) {
						EpgFetchController.init();
					} else {
						// retry in four hours
						scheduleEpgDownload(System.currentTimeMillis() + 14400000L);
					}
				} else if (intentIndentifier.equals("epg_program_reminder")) {
					// Bundle.getInt returns 0 for a missing key, so absent extras give program id
					// 0 and alert time 0.
					int programId = intent.getExtras().getInt("REMINDER_PROGRAMID");
					String scid = intent.getExtras().getString("REMINDER_SCID");
					int alertTime = intent.getExtras().getInt("REMINDER_NOTIFY_TIME");
					String programTitle = intent.getExtras().getString("REMINDER_PROGRAM_TITLE");
					String channelName = intent.getExtras().getString("REMINDER_CHANNEL_NAME");
					// TVs get an in-app dialog; other devices get a system notification.
					boolean tv = DeviceUtils.isTv();
					if (tv) {
						if (launcherActivity != null) {
							launcherActivity.runOnUiThread(new ReminderDialogRunnable(this, programTitle, alertTime,
									channelName, programId, scid));
						}
					} else {
						NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
						// Tapping the notification restarts this service with the
						// "epg_program_reminder_notification" identifier, which is handled in the
						// last branch below.
						Intent notifyIntent = new Intent(getApplicationContext(),
								AppInfraService.class);
						notifyIntent.putExtra("intent_indentifier",
								"epg_program_reminder_notification");
						notifyIntent.putExtra("NOTIFICATION_REMINDER_PROGRAMID", programId);
						notifyIntent.putExtra("NOTIFICATION_REMINDER_SCID", scid);
						notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Using programId as the request code keeps a separate PendingIntent per
						// program. FLAG_CANCEL_CURRENT replaces an earlier one for the same
						// program.
						PendingIntent notificationIntent = PendingIntent.getService(
								getApplicationContext(), programId, notifyIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
						Notification notification = builder
								.setContentText(
										String.format(
												getResources().getString(
														R.string.reminder_notification_message),
												programTitle, alertTime, channelName))
								.setSmallIcon(R.drawable.wa_ic_remind_on)
								.setContentIntent(notificationIntent)
								.setTicker(
										String.format(
												getResources().getString(
														R.string.reminder_notification_message),
												programTitle, alertTime, channelName)).getNotification();
						// Auto-cancel removes the notification once it is tapped.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// The id is the low 32 bits of the current time, so each reminder gets its
						// own notification instead of replacing an earlier one.
						notificationManager.notify((int) System.currentTimeMillis(), notification);
					}
				} else if (intentIndentifier.equals("epg_program_reminder_notification")) {
					int programId =intent
							.getExtras().getInt("NOTIFICATION_REMINDER_PROGRAMID");
					String scid =intent
							.getExtras().getString("NOTIFICATION_REMINDER_SCID");
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
					// context.
					Intent actIntent = new Intent(this, SplashScreenActivity.class);
					actIntent.putExtra("intent_indentifier",
							"epg_program_reminder_notification");
					actIntent.putExtra("NOTIFICATION_REMINDER_PROGRAMID", programId);
					actIntent.putExtra("NOTIFICATION_REMINDER_SCID", scid);
					actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(actIntent);
				}
			}
        }

        // START_STICKY makes the system recreate the service after killing it, with the null
        // intent handled above.
        return Service.START_STICKY;
    }

    /**
     * millisto is an absolute wall-clock time. RTC_WAKEUP wakes the device to deliver the intent
     * back to this service.
     */
    public final void scheduleEpgDownload(long millisto) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AppInfraService.class);
        intent.putExtra("intent_indentifier", "epg_data_download");
        // The fixed request code 0 and the same intent give the same PendingIntent identity on
        // every call. The cancel below therefore drops any earlier download alarm, leaving at most
        // one.
        PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, millisto, alarmIntent);
    }
}
