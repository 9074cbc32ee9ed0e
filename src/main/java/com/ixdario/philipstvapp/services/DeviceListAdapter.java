/*
 * Shows the devices that have a content-provider capability as one browse level, with one extra
 * trailing entry for a playlist browser item. setExpanded re-reads the device list from the app
 * engine's activity manager into servers, and the index methods map positions 0 to size-1 onto
 * devices and the remaining position onto rootItem. setListener registers the handler on the event
 * bus; handleMessage then refreshes the list on capability changes and tells the listener, while a
 * background event drops both the registration and the listener.
 */
package com.ixdario.philipstvapp.services;

import android.os.Handler;
import android.os.Message;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import com.ixdario.philipstvapp.utils.Checks;

import java.util.List;

/**
 * Browse item listing the servers known to the device manager.
 */
public class DeviceListAdapter implements Handler.Callback, BrowseItem {

  /**
   * Tag passed to Checks.check in setImage.
   */
  private static final String TAG = DeviceListAdapter.class.getSimpleName();
  /**
   * Events associated with capabilities and current state of app.
   */
  private static final EventType[] capabilityEvents = new EventType[] {
      EventType.ADM_DMS_CAPABILITY_LOST, EventType.ADM_DMS_CAPABILITY_ADDED,
      EventType.BM_BACKGROUND
  };
  public BrowseItem parent;
  public String rootLabel;
  /**
   * Handler(Callback) binds to the looper of the thread that builds the adapter, so event messages
   * reach handleMessage on that thread.
   */
  private final Handler handler = new Handler(this);
  /**
   * Trailing entry after the devices; setExpanded copies rootLabel into its title.
   */
  private final PlaylistBrowser rootItem = new PlaylistBrowser();
  public int selection = 0;
  /**
   * Raw list of AppDevice, null until setExpanded first runs; each refresh replaces the whole
   * list.
   */
  private List servers;
  private ItemListener deviceListener;


  @Override public final BrowseItem getParent() {
    return this.parent;
  }

  @Override public final void setSelectedIndex(int index) {
    this.selection = index;
  }

  /**
   * The expand flag is ignored; only the index is stored.
   */
  @Override public final void setSelected(int index, boolean expand) {
    selection = index;
  }

  @Override public final void setImage(HybridImageView imageView, int index) {
    Checks.check(TAG, false);
  }

  @Override public final Object getTag() {
    return null;
  }

  /**
   * The given item becomes the value returned by getParent and read by getPath.
   */
  @Override public final void addChild(BrowseItem browser) {
    parent = browser;
  }

  /**
   * A null listener unregisters; a non-null one refreshes the list and registers only when no
   * listener was set before, so swapping one listener for another does not register the handler
   * twice.
   */
  @Override public final void setListener(ItemListener adapter) {
    if (adapter == null) {
      // unregister from all events
      EventBus.unregister(handler, capabilityEvents);
    } else {
      setExpanded(true);

      if (deviceListener == null) {
        // register
        EventBus.register(handler, capabilityEvents);
      }
    }
    deviceListener = adapter;
  }

  /**
   * Returning false lets the Handler's own handleMessage run as well, per the Handler.Callback
   * contract.
   */
  @Override public boolean handleMessage(Message message) {

    EventType type = EventType.fromValue(message.what);
    //update the servers list if upnp devices added/removed
    switch (type) {
      case ADM_DMS_CAPABILITY_ADDED:
      case ADM_DMS_CAPABILITY_LOST: {
        setExpanded(true);
        if (deviceListener != null) {
          deviceListener.onItemChanged(this);
        }
        break;
      }
      // After this, deviceListener is null, so the next non-null setListener registers the events
      // again.
      case BM_BACKGROUND: {
        if (handler != null) {
          EventBus.unregister(handler, capabilityEvents);
        }
        deviceListener = null;
        break;
      }
      default:
        break;
    }
    return false;
  }

  /**
   * The refresh flag is ignored; the device list is always fetched anew.
   */
  @Override public final void setExpanded(boolean refresh) {
    servers = AppEngine.getInstance().activityManager.getDevicesWithCapability(ServiceType.CONTENT_PROVIDER);
    rootItem.title = rootLabel;
    new StringBuilder("Server list from the device manager: ").append(this.servers);
  }

  /**
   * One more than the device count for the trailing root entry: 3 servers give 4 children, indices
   * 0 to 2 for devices and 3 for the root; a null list gives 1.
   */
  @Override public final int getChildCount() {
    return servers != null ? servers.size() + 1 : 1;
  }

  @Override public final String getName(int position) {
    if (servers == null) {
      return (position == 0) ? rootLabel : null;
    }

    // With 3 servers, position 3 returns rootLabel and positions 0 to 2 return the device friendly
    // names.
    return (position == servers.size()) ? rootLabel
        : ((AppDevice) servers.get(position)).getFriendlyName();
  }

  /**
   * Counts devices only, without the root entry that getChildCount adds.
   */
  @Override public final int getSize() {
    return (servers != null) ? servers.size() : 0;
  }

  @Override public final void setData(Object object) {
  }

  @Override public final Object getValue() {
    return null;
  }

  @Override public final Object getItem(int position) {
    Object item;
    // Any position at or past the device count, not just the last, yields rootItem, which is
    // expanded before it is returned.
    if (servers == null || position >= servers.size()) {
      if (rootItem != null) {
        rootItem.setExpanded(true);
      }
      item = rootItem;
    } else {
      AppDevice device = (AppDevice) servers.get(position);
      item = device;
      new StringBuilder("friendly name : ").append(device.getFriendlyName());
    }
    return item;
  }

  @Override public final String getTitle(int position) {
    return null;
  }

  @Override public final boolean isEmpty() {
    return getChildCount() != 0;
  }

  @Override public final int getSelectedIndex() {
    return this.selection;
  }

  /**
   * Reads servers without a null check, so setExpanded must have run first; each call wraps the
   * device in a new ContentBrowseItem.
   */
  @Override public final BrowseItem getChildAt(int position) {
    if (position < servers.size()) {
      AppDevice device = (AppDevice) servers.get(position);
      return new ContentBrowseItem(device, null);
    }
    return rootItem;
  }

  @Override public final String getPath() {
    // Name of the entry currently selected in the parent, or null without a parent.
    return this.parent != null ? parent.getName(this.parent.getSelectedIndex()) : null;
  }

  @Override public final boolean isSelectableAt(int index) {
    return true;
  }

  /**
   * Returns a drawable id: the phone icon for providers with useLargeBatches, the server icon for
   * other providers, and the phone icon for indices past the list or devices without the
   * capability.
   */
  @Override public final int getOffset(int index) {
    if (index < servers.size()) {
      ContentProviderService service =  (ContentProviderService) ((AppDevice) servers.get(index)).getCapability(ServiceType.CONTENT_PROVIDER);

      if(service != null) {
        if (service.useLargeBatches) {
          new StringBuilder("device name: ").append(((AppDevice) servers.get(index)).getFriendlyName());
          return R.drawable.mn_ic_cb_phone;
        } else {
          return R.drawable.mn_ic_cb_server;
        }
      }
    }
    return R.drawable.mn_ic_cb_phone;
  }

  @Override public final ItemType getType() {
    return ItemType.MIXED;
  }

  /**
   * Same choice as getOffset with the highlighted drawables; the fallback stays the plain phone
   * icon.
   */
  @Override public final int getLevel(int index) {
    if (index < servers.size()) {
      ContentProviderService service = (ContentProviderService) ((AppDevice) servers.get(index)).getCapability(ServiceType.CONTENT_PROVIDER);

      if(service != null) {
        if (service.useLargeBatches) {
          new StringBuilder("device name: ").append(((AppDevice) servers.get(index)).getFriendlyName());
          return R.drawable.mn_ic_cb_phone_hl;
        } else {
          return R.drawable.mn_ic_cb_server_hl;
        }
      }
    }
    return R.drawable.mn_ic_cb_phone;
  }
}
