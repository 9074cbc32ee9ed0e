/*
 * Sends a single remote-control key press to a TV's input key endpoint, taking the host, port and
 * device record from a TvDevice given directly rather than through the base constructor. onKey()
 * fills a POST body with the key label and calls run(). handleResponse() reports only failures,
 * passing the HTTP code to the listener.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.KeyListener;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class KeyPressRequest extends BaseRequest implements KeyListener {

  private static final String TAG = KeyPressRequest.class.getSimpleName();
  private AppDevice tv;
  private TvDevice device2;
  private final IndexListener callback;

  public KeyPressRequest(TvDevice tv, IndexListener callback) {
    super();
    device2 = tv;
    path = "/" + tv.apiVersion + "/input/key";
    this.callback = callback;
    if (this.callback == null) {
      throw new IllegalArgumentException("Callback parameter cannot be NULL");
    }
  }

  @Override
  public final void onKey(RemoteKey key) {
    requestInfo.method = HttpMethod.POST;
    requestInfo.sendResponse = false;
    requestInfo.body = new JSONObject();
    try {
      String str = key.label;
      requestInfo.body.put("key", str);
      // run() is called directly because submitRequest() is overridden here to only return true.
      run();
    } catch (JSONException e) {
      new StringBuilder("JSONException: ").append(e.getMessage());
    }
  }

  @Override
  public final boolean submitRequest() {
    return true;
  }

  @Override
  protected final TvDevice getDbDevice() {
    // Returns the directly given device, or null; unlike the host and port getters, it never falls
    // back to the base class.
    if (device2 != null) {
      return device2;
    } else {
      return null;
    }
  }

  @Override
  protected final String getHost() {
    return device2 != null ? device2.ipAddress : super.getHost();
  }

  @Override
  protected final String getPort() {
    return device2 != null ? device2.port : super.getPort();
  }

  @Override
  protected final void handleResponse() {
    // A received press produces no callback, and sendResponse is false for these requests.
    if (!responseInfo.received) {
      new StringBuilder("sendResponse()==> ").append(responseInfo.httpCode).append(" ")
          .append(responseInfo.error);
      callback.onIndexChanged(responseInfo.httpCode);
    }
  }
}
