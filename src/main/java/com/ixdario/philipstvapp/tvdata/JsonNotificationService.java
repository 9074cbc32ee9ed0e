/*
 * Owns at most one NotifyThread, which long-polls the TV's JSON notifychange endpoint. start
 * creates and starts a thread only when none exists and then refreshes the channel list databases.
 * stop clears the text-entry state, tells keyboard listeners, and stops and drops the thread. init
 * pauses the thread and release resumes it. isActive simply reports whether a thread exists, and
 * ChannelPollTask uses it to decide whether to keep rescheduling itself.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.Handler;
import android.os.Looper;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * Notification service for the JSON API -- works in background thread, posting a request and waiting for
 * notifications
 * 
 */
public class JsonNotificationService extends AbstractDeviceBase {
	static final String TAG = JsonNotificationService.class.getSimpleName();

	final DeviceInfo notificationState;

	final AppDevice tv;

	final TvDataManager channelManager;

	final ChannelPollTask pollTask = new ChannelPollTask(this);

	/**
	 * Bound to the main looper, so ChannelPollTask runs happen on the UI thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	public JsonNotificationService(AppDevice tv, TvDataManager chList, DeviceInfo notificationState) {
		Checks.checkNotNull(TAG, tv);
		Checks.checkNotNull(TAG, chList);
		this.tv = tv;
		this.channelManager = chList;
		this.notificationState = notificationState;
		if (!this.tv.hasCapability(ServiceType.JSON_NOTIFICATION)) {
			// A TV without the JSON notification capability starts with WOW_LAN as its screen
			// status.
			this.notificationState.status = ScreenId.WOW_LAN;
		}

	}

	@Override
	public final ServiceType getType() {
		return ServiceType.JSON_NOTIFICATION;
	}

	@Override
	public final boolean isActive() {
		return notifyThread != null;
	}

	@Override
	public final void start() {
		String ip = tv.getActiveIp();

		if (notifyThread == null) {
			notifyThread = new NotifyThread(this, "notifyThread_" + ip);
			notifyThread.start();
			channelManager.channelManager.refreshChannelListDbs();
		}

	}

	@Override
	public final void stop() {
		new StringBuilder("JsonNotification Service stopping for ").append(tv.getActiveIp());
		notificationState.connected = false;
		notificationState.initialText = "";
		tv.notifyKeyboardChanged();
		if (notifyThread != null) {
			notifyThread.stopThread();
			notifyThread = null;
		}
	}

	@Override
	public final void init() {
		if (notifyThread != null) {
			notifyThread.pause();
		}
	}

	@Override
	public final void release() {
		if (notifyThread != null) {
			notifyThread.resumeThread();
		}
	}

	private NotifyThread notifyThread = null;

	/**
	 * NotifyThread writes this from each response and sends it back in the next notifychange
	 * request.
	 */
	public String currentChannelId = null;
}
