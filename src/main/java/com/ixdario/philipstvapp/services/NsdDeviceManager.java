/*
 * Tracks TVs on the local network. A DiscoveryEngine reports mDNS services, each new service name
 * starts a SystemInfoFetcher, and the fetched TvDevice comes back through onDataChanged, where it
 * is stored and announced on the EventBus. The thread from startInitThread keeps calling
 * initializeNsd until the engine runs, and a startDiscovery made before then is remembered in
 * discoveryPending. restartDiscovery moves the known devices into oldDevices keyed by serial
 * number; devices seen again are removed from it, and stopDiscovery posts lost events for whatever
 * remains. Public methods synchronize on the manager, and device map access also locks the map
 * itself.
 */
package com.ixdario.philipstvapp.services;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.debug.StubDiscoveryEngine;
import com.ixdario.philipstvapp.tvdata.ResponseListener;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.tvdata.TvDevice;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager to discover any NSD devices
 *
 */
public class NsdDeviceManager implements ResponseListener, DiscoveryListener
{

    static final String TAG = NsdDeviceManager.class.getSimpleName();

    /**
     * A stub engine when NSD detection is disabled by debug flag, otherwise JmDNS reporting to
     * this manager.
     */
    final DiscoveryEngine engine;

    /**
     * Raw map: deviceDiscovered and deviceLost look entries up by service name, while
     * onDataChanged stores and looks them up by the device's uniqueId.
     */
    final Map discoveredDevices = new HashMap(32);

    final Handler handler = new Handler();

    Thread initThread = null;

    /**
     * Non-null only between restartDiscovery and the next clearEnumeratedDevices; while it is set,
     * a further restartDiscovery does nothing.
     */
    Map oldDevices = null;
    /**
     * Read by the init thread's loop: shutdown sets it to end the retries, and startInitThread
     * clears it.
     */
    boolean stopped = false;


    /**
     * Set when startDiscovery runs before the engine is up, and consumed by the next successful
     * initializeNsd.
     */
    private boolean discoveryPending = false;

    /**
     * Constructor.
     *
     * @param context Android context
     */
    public NsdDeviceManager(Context context) {

        if (DebugFlags.isDisableTvDetectionViaNsd()) {
            engine = new StubDiscoveryEngine();
        } else {
            engine = new JmdnsDiscoveryEngine(context, this);
        }
    }

    final synchronized void initializeNsd()
    {
        boolean result = engine.initialize();
        new StringBuilder("initializeNsd()==> initializeNsd:").append(result)
                .append(" ,mIsStartDiscoveryOnInit: ").append(discoveryPending);
        // Clearing the flag after startDiscovery makes the deferred start happen only once.
        if(result && discoveryPending) {
            startDiscovery();
            discoveryPending =false;
        }
    }

    public final synchronized void startInitThread()
    {
        stopped = false;
        // Only one init thread at a time; the runnable nulls this field when it finishes, which
        // allows a new one.
        if(initThread==null) {
            initThread = new Thread(new DiscoveryInitRunnable(this), TAG);
            try {
                initThread.start();
            } catch (InternalError err){
                new StringBuilder("InternalError : ").append(err.toString());
                try {
                    Thread.sleep(5000);
                    initThread.start();
                } catch (InterruptedException e) {
                    new StringBuilder("Interrupted Exception:").append(e.getMessage());
                } catch (Error err2) {
                    new StringBuilder("Error : ").append(err2.toString());
                } catch (Exception e2) {
                    new StringBuilder("Exception : ").append(e2.toString());
                }
            }
        }
    }

    @Override
    public final synchronized void onResponse(int responseCode, String nodeName, String errorCode)
    {

        new StringBuilder("SystemSettings Error Received:").append(errorCode).append(" for TVAddress :").append(nodeName);
    }

    @Override
    public final synchronized void deviceLost(String serviceName)
    {
        synchronized (discoveredDevices) {
            // Looked up by service name; an unknown name changes nothing and posts no event.
            TvDevice device = (TvDevice) discoveredDevices.get(serviceName);
            if (device != null) {
                discoveredDevices.remove(serviceName);
                // Removing it from the restart snapshot keeps clearEnumeratedDevices from posting
                // a second lost event for it.
                if(oldDevices!=null) {
                    oldDevices.remove(device.serialNumber);
                    new StringBuilder("deviceLost()==> remove from Old Device list ").append(device.serialNumber);
                }

                new StringBuilder("deviceLost service:").append(serviceName)
                        .append(", name:").append(device.friendlyName).append(",ip:").append(device.host);

                EventBus.post(EventType.NSD_DEVICE_LOST_TV, device);
            }
        }
    }

    @Override
    public final synchronized void deviceDiscovered(@NonNull String serviceType, @NonNull String serviceName, String address, int port, JsonProtocol protocol)
    {
        // A service name already in the map is ignored, so repeated resolutions of the same
        // service start no new fetch.
        final TvDevice existingDevice = ((TvDevice) (discoveredDevices.get(serviceName)));
        if(existingDevice==null) {
            new StringBuilder("onTVDeviceDiscovered()==> ").append(serviceName).append(" : ").append(address);
            final String hostAddress = address.replace("/", "");
            final String portNumber = String.valueOf(port);
            final int servicePrefix = SystemInfoFetcher.parseServicePrefix(serviceName);
            //Anymote services are tracked with the ANYMOTE source
            final ServiceSource serviceSource = ("_anymote._tcp.local.".equals(serviceType))
                                                        ? ServiceSource.ANYMOTE : ServiceSource.PHILIPSTV;
            // This manager is passed as the listener, so the fetch result comes back through
            // onDataChanged or onResponse.
            final SystemInfoFetcher systemInfoFetcher
                    = new SystemInfoFetcher(hostAddress, portNumber, serviceName, serviceSource, servicePrefix, this, protocol);
            systemInfoFetcher.requestSystemInfo();
        } else {
            new StringBuilder("repeate Detectection ignored:").append(serviceName).append(":").append(address);
        }


    }

    /**
     * Starts the discovery if the engine is running, otherwise defers it
     * until the engine has been initialized.
     */
    public final synchronized void startDiscovery() {
                // Only a running engine is started; otherwise the start waits for the next
                // successful initializeNsd.
                if (engine.isRunning()) {
                    engine.start();
                } else {
                    discoveryPending = true; //started once the engine is initialized
                }
    }

    @Override
    public final synchronized void onDataChanged(TvDevice tvDevice)
    {
        // A device without a serial number is dropped, since the restart bookkeeping keys devices
        // by serial.
        if(tvDevice.serialNumber==null) {
            new StringBuilder("Ignoring for TV(No SLNO) ").append(tvDevice.host);
            return;
        }
        synchronized (discoveredDevices) {
            TvDevice device = (TvDevice) discoveredDevices.get(tvDevice.uniqueId);
            if ((device) == null)
            {
                new StringBuilder("onSystemInfoReceived()==> PUT ").append(tvDevice.uniqueId).append(" : ")
                        .append(tvDevice.friendlyName).append(" : ").append(tvDevice.host);

                discoveredDevices.put(tvDevice.uniqueId, tvDevice);
                EventBus.post(EventType.NSD_DEVICE_DISCOVERED_TV, tvDevice);
            } else {
                //refresh the last seen time of the known device
                new StringBuilder("onSystemInfoReceived()==> repeat Detection").append(tvDevice.uniqueId)
                        .append(":").append(tvDevice.friendlyName).append(":").append(tvDevice.host);
                // A known device is not announced again; only its last seen time is refreshed from
                // the uptime clock.
                device.lastSeenTime = SystemClock.uptimeMillis();
            }

            // Seeing the device again removes it from the restart snapshot so it is not reported
            // lost.
            if(oldDevices!=null) {
                oldDevices.remove(tvDevice.serialNumber);
                new StringBuilder("onSystemInfoReceived()==> remove from Old Device list ").append(tvDevice.serialNumber);
            }
        }
    }

    /**
     * Stops the discovery and reports devices left over from a restart as lost.
     */
    public final synchronized void stopDiscovery()
    {
        discoveryPending =false;
        handler.removeCallbacksAndMessages(null); //cleanup the pending Message Queue
        // Devices from a restart that never came back are reported lost here, before the engine
        // stops.
        clearEnumeratedDevices();
        engine.stop();
    }

    public final synchronized void restartDiscovery()
    {
        if(oldDevices == null) {

            new StringBuilder("restartDiscovery initiated mDiscoveredDevices: ")
                    .append(discoveredDevices == null ? "NULL" : discoveredDevices.size());
            // The engine is stopped before the snapshot and started again after the map is
            // cleared, so every device must be reported again to count as present; e.g. with TVs A
            // and B known and only A reported again, B stays in oldDevices and is posted lost at
            // the next stopDiscovery.
            engine.stop();
            oldDevices = new HashMap<>(discoveredDevices.size());
            for (TvDevice device : (Collection<TvDevice>) discoveredDevices.values()) {
                new StringBuilder("restartDiscovery()==>mOldDiscoveredDevices PUT ").append(device.serialNumber)
                                    .append(" - ").append(device.friendlyName);
                oldDevices.put(device.serialNumber, device);
            }
            discoveredDevices.clear();
            engine.start();
        }
    }

    /**
     * Cleans up and shuts down the discovery (permanently).
     */
    public final synchronized void shutdown()
    {
        handler.removeCallbacksAndMessages(null); //cleanup the pending Message Queue
        // stopDiscovery reports leftover restart devices lost first, then the loop below reports
        // the current ones.
        stopDiscovery();
        engine.release();
        synchronized (discoveredDevices) {
            for (TvDevice device : (Collection<TvDevice>) discoveredDevices.values()) {
                EventBus.post(EventType.NSD_DEVICE_LOST_TV, device);
            }
            discoveredDevices.clear();
        }
        // Ends the init thread's loop after its current sleep.
        stopped = true;
    }

    public final synchronized void clearEnumeratedDevices()
    {
        new StringBuilder("clearEnumeratedDevices()==> ").append((oldDevices!=null) ? oldDevices.size(): "Empty");
        if(oldDevices!=null) {
            // Each remaining snapshot entry is posted lost, then the snapshot is dropped so
            // restartDiscovery can run again.
            for (TvDevice device : ((Map<Object, TvDevice>)oldDevices).values()) {
                new StringBuilder("    send Lost Item ").append(device.uniqueId).append(", name:")
                        .append(device.friendlyName).append(",ip:").append(device.host);
                EventBus.post(EventType.NSD_DEVICE_LOST_TV, device);
            }
            oldDevices.clear();
            oldDevices = null;
        }
    }

}
