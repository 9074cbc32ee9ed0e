package com.ixdario.philipstvapp.search;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.upnp.UPnPAVObject;

import java.util.List;

/**
 * Background thread for searching device for the given search terms
 */
public class DeviceSearchThread extends Thread {
    /**
     * Class Tag
     */
    public static final String TAG = DeviceSearchThread.class.getSimpleName();
    /**
     * Callback
     */
    private final SearchListener listener;

    /**
     * Search term
     */
    private final String searchTerm;

    /**
     * Constructor
     * 
     * @param term search term
     * @param listener callback
     */
    public DeviceSearchThread(final String term, final SearchListener listener) {
        this.searchTerm = term;
        this.listener = listener;

        // The thread starts itself from the constructor. Both fields are assigned first, so run()
        // always sees them.
        setName(TAG);
        start();
    }

    /**
     * Search the give device with search term
     * 
     * @param device device to search
     */
    private void searchDevice(final AppDevice device) {
        final AppEngine engine = AppEngine.getInstance();
        // With no engine, no device or no share manager, this device is skipped without any
        // callback.
        if (engine != null && device != null && engine.simplyShareManager != null) {
            final UPnPAVObject[] result = engine.simplyShareManager.search(device.getDeviceUdn(), searchTerm);

            // Results are passed on only when the first element exists and its integer value 50 is
            // 0. Any other outcome reports null for this device, so the listener hears once per
            // searched device either way.
            if (result != null && result[0] != null
                    && result[0].getIntegerValue(50) == 0) {
                if (listener != null) {
                    listener.onResults(searchTerm, result, device);
                }
            }
            else {
                if (listener != null) {
                    listener.onResults(searchTerm, null, device);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        if (AppEngine.getInstance() != null) {
            final List<AppDevice> availableDevices = AppEngine.getInstance().activityManager.getDevices();

            final AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;

            // count caps the search at three devices. With file sharing on, the selected device
            // takes one slot and two others follow; otherwise three others are searched. Media
            // renderers take no slot, and the break at 4 comes before that device is searched.
            int count = 0;

            if (Preferences.getBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS)) {
                // We will do Device browsing for first
                count++;
                searchDevice(selectedDevice);
            }

            // then for other UPnP devices except media renderers, until the count reaches 4

            for (int i = 0; i < availableDevices.size(); i++) {
                final AppDevice device = availableDevices.get(i);

                if (!AppEngine.getInstance().simplyShareManager.isMediaRenderer(device.getDeviceUdn())) {
                    count++;

                    if (count == 4) {
                        break;
                    }

                    searchDevice(device);
                }
            }

            // Sent once after all devices are tried, even when none returned results.
            if (listener != null) {
                listener.onSearchFinished(searchTerm);
            }
        }
    }
}
