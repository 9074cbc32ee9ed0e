package com.ixdario.philipstvapp.framework;

import android.os.AsyncTask;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.upnp.UPnPEventInfo;

import java.util.List;

/**
 * This class extends {@link AsyncTask} which handles an incoming UPnP event
 * for the devices whose UDN matches the event.<br><br>
 */
final class UpnpEventTask extends AsyncTask<UPnPEventInfo, Integer, Void> {

  final LeftPanel panel;

  /**
   * Reads only the first event, so an empty argument array throws. String value 2 is the device
   * UDN. Every device with that UDN and a content provider refreshes its children, on the
   * background thread.
   */
  @Override
  protected Void doInBackground(final UPnPEventInfo... arg0) {
    UPnPEventInfo item = arg0[0];
    if (item != null) {
      String udnPath = item.getStringValue(2); //fetch the UDN

      if (udnPath != null) {
        //fetch all devices and match them against the UDN
        List<AppDevice> matchingDevices = panel.getEngine()
                .activityManager.getDevices();

        for (int i = 0; i < matchingDevices.size(); i++) {
          AppDevice device = matchingDevices.get(i);
          // Null entries are skipped; more than one device with the same UDN each get refreshed.
          if (device != null && udnPath.equals(device.getDeviceUdn())) {

            ContentProviderService cps =
                    (ContentProviderService) device
                            .getCapability(ServiceType.CONTENT_PROVIDER);
            if (cps != null) {
              item.getStringValue(21);
              cps.refreshChildren(true);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * This is constructor to UpnpEventTask.
   * Initializes the member variable panel.
   * 
   * @param lp LeftPanel Objects
   */
  UpnpEventTask(LeftPanel lp) {
    this.panel = lp;
  }
}
