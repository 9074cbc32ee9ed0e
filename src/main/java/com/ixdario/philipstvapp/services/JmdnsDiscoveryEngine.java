/*
 * Discovers TVs over mDNS with JmDNS bound to the device's Wi-Fi address, listening for three
 * service types and reporting resolved and removed services to the DiscoveryListener given at
 * construction. startJmdns acquires a multicast lock and creates the JmDNS instance, and stopJmdns
 * undoes both. Whether these two fields are null is the state the public methods rely on: a
 * non-null JmDNS means running, and a non-null lock makes startJmdns do nothing. initialize and
 * start both call startJmdns, and stop and release both call stopJmdns, so the engine can be
 * started again after a stop. Every method is synchronized on the engine.
 */
package com.ixdario.philipstvapp.services;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp.utils.Checks;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Service discovery engine based on JMDNS.
 *
 */
public class JmdnsDiscoveryEngine implements ServiceListener, DiscoveryEngine
{

    private static final String TAG = JmdnsDiscoveryEngine.class.getSimpleName();

    /**
     * Non-null only between a successful startJmdns and the next stopJmdns, which is what
     * isRunning reports.
     */
    private JmDNS                         jmDns         = null;
    /**
     * Doubles as the started flag: while it is non-null, startJmdns skips all setup and returns
     * true.
     */
    private WifiManager.MulticastLock     multicastLock = null;
    private final Context               context;
    private final DiscoveryListener     listener;

    public JmdnsDiscoveryEngine(Context context, DiscoveryListener listener)
    {
        Checks.checkNotNull(TAG, context);
        Checks.checkNotNull(TAG, listener);
        this.context  = context;
        this.listener = listener;
    }

    /**
    * Starts JmDNS on the Wi-Fi address and registers the service listeners.
    */
   private synchronized boolean startJmdns()
   {
        // Repeated calls while already started do no setup and return true.
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("ZeroConf-lock");
            multicastLock.setReferenceCounted(true);
            // Android drops incoming multicast packets unless a multicast lock is held, and mDNS
            // relies on them.
            multicastLock.acquire();

            int addr = wifiManager.getConnectionInfo().getIpAddress();

            if (java.nio.ByteOrder.nativeOrder().equals(java.nio.ByteOrder.LITTLE_ENDIAN)) {
                addr = Integer.reverseBytes(addr);
            }

            byte[] byteaddr = BigInteger.valueOf(addr).toByteArray();
            InetAddress inetAddress;
            try {
                inetAddress = InetAddress.getByAddress(byteaddr);
                String hostName = inetAddress.getHostName();

                // The instance is bound to this address so discovery runs on the Wi-Fi interface.
                jmDns = JmDNS.create(inetAddress);
                new StringBuilder("Instance of JmDNS created hostName:").append(hostName).append(" IP:").append(inetAddress.getHostAddress());
                jmDns.addServiceListener("_philipstv_rpc._tcp.local.", this); // add a listener for a service type
                jmDns.addServiceListener("_anymote._tcp.local.", this); // add a listener for a service type
                jmDns.addServiceListener("_philipstv_s_rpc._tcp.local.", this); // add a listener for a service type
            } catch (IOException ioe) {
                new StringBuilder("JmDNS IOException:").append(ioe.getMessage());
                // Releases the lock acquired above and clears both fields, so the next initialize
                // or start runs the whole setup again instead of returning true.
                stopJmdns();
                return false;
            }
        }
        return true;
   }

    /**
     * Stops JmDNS and releases the multicast lock.
     */
    private synchronized void stopJmdns()
    {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }

        // Listeners are removed before the instance is closed, and the field is nulled even if
        // close fails, so isRunning turns false either way.
        if (jmDns != null) {
            jmDns.removeServiceListener("_philipstv_rpc._tcp.local.", this);
            jmDns.removeServiceListener("_anymote._tcp.local.", this);
            jmDns.removeServiceListener("_philipstv_s_rpc._tcp.local.", this);

            jmDns.unregisterAllServices();
            try {
                jmDns.close();
            } catch (IOException ioe) {
                new StringBuilder("JmDNS close error:").append(ioe.getMessage());
            }
            jmDns = null;
        }
    }

    /**
     * A service has been resolved. Its details are now available in the ServiceInfo record.
     * This can be called multiple times for the same service from same node!.
     *
     * @param e ServiceEvent
     */
    @Override
    public final synchronized void serviceResolved(ServiceEvent e)
    {
        new StringBuilder("Service resolved()==> Type: ").append(e.getType());
        ServiceInfo info = e.getInfo();
        new StringBuilder("  ----------Name: ").append(info.getName());
        new StringBuilder("  --Host Address: ").append(info.getHostAddresses()[0]);
        new StringBuilder("  --------Domain: ").append(info.getDomain());
        new StringBuilder("  ----------Port: ").append(info.getPort());
        new StringBuilder("  ------Protocol: ").append(info.getProtocol());

        // The advertised port is used only for the plain rpc type: anymote services are reported
        // on fixed port 1925 with HTTP, and secure rpc services on 1926 with HTTPS. Any other type
        // is reported under the rpc type name. Only the first host address is passed on.
        if ("_anymote._tcp.local.".equalsIgnoreCase(e.getType())) {
            listener.deviceDiscovered("_anymote._tcp.local.", info.getName(), info.getHostAddresses()[0],
                                        1925, JsonProtocol.HTTP_JSON); //discovery Anymote Device
        } else if ("_philipstv_s_rpc._tcp.local.".equalsIgnoreCase(e.getType())) {
            listener.deviceDiscovered("_philipstv_s_rpc._tcp.local.", info.getName(), info.getHostAddresses()[0],
                                        1926, JsonProtocol.HTTPS_JSON); //Discovery using JMDNS
        } else { //all other types including(PhilipsTV)
            listener.deviceDiscovered("_philipstv_rpc._tcp.local.", info.getName(), info.getHostAddresses()[0],
                                        info.getPort(), JsonProtocol.HTTP_JSON); //Discovery using JMDNS
        }
    }

    @Override
    public final synchronized boolean initialize()
    {
        return startJmdns();
    }

    /**
     * A service has been removed.
     *
     * @param e ServiceEvent
     */
    @Override
    public final synchronized void serviceRemoved(ServiceEvent e)
    {
        new StringBuilder("Service removed: ").append(e.getName()).append(" of type ").append(e.getType()).append(" Service Name :").append(e.getInfo());
        ServiceInfo info = e.getInfo();
        // The listener receives only the service name, which the manager uses as its lookup key.
        listener.deviceLost(info.getName());
    }

    @Override
    public final synchronized boolean isRunning()
    {
        return jmDns != null; //running while a JmDNS instance exists
    }

    /**
     * A service has been added.
     *
     * @param e ServiceEvent
     */
    @Override
    public final synchronized void serviceAdded(ServiceEvent e)
    {
        // Only logs; listeners learn of a device once it is resolved, through serviceResolved.
        if (jmDns != null) {
            ServiceInfo info = jmDns.getServiceInfo(e.getType(), e.getName());
            new StringBuilder("Service added: ").append(e.getName()).append(" of type ").append(e.getType()).append(" Service info: ").append(info);

        }
    }

    @Override
    public final synchronized void start()
    {
        // Same work as initialize, but the result is ignored.
        startJmdns();
    }

    @Override
    public final synchronized  void stop()
    {
        stopJmdns();
    }

    @Override
    public final synchronized void release() {
        stopJmdns();
    }

}
