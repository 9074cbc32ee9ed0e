package com.ixdario.philipstvapp.framework;

import android.util.Log;

import com.opensource.widgets.OnCheckedChangeListener;
import com.opensource.widgets.Switch;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

/**
 * This class is used to implement the listener for ambilight switch.
 *<br><br>
 * This class implements {@link OnCheckedChangeListener} and 
 * implement {@link #onCheckedChanged(Switch, boolean)} method.
 */
final class AmbilightSwitchListener implements OnCheckedChangeListener {

  final MenuAdapter	adapter;

  /**
   * This is constructor to AmbilightSwitchListener.
   * Initializes the member variable adapter.
   * 
   * @param adapter Adapter used in the Sub menu.
   */
  AmbilightSwitchListener(MenuAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Nothing is sent and no event is posted when no JSON-capable device is connected or the
   * ambilight menu is not fetched yet.
   */
  @Override
  public void onCheckedChanged(Switch s, boolean isChecked) {
    final AppDevice appDevice = adapter.panel.getDeviceManager();
    Log.d(LeftPanel.TAG, "onCheckedChanged()==> appDevice: " + ((appDevice == null) ? "NULL" : appDevice));
    if (appDevice != null && appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
      final TvDataManager tvDataManager =
          (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
      if (tvDataManager.ambilightManager.menuFetched) {
        tvDataManager.updateAmbilightFollow(isChecked);
        // Posted after the update call, so subscribers get the state that was just requested.
        EventBus.post(EventType.AMBILIGHT_STATE_CHANGED, isChecked);
      }
    } else {
      // This always logs false, since this branch runs only when the device is missing or lacks
      // JSON notification.
      Log.d(LeftPanel.TAG, "onCheckedChanged()==> JSON_NOTIFICATION "
          + (appDevice != null && appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)));
    }
  }

}
