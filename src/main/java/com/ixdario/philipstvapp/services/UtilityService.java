/*
 * Cancels a notification on request: an intent carrying an int "notifid" extra has that
 * notification id cancelled, and other intents do nothing.
 */
package com.ixdario.philipstvapp.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class UtilityService extends IntentService {
	
	public UtilityService() {
		super("UtilityService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean isInvokedFromNotification=(intent!=null && intent.hasExtra("notifid")); 
		if (isInvokedFromNotification) {
			// The default 0 is used only if the extra is present but not an int.
			int notifyId= intent.getIntExtra("notifid", 0);
			NotificationManager mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(notifyId);
		}
	}
	
}
