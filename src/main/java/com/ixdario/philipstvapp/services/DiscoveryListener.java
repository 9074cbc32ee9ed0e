package com.ixdario.philipstvapp.services;

/**
 * Listener for device discovery related events.
 *
 */
public interface DiscoveryListener
{
    /**
     * Called when a service is removed from the network; serviceName is the same name given to
     * deviceDiscovered.
     */
    void deviceLost(String serviceName);

    /**
     * Called when a TV service has been resolved on the network.
     * @param serviceType mDNS service type
     * @param serviceName service name
     * @param address host address
     * @param port port of the JSON service
     * @param protocol protocol used to talk to the device
     */
    void deviceDiscovered(String serviceType, String serviceName,
                          String address, int port, JsonProtocol protocol);
}
