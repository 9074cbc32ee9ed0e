/*
 * Sends either a named key or a unicode text string to a TV's input key endpoint and reports only
 * failures, as the HTTP code, through a required listener. onKey() submits through the base class,
 * while sendUnicode() runs the request on a background AsyncTask through UnicodeKeyTask.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.KeyListener;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.utils.HttpMethod;

public final class UnicodeKeyRequest extends BaseRequest implements KeyListener {

  private static final String TAG = KeyPressRequest.class.getSimpleName();

  private final IndexListener callback;

  public UnicodeKeyRequest(AppDevice tv, IndexListener callback) {
    super(tv);
    this.path = ("/" + tv.dbDevice.apiVersion + "/input/key");
    this.callback = callback;
    if (this.callback == null) {
      throw new IllegalArgumentException("Callback parameter cannot be NULL");
    }
  }

  @Override
  public final void onKey(RemoteKey key) {
    this.requestInfo.method = HttpMethod.POST;
    this.requestInfo.sendResponse = false;
    this.requestInfo.body = new JSONObject();
    try {
      String str = key.label;
      this.requestInfo.body.put("key", str);
      submitRequest();
    } catch (JSONException e) {
      new StringBuilder("JSONException: ").append(e.getMessage());
    }
  }

  public final void sendUnicode(String text) {
    this.requestInfo.method = HttpMethod.POST;
    this.requestInfo.sendResponse = false;
    this.requestInfo.body = new JSONObject();
    try {
      this.requestInfo.body.put("unicode", text);
      // The task starts only when a path is set; the constructor always builds a non-null path, so
      // this holds after construction.
      if (this.path != null) {
        new UnicodeKeyTask(this).execute(new Void[0]);
      }
    } catch (JSONException e) {
      new StringBuilder("JSONException: ").append(e.getMessage());
    }
  }

  @Override
  protected final void handleResponse() {
    // A successful send stays silent; only a failed one passes its HTTP code on.
    if (!this.responseInfo.received) {
      this.callback.onIndexChanged(this.responseInfo.httpCode);
    }
  }
}
