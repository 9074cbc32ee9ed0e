/*
 * Closes an HTTP connection off the caller's thread: doInBackground takes the first connection
 * passed to execute and disconnects it when it is not null.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

final class DisconnectTask2 extends AsyncTask<HttpURLConnection, Void, Void> {

    final TvNotifyThread owner;

    DisconnectTask2(TvNotifyThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected final Void doInBackground(HttpURLConnection... params) {
        final HttpURLConnection conn = params[0];
        if (conn != null) {
            conn.disconnect();
        }
        return null;
    }
}
