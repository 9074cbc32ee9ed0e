/*
 * When the Hue switch is toggled, this sends the new on/off state to the TV by editing one cached
 * node of the ambilight settings menu and posting it back in a settings update request. The node
 * is chosen by the TV's power state. When the TV is on, the boolean toggle of "ambilight_hue_off"
 * is set. In standby, the "On" or "Off" option of "ambilight_lounge_light_hue" is selected. An
 * analytics event is tracked whenever the device has JSON notification capability, even if the
 * menu was not fetched and nothing was sent.
 */
package com.ixdario.philipstvapp.framework;

import com.opensource.widgets.OnCheckedChangeListener;
import com.opensource.widgets.Switch;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.request.SettingsUpdateRequest;
import com.ixdario.philipstvapp.tvdata.SettingsManager;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.PowerState;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.BooleanSetting;
import com.ixdario.philipstvapp.utils.ListNode;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.ToggleFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to implement the listener for Hue ambilight switch.
 * 
 * <br>
 * <br>
 * This class implements {@link OnCheckedChangeListener} and implement
 * {@link #onCheckedChanged(Switch, boolean)} method.
 */
final class AmbilightHueSwitchListener implements OnCheckedChangeListener {

  /**
   * Back reference used only to reach the panel and its currently connected device.
   */
  final MenuAdapter	adapter;

  AmbilightHueSwitchListener(MenuAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onCheckedChanged(Switch s, boolean isChecked) {
    // With no connected device, or one without JSON notification capability, the toggle does
    // nothing, including no analytics event.
    AppDevice appDevice = adapter.panel.getDeviceManager();
    if (appDevice != null && appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
      TvDataManager tvDataManager =
          (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
      // The node lookups below only find data once the ambilight menu has been fetched; before
      // that, the switch change is not sent to the TV.
      if (tvDataManager.ambilightManager.menuFetched) {
        SettingsManager ambilightManager = tvDataManager.ambilightManager;
        // Holds the single changed node that the update request carries; each branch adds at most
        // one node.
        List list = new ArrayList<>();
        PowerState powerState = ambilightManager.tvContext.settings.powerState;
        // Only ON and STANDBY are handled; in any other power state no request is built.
        if (powerState.equals(PowerState.ON)) {
          // TV is on: update the Hue setting of the Ambilight menu
          NodeStaticStructure hueNode = (NodeStaticStructure) ambilightManager.nodesByContext.get("ambilight_hue_off");
          if (hueNode != null) {
            ToggleFrame setting = ((BooleanSetting) hueNode.content).toggleFrame;
            if (setting != null) {
              // The cached node is changed in place before the request is created, so the request
              // reads isChecked from this node.
              setting.value = isChecked;
              list.add(hueNode);
              SettingsUpdateRequest request =
                  (SettingsUpdateRequest) DeviceFunctionFactory.createSettingsUpdateRequest(ambilightManager.tvContext,
                      ambilightManager, list);
              if (request != null) {
                request.sendUpdate();
              }
            }
          }
        } else if (powerState.equals(PowerState.STANDBY)) {
          // TV is in standby: select the On/Off option of the lounge light Hue setting
          NodeStaticStructure loungeNode = (NodeStaticStructure) ambilightManager.nodesByContext.get("ambilight_lounge_light_hue");
          if (loungeNode != null) {
            int optionIndex;
            if (isChecked) {
              // A lookup by option label; for example, isChecked true looks for "On". A result of
              // -1 means the label is not among the node's options, and then nothing is sent.
              optionIndex = ambilightManager.findNodeValueIndex(loungeNode, "On");
            } else {
              optionIndex = ambilightManager.findNodeValueIndex(loungeNode, "Off");
            }
            if (optionIndex != -1) {
              ListNode data = (ListNode) loungeNode.content;
              if (data != null) {
                // The list node stores the chosen option as an index, not as a label.
                data.selectedItem = optionIndex;
                list.add(loungeNode);
                SettingsUpdateRequest request =
                    (SettingsUpdateRequest) DeviceFunctionFactory.createSettingsUpdateRequest(ambilightManager.tvContext,
                        ambilightManager, list);
                if (request != null) {
                  request.sendUpdate();
                }
              }
            }
          }
        }
      }

      // The label is fixed, and the value passed is -1, so the event does not record whether the
      // switch was turned on or off.
      String label =
          "AmbilightHue";
      Analytics.trackEvent(EventCategory.UI_USER_ACTION,
          EventAction.AMBILIGHT_HUE, label, -1L);
    }
  }
}
