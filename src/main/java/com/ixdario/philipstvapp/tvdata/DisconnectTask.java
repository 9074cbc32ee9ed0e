/*
 * Disconnects the HttpURLConnection passed as its first argument on a background thread, so
 * NotifyThread can abort its blocking notification request.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

final class DisconnectTask extends AsyncTask {
	final NotifyThread owner;
	DisconnectTask(final NotifyThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(final Object[] connection) {
		HttpURLConnection aConnection = (HttpURLConnection)connection[0];
		if (aConnection != null) {
			aConnection.disconnect();
		}
		return null;
	}
}
