/*
 * Polls the selected TV for its system info and keeps retrying after failures while the service
 * runs. start registers a Handler on the EventBus for the watched events. A Wi-Fi-enabled event,
 * or a direct call, runs pollSystemInfo, which waits in 1-second steps until the device manager
 * runs and then fetches info for the selected device through requestSystemInfoForTv. A failed
 * fetch comes back through onError, which posts the next poll to the same Handler; a successful
 * fetch schedules nothing further. stop clears every pending message, and checkAllTvs does a
 * one-off fetch for every TV-data-capable device with no retries.
 */
package com.ixdario.philipstvapp.manualpairing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.JsonProtocol;
import com.ixdario.philipstvapp.services.ServiceType;
import com.ixdario.philipstvapp.services.SystemInfoFetcher;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

public final class ManualPairingManager implements ControlPointService, Handler.Callback,
    SystemInfoCallback {

  /**
   * Delay in ms before the next poll after an error with a negative code; non-negative codes use
   * retryDelay instead.
   */
  private final long errorRetryDelay = 10000;
  private final long retryDelay = 5000;
  private final long pollDelay = 1000;
  /**
   * Handler on the creating thread's Looper; it receives both EventBus events and the internal
   * poll message, and its queue is what stop clears.
   */
  private final Handler handler = new Handler(this);
  private final AppEngine appEngine;
  /**
   * Code for the internal poll message; handleMessage treats any code at or above it as internal
   * and never maps it to an EventType.
   */
  private final int pollMessageCode = 1000;
  /**
   * Set by start and cleared by stop; onError only reschedules a poll while it is true.
   */
  private boolean running = false;
  /**
   * Events the handler is registered for; NM_NETWORK_CHANGED is received, but handleMessage takes
   * no action on it.
   */
  private EventType[] watchedEvents = {
      EventType.NM_WIFI_DISABLED,
      EventType.NM_WIFI_ENABLED,
      EventType.NM_NETWORK_CHANGED
  };

  public ManualPairingManager(AppEngine appEngine) {
    this.appEngine = appEngine;
  }

  /**
   * Fetches only while the device manager runs, and only for a manually added device whose model
   * name equals myAppModelName ignoring case; otherwise it returns without any callback, so no
   * retry follows. A device with a display name is queried over HTTPS_JSON, one without over
   * HTTP_JSON, always on port string "1925" and as a non-manual request.
   */
  private void requestSystemInfoForTv(AppDevice tvDevice, String myAppModelName,SystemInfoCallback cb) {
    if (this.appEngine != null && this.appEngine.deviceManager.isRunning() && tvDevice != null && tvDevice.dbDevice != null) {
      if (!tvDevice.isManuallyAdded()) return;
      String tvModelName = tvDevice.dbDevice.modelName;
      if (tvModelName != null && tvModelName.equalsIgnoreCase(myAppModelName)) {
        JsonProtocol protocol = tvDevice.dbDevice.displayName != null ? JsonProtocol.HTTPS_JSON
            : JsonProtocol.HTTP_JSON;
        requestSystemInfo("ManualPairingManager", tvDevice.getActiveIp(),
            "1925", false, protocol, cb);
      }
    }
  }

  /**
   * Request system settings info of given IP address
   *
   * @param serviceName label of the request, passed on as its service name
   * @param address Ip address of TV
   * @param port port of TV
   */
  public static void requestSystemInfo(@NonNull String serviceName, String address, String port,
                                        boolean isManualRequest, JsonProtocol protocol,SystemInfoCallback cb) {
    // The request object also serves as the fetcher's response listener and carries cb, so a fetch
    // error reaches cb through ManualPairingRequest.onResponse.
    ManualPairingRequest listener = new ManualPairingRequest(serviceName, address, port, isManualRequest, protocol,cb);
    new StringBuilder("getSystemInfo:").append((listener.address+" " +
        "mIsManualyEnteredRequest :"+listener.isManualRequest));

    // The service prefix is derived from the service name by SystemInfoFetcher itself.
    int sp = SystemInfoFetcher.parseServicePrefix(listener.serviceName);
    SystemInfoFetcher fetcher = new SystemInfoFetcher(listener.address, listener.port, listener.serviceName,
        ServiceSource.PHILIPSTV, sp, listener, listener.protocol);
    fetcher.requestSystemInfo();
  }

  public final void pollSystemInfo() {

    if(appEngine != null) {
      // Until the device manager runs, the poll message is re-posted every pollDelay (1000 ms)
      // instead of fetching; stop removes that pending message.
      if (!appEngine.deviceManager.isRunning()) {
        Message m = handler.obtainMessage(pollMessageCode);
        handler.sendMessageDelayed(m, pollDelay);
        return;
      }

      AppDevice tvdevice = appEngine.selectedDevice;

      Context ctx = appEngine.getBaseContext();
      // The value returned by AppUtils.getBssid is what the TV's model name is compared against.
      if (null!=ctx)
        requestSystemInfoForTv(tvdevice, AppUtils.getBssid(ctx), this);
    }
  }

  @Override
  public final void onError(int errCode, String tvAdd, String errMsg) {
    new StringBuilder("onSystemInfoError()==> ").append(errCode).append(" , ")
        .append(tvAdd).append(" ,").append(errMsg);
      if (!running)
        return;
      Message m = handler.obtainMessage(pollMessageCode);

      // Example: errCode -1 waits errorRetryDelay, 10000 ms, while errCode 0 or 404 waits
      // retryDelay, 5000 ms, before pollSystemInfo runs again.
      if (errCode<0)
        handler.sendMessageDelayed(m, errorRetryDelay);
      else
        handler.sendMessageDelayed(m, retryDelay);
  }

  public final void checkAllTvs() {
    if (null==appEngine)
      return;

    List<AppDevice> tvs = appEngine.activityManager.getDevicesWithCapability(com.ixdario.philipstvapp.tvdata.ServiceType.TV_DATA_MANAGER);
    String myModelName = AppUtils.getBssid(appEngine.getBaseContext());
    // A null callback means failures here only post events and never schedule a retry poll.
    for (AppDevice d : tvs)
      requestSystemInfoForTv(d, myModelName, null);
  }

  @Override
  public final ServiceType getServiceType() {
    return ServiceType.MANUAL_PAIRING_MANAGER;
  }

  @Override
  public final boolean isRunning() {
    return running;
  }

  @Override
  public final boolean supportsRestart() {
    return false;
  }

  @Override
  public final void start() {
    EventBus.register(handler, watchedEvents);
    running = true;
  }

  @Override
  public final boolean handleMessage(Message msg) {
    // Codes at or above pollMessageCode are internal; only exactly pollMessageCode triggers a
    // poll, and higher codes are ignored.
    if (msg.what >= pollMessageCode) {
      if (msg.what == pollMessageCode) {
        pollSystemInfo();
        return false;
      }
      return false;
    }
    // Codes below pollMessageCode are EventBus event values.
    final EventType messageType = EventType.fromValue(msg.what);

    new StringBuilder("messageType:").append(messageType.name());
    switch (messageType) {
      case NM_WIFI_ENABLED:
          pollSystemInfo();
        return false;
      case NM_WIFI_DISABLED:
          // Losing Wi-Fi reports the selected TV's active IP as unreachable without attempting a
          // fetch.
          final AppDevice selectedtv = this.appEngine.selectedDevice;
          if (null!=selectedtv)
            EventBus.post(EventType.MANUALY_ADDED_DEVICE_UNREACHABLE, selectedtv.getActiveIp());
          return false;
    }
    return false;
  }

  @Override
  public final void rescan() {

  }

  @Override
  public final void onPause() {

  }

  @Override
  public final void onResume() {

  }

  @Override
  public final void stop() {
    EventBus.unregister(handler, watchedEvents);
    // A null token removes every pending poll message, so no retry fires after stop.
    handler.removeCallbacksAndMessages(null);
    running = false;
  }
}
