/*
 * Tracks wifi and mobile connectivity and reports changes as EventBus events. The constructor
 * registers a NetworkBroadcastReceiver and seeds wifiConnected from whether the wifi radio is
 * enabled. The receiver then updates wifiConnected and last_bssid from wifi state broadcasts and
 * from the active network on connectivity broadcasts. AppInfraService reads wifiConnected to
 * decide whether to fetch EPG data.
 */
package com.ixdario.philipstvapp.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

public class NetworkManager {

    static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * The BSSID of the last access point wifi connected to; it is null until the first connection.
     */
    String last_bssid = null;
    public final ConnectivityManager connectivityManager;
    /**
     * Written by both broadcast paths in the receiver; it also gates the disabled and mobile
     * events.
     */
    public boolean wifiConnected;

    public NetworkManager(Context ctx) {
        BroadcastReceiver networkBroadcastReceiver = new NetworkBroadcastReceiver(this);
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        ctx.registerReceiver(networkBroadcastReceiver, networkIntentFilter);

        // prepare on kickoff
        wifiConnected = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();

        // This first event reflects only whether the radio is enabled, not whether it is
        // connected.
        if (wifiConnected){
            EventBus.post(EventType.NM_WIFI_ENABLED);
        } else {
            EventBus.post(EventType.NM_WIFI_DISABLED);
        }

        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static class NetworkBroadcastReceiver extends BroadcastReceiver
    {
		final NetworkManager manager;
	
		public NetworkBroadcastReceiver(NetworkManager manager) {
			super();
			this.manager = manager;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			// Wifi state broadcasts carry the NetworkInfo and the BSSID as extras.
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (networkInfo.isConnected()) {
						String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
					
						// Example: the first connection (last_bssid null), or reconnecting to the
						// same BSSID, posts NM_WIFI_ENABLED and sets wifiConnected. Moving from
						// one BSSID to another posts NM_NETWORK_CHANGED and leaves wifiConnected
						// as it was.
						if (this.manager.last_bssid != null && !this.manager.last_bssid.equals(bssid)) {
							EventBus.post(EventType.NM_NETWORK_CHANGED);
						} else {
							EventBus.post(EventType.NM_WIFI_ENABLED);
							this.manager.wifiConnected = true;
						}
					
						// The BSSID is recorded after each check, so the next connection is
						// compared with this one.
						this.manager.last_bssid = bssid;
					} else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getState() == State.DISCONNECTING || networkInfo.getState() == State.SUSPENDED) {
						// NM_WIFI_DISABLED is posted only on a change from connected. Repeated
						// disconnect broadcasts stay silent, and other states such as connecting
						// are ignored.
						if (this.manager.wifiConnected) {
							EventBus.post(EventType.NM_WIFI_DISABLED);
						}
					
						this.manager.wifiConnected = false;
					}
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Connectivity broadcasts read the current active network rather than an extra.
				NetworkInfo networkInfo = this.manager.connectivityManager.getActiveNetworkInfo();
				if (networkInfo == null) {
					// no active network while wifi is off
					if (!this.manager.wifiConnected) {
						EventBus.post(EventType.NM_MOBILE_DISABLED);
					}
				} else {
					if (networkInfo.isConnected()) {
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							// A connected wifi active network sets the flag here as well, covering
							// the case where the wifi state broadcast was missed.
							this.manager.wifiConnected = true;
							EventBus.post(EventType.NM_WIFI_ENABLED);
						} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							// publish mobile_enabled only when wifi_disabled
							if (!this.manager.wifiConnected) {
								EventBus.post(EventType.NM_MOBILE_ENABLED);
							}
						}
					}
				}
			}
		}
    }
}
