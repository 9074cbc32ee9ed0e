package com.ixdario.philipstvapp.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

public class NetworkManager {

    static final String TAG = NetworkManager.class.getSimpleName();

    String last_bssid = null;
    public final ConnectivityManager connectivityManager;
    public boolean wifiConnected;

    public NetworkManager(Context ctx) {
        BroadcastReceiver networkBroadcastReceiver = new NetworkBroadcastReceiver(this);
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        ctx.registerReceiver(networkBroadcastReceiver, networkIntentFilter);

        // prepare on kickoff
        wifiConnected = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();

        if (wifiConnected){
            EventBus.post(EventType.NM_WIFI_ENABLED);
        } else {
            EventBus.post(EventType.NM_WIFI_DISABLED);
        }

        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
