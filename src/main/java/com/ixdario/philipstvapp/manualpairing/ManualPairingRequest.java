/*
 * Carries the parameters of one system-info fetch and acts as its response listener, turning the
 * result into EventBus events. A failure posts a system-error event for manual requests or an
 * unreachable event otherwise, then forwards the error to the optional callback. A received device
 * is reported as detected only when it has a serial number.
 */
package com.ixdario.philipstvapp.manualpairing;

import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.tvdata.ResponseListener;
import com.ixdario.philipstvapp.tvdata.TvDevice;
import com.ixdario.philipstvapp.services.JsonProtocol;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

/**
 * Holds a system info request for a particular address and handles its response
 *
 */
public class ManualPairingRequest implements ResponseListener {

  private static final String TAG = ManualPairingRequest.class.getSimpleName();

  /**
   * Created by ManualPairingManager.requestSystemInfo in the same package.
   */
  protected ManualPairingRequest(@NonNull String serviceName,
                                 String address, String port, boolean isManualEntered,
      JsonProtocol protocol, SystemInfoCallback cb) {
    this.serviceName = serviceName;
    this.address = address;
    this.port = port;
    this.isManualRequest = isManualEntered;
    this.callback = cb;
    this.protocol = protocol;
  }

  private final SystemInfoCallback callback;

  /**
   * Package-visible so requestSystemInfo can read them when it builds the fetcher.
   */
  final String address;
  final String port;
  final String serviceName;
  final boolean isManualRequest;
  final JsonProtocol protocol;

  @Override
  public final void onResponse(int errorCode, String tvAddress, String errorMsg) {

    new StringBuilder("SystemSettings Error Received:").append(errorMsg)
        .append(" for TVAddress :").append(tvAddress);

    if (isManualRequest)
      EventBus.post(EventType.MANUALY_ADDED_DEVICE_SYSTEM_ERROR, tvAddress);
    else
      EventBus.post(EventType.MANUALY_ADDED_DEVICE_UNREACHABLE, tvAddress);

    // The callback may be null, as with checkAllTvs; in that case only the event is posted.
    if (null!=callback)
      callback.onError(errorCode, tvAddress, errorMsg);
  }

  @Override
  public final void onDataChanged(TvDevice responseDevice) {
    new StringBuilder("onSystemInfoReceived:").append(responseDevice.friendlyName)
        .append(" for TVAddress :").append(responseDevice.host);

    // A response without a serial number is dropped: no event is posted and no callback is made.
    if (responseDevice.serialNumber != null) {
      new StringBuilder("New deviceFound:").append(responseDevice.uniqueId)
          .append(":").append(responseDevice.friendlyName)
          .append(":").append(responseDevice.host);
      responseDevice.connected = true;
      EventBus.post(EventType.MANUALY_ADDED_DEVICE_DETECTED, responseDevice);
    } else {
      new StringBuilder("Ignoring for TV(No SLNO) ").append(responseDevice.host);
    }
  }
}
