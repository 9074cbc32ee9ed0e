/*
 * Disconnects an HTTP connection inside AsyncTask's background work, not on the thread that calls
 * execute.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

final class DisconnectTask3 extends AsyncTask {
    final NotifyThread2 owner;

    DisconnectTask3(NotifyThread2 notifyThread) {
        super();
        owner = notifyThread;
    }

    @Override
    protected final Object doInBackground(Object [] params) {
        // The cast works because callers pass an HttpURLConnection array directly to execute; only
        // the first element is used, and a null one is skipped.
        HttpURLConnection[] connections = (HttpURLConnection[])params;
        if (connections[0] != null) {
            connections[0].disconnect();
        }
        return null;
    }
}
