/*
 * Calls a UnicodeKeyRequest's run() on an AsyncTask background thread and returns no result.
 */
package com.ixdario.philipstvapp.request;

import android.os.AsyncTask;

final class UnicodeKeyTask extends AsyncTask {

  final UnicodeKeyRequest request;

  UnicodeKeyTask(UnicodeKeyRequest request) {
    this.request = request;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    this.request.run();
    return null;
  }
}
