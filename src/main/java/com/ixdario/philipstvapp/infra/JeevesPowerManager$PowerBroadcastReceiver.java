/*
 * Receives screen on, screen off and user-present broadcasts for a JeevesPowerManager. It updates
 * the manager's screenOn flag and posts the matching EventBus event.
 */
package com.ixdario.philipstvapp.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

public class JeevesPowerManager$PowerBroadcastReceiver extends BroadcastReceiver
{
	final JeevesPowerManager manager;
	
	public JeevesPowerManager$PowerBroadcastReceiver(JeevesPowerManager manager) {
		super();
		this.manager = manager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// screenOn is written before the event is posted, so listeners that read the flag see the
		// new state.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			manager.screenOn = false;
			EventBus.post(EventType.PM_SCREEN_OFF);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			manager.screenOn = true;
			EventBus.post(EventType.PM_SCREEN_ON);
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			EventBus.post(EventType.PM_USER_PRESENT);
		}
	}
}
