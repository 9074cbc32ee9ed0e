/*
 * Registers the app with Google Cloud Messaging off the main thread and stores the resulting
 * registration id. It works on the shared GcmRegistrar's client, context and sender id.
 */
package com.ixdario.philipstvapp.gcm;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.IOException;

final public class GcmRegisterTask extends AsyncTask {

	final GcmRegistrar registrar;
	
	public GcmRegisterTask(GcmRegistrar registrar) {
		super();
		this.registrar = registrar;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return registerDevice();
	}
	
	private String registerDevice() {
		
		String msg;
		try {
			// The client is created lazily and kept on the registrar, so later runs reuse it.
			// registrar.context must be set before this runs.
			if (registrar.gcmClient == null) {
				registrar.gcmClient = GoogleCloudMessaging.getInstance(registrar.context);
			}
			// register blocks on the network, which is why it runs in doInBackground.
			registrar.registrationId = registrar.gcmClient.register(registrar.senderId);
			msg = "Device registered, registration ID=" + registrar.registrationId;

			Preferences.put(SettingKey.GCM_DEVICE_TOKEN, registrar.registrationId);

		} catch (IOException ex) {
			// On failure registrationId and the stored preference keep their old values; the
			// message is returned but onPostExecute discards it.
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	@Override
	protected final void onPostExecute(Object msg) {
		// nothing to do with the result
	}

};
