package com.ixdario.philipstvapp.framework;

import android.content.Context;
import android.util.Log;

import com.ixdario.philipstvapp.utils.Checks;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.DeviceListAdapter;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for populating the root list of the main menu from the enum {@link MainMenuItem}.
 *
 */
public final class MainMenuModel implements BrowseItem {


  /**
   * Holds MainMenuItem constants in display order; populateRootList clears and rebuilds it on
   * every call.
   */
  private final List items;

  final LeftPanel panel;

  public MainMenuModel(LeftPanel panel) {
    this.panel = panel;
    this.items = new ArrayList();
    selectedIndex = 0;
  }

  @Override
  public void addChild(BrowseItem child) {

  }

  /**
   * Matches by enum name. Returns 0 when the item is no longer listed, so a vanished selection
   * falls back to the first row.
   */
  private int indexOfItem(MainMenuItem item) {

    for (int x = 0; x < items.size(); x++) {
      if (item.name() != null && item.name().equals(((MainMenuItem) items.get(x)).name())) {
        return x;
      }
    }

    return 0;
  }

  @Override
  public BrowseItem getParent() {

    return null;
  }

  @Override
  public void setExpanded(boolean value) {

  }

  @Override
  public void setData(Object obj) {
    return;
  }

  @Override
  public void setListener(ItemListener listener) {
    return;
  }

  @Override
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  /**
   * WATCH_TV and TOP_PICKS take their submenu's own selected index, CONTENT_BROWSER resets to 0,
   * and other items use their own position. This index is applied to the menu that is current
   * before any switch below.
   */
  @Override
  public void setSelected(int index, boolean isActivated) {
    MainMenuItem selected = (MainMenuItem) items.get(index);
    if (selected == MainMenuItem.TOP_PICKS || selected == MainMenuItem.WATCH_TV) {
      // The cast holds because both of these targets are HomeMenuAdapter instances.
      panel.menu.setSelectedIndex( ((HomeMenuAdapter) selected.target).getSelectedIndex());
    } else if (selected == MainMenuItem.CONTENT_BROWSER) {
      panel.menu.setSelectedIndex( 0);
    } else {
      panel.menu.setSelectedIndex( index);
    }


    switch (selected) {
      case TOP_PICKS:
      case CONTENT_BROWSER:
      case WATCH_TV:
        // Only these three items replace the panel's menu with their submenu and show it; the
        // other items change only the selected index.
        panel.menu = getChildAt(index);
        panel.activity.showMenu(
            panel.menu, isActivated, false);
        break;
    }
    if (panel.menu != null) {
      Log.d(LeftPanel.TAG, "onitemclick()==> " + panel.menu.getPath());
    }
  }

  private int selectedIndex;

  @Override
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Returns null for items without a submenu. The shared HomeMenuAdapter gets the current activity
   * on each call, because it may still hold an earlier one.
   */
  @Override
  public BrowseItem getChildAt(int position) {
    BrowseItem ret = (BrowseItem) ((MainMenuItem) items.get(position)).target;
    if (ret instanceof HomeMenuAdapter) {
      ((HomeMenuAdapter) ret).activity = panel.activity;
    }
    return ret;
  }


  @Override
  public String getName(int position) {
    return panel.getResources().getString(((MainMenuItem) items.get(position)).titleRes);
  }



  /**
   * Returns the normal icon resource; getLevel returns the highlighted one.
   */
  @Override
  public int getOffset(int position) {
    return ((MainMenuItem) items.get(position)).iconRes;
  }

  @Override
  public int getLevel(int position) {
    return ((MainMenuItem) items.get(position)).highlightIconRes;
  }

  @Override
  public Object getTag() {
    return null;
  }

  @Override
  public String getPath() {

    return "Main Menu";
  }

  @Override
  public void setImage(HybridImageView icon, int position) {
    Checks.check(LeftPanel.TAG, false);
  }

  @Override
  public String getTitle(int index) {
    return null;
  }

  @Override
  public ItemType getType() {
    return ItemType.FOLDER;
  }

  @Override
  public boolean isSelectableAt(int index) {
    return true;
  }

  @Override
  public int getChildCount() {
    return items.size();
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public Object getItem(int position) {
    // Positions out of range give null instead of throwing.
    return (position < 0 || position >= items.size()) ? null : items.get(position);
  }

  @Override
  public Object getValue() {
    return null;
  }

  /**
   * This method is prepare list of each menu specific to model and product.
   *  
   * @param isRefresh population refresh
   */
  public void populateRootList(boolean isRefresh) {
    // The selection is remembered as an item, not as a position, and mapped back after the
    // rebuild. For example, if TOP_PICKS was at index 1 and WATCH_TV drops out, the selection
    // follows it to index 0. An out-of-range index, as on the first call with an empty list,
    // resets the selection to 0.
    MainMenuItem selectedEntry = null;
    if (selectedIndex < items.size() && selectedIndex >= 0) {
      selectedEntry = (MainMenuItem) items.get(selectedIndex);
    }

    this.items.clear();

    /* Block 1
     * 1. Watch TV & Top picks submenu will be listed, if 
     *    menu items are enabled.
     * 2. menu items will be enabled/disabled if below condition
     *    become true/false. 
     *    Channel=> isInstalledChannelsFound
     *    Top picks => isSignOnAvailable
     */
    boolean chanAvl = panel.hasChannels();
    boolean signOnAvl = panel.hasEpgData();
    Log.d(LeftPanel.TAG, "populateRootList() called,isInstalledChannelsFound:" + chanAvl + ","
        + "isSignOnAvailable:" + signOnAvl);
    if (MainMenuItem.WATCH_TV.enabled && chanAvl) {
      // only show watch tv if enabled
      HomeMenuAdapter wtvAdap = ((HomeMenuAdapter) MainMenuItem.WATCH_TV.target);
      wtvAdap.activity = panel.activity;
      wtvAdap.setExpanded(false);
      items.add(MainMenuItem.WATCH_TV);
    } else {
      items.remove(MainMenuItem.WATCH_TV);
    }

    if (MainMenuItem.TOP_PICKS.enabled && signOnAvl) {
      // manage the items in the submenu and the parent itself

      final HomeMenuAdapter topPicAdap = ((HomeMenuAdapter) MainMenuItem.TOP_PICKS.target);
      topPicAdap.activity = panel.activity;
      topPicAdap.setExpanded(false);

      if (!chanAvl) {
        MainMenuItem nowOnTVToBeDeleted = MainMenuItem.NOW_ON_TV;
        Log.d(LeftPanel.TAG, "updateSubMenuItems(" + chanAvl + ")==> "
            + ((nowOnTVToBeDeleted == null) ? "NULL" : nowOnTVToBeDeleted.ordinal()));
        // This changes the shared TOP_PICKS adapter's own item list, not just this menu.
        topPicAdap.items.remove(nowOnTVToBeDeleted);
      }

      // TOP_PICKS is listed only while its submenu still has entries.
      if (topPicAdap.getSize() > 0) {
        Log.d(LeftPanel.TAG + "--Neek", "populateRootList() ==> TOP_PICKS subMenu " + topPicAdap.getSize());
        items.add(MainMenuItem.TOP_PICKS);
      } else {
        items.remove(MainMenuItem.TOP_PICKS);
      }
    } else {
      // top pick menu remove
      items.remove(MainMenuItem.TOP_PICKS);
    }

   /* Block 2
    * 1.Remove items if connected TV found as null
    */

    if (panel.getDeviceManager() == null) {
      items.remove(MainMenuItem.WATCH_TV);
      items.remove(MainMenuItem.TOP_PICKS);
    }

    /* Block 3
     * 1. Watch later & Content browser will be listed, 
     *    if menu items are enabled.
     */
    if (MainMenuItem.WATCH_LATER.enabled) {
      items.add(MainMenuItem.WATCH_LATER);
    }
    if (MainMenuItem.CONTENT_BROWSER.enabled) {
      DeviceListAdapter contBrowModel = ((DeviceListAdapter) MainMenuItem.CONTENT_BROWSER.target);
      // The label is read from resources again on every rebuild.
      contBrowModel.rootLabel = panel.getResources().getString(R.string.cop_playlists);

      items.add(MainMenuItem.CONTENT_BROWSER);
    }

    /* Block 4
     * 1. APPS menu will be listed, if menu item is enabled
     *    and the connected device supports it.
     */
    if (MainMenuItem.APPS.enabled) {
      final AppDevice appDevice = panel.getDeviceManager();
      final boolean isForced = (appDevice != null) && (DeviceFunctionFactory.isAppsSupported(appDevice));
      if (isForced) {
        items.add(MainMenuItem.APPS);
      }
    }

    /* Block 5
     * 1.GAMES menu will be listed, if menu item is enabled
     *   and the connected device supports it.
     */
    if (MainMenuItem.GAMES.enabled) {
      final AppDevice appDevice = panel.getDeviceManager();
      final boolean isForced = (appDevice != null) && DeviceFunctionFactory.isGamesSupported(appDevice);
      if (isForced) {
        items.add(MainMenuItem.GAMES);
      }
    }
    
    /* Block 6
     * 1.SMART INFO will be listed, if menu item is enabled,
     *   the connected device supports it and the serial stored
     *   for the connected TV equals the one of this device.
     */
    if(MainMenuItem.SMART_INFO.enabled){
      final AppDevice appDevice = panel.getDeviceManager();
      final boolean isForced = (appDevice!= null) && (DeviceFunctionFactory.isSmartInfoSupported(appDevice));
      if(isForced){
        boolean isSameSn = false;
        final AppDevice connectedDevice = panel.getDeviceManager();
        if (connectedDevice != null) {
          final TvDevice dbDevice = connectedDevice.dbDevice;
          final String androidDeviceSn = AppUtils.getSerialNumber();
          // The comparison ignores case. A missing serial on either side hides SMART_INFO.
          if (dbDevice != null && dbDevice.serialNumber != null &&
              androidDeviceSn != null && dbDevice.serialNumber.equalsIgnoreCase(androidDeviceSn)) {
            isSameSn = true;
          }
        }

        if(isSameSn){
          items.add(MainMenuItem.SMART_INFO);
        }
      }
    }
    
    /* Block 7
     * 1.Ambilight menu will be listed if ambilight is supported,
     *   otherwise lounge light if enabled and supported.
     * 2.Ambilight Hue menu will be listed if enabled and supported.
     */
    Log.d(LeftPanel.TAG, "populateRootList() ==> -----isAmbilightSupported: " + panel.isTvConnected());
    Log.d(LeftPanel.TAG, "populateRootList() ==> ----LOUNGE_LIGHT isEnable: " + MainMenuItem.LOUNGE_LIGHT.enabled);
    Log.d(LeftPanel.TAG, "populateRootList() ==> ------isLoungLightSupport: "
        + LeftPanel.hasDeviceFeature(panel));
    Log.d(LeftPanel.TAG, "populateRootList() ==> -------------Hue isEnable: " + MainMenuItem.AMBILIGHT_HUE.enabled);
    Log.d(LeftPanel.TAG, "populateRootList() ==> --isAmbilightHueSupported: "
        + LeftPanel.isHueSupported(panel));
   
    // AMBILIGHT and LOUNGE_LIGHT never appear together: lounge light is considered only when
    // isTvConnected is false.
    if (panel.isTvConnected()) {
      items.add(MainMenuItem.AMBILIGHT);
    } else if (MainMenuItem.LOUNGE_LIGHT.enabled && LeftPanel.hasDeviceFeature(panel)) { // only lounge light enabled if no Ambi on TV connected
      items.add(MainMenuItem.LOUNGE_LIGHT);
    }
    if (MainMenuItem.AMBILIGHT_HUE.enabled && LeftPanel.isHueSupported(panel)) {
      // only show ambihue if enabled
      items.add(MainMenuItem.AMBILIGHT_HUE);
    }
    if (selectedEntry != null) {
      selectedIndex = indexOfItem(selectedEntry);
    } else {
      selectedIndex = 0;
    }
    
    /* Block 8
    * 1.Update the layout if this is not a refresh and the
    * activity is available and in none of the flagged states
    */

    if (DeviceUtils.isTablet() && !isRefresh) {
      // The layout is posted only on tablets, on a non-refresh call, and while the activity is
      // neither paused nor stopped.
      if (panel.activity != null
          && !panel.activity.paused
          && !panel.activity.stopped) {

        panel.postLayoutUpdate();
      }

    }

  }

}
