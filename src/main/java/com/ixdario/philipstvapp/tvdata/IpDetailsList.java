package com.ixdario.philipstvapp.tvdata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class IpDetailsList {
    private static final String TAG = IpDetailsList.class.getSimpleName();

    /**
     * Changing methods synchronize on this IpDetailsList; direct use of the field does not take
     * that lock.
     */
    public final List<IpDetails> ipDetails = new ArrayList<IpDetails>();

    /**
     * PHILIPSTV entries take precedence. A non-PHILIPSTV entry is ignored while any PHILIPSTV
     * entry exists, and a PHILIPSTV entry removes all others. For example, [A(DLNA_DMS)] plus
     * B(PHILIPSTV) gives [B]; adding C(ANYMOTE) then leaves [B].
     */
    public final synchronized void addIpDetails(IpDetails ip, KeyValuePair defaultIp) {
        new StringBuilder("addIpDetails:").append(ipDetails).append("<<--").append(ip);
        /**
         * Check if the new IpDetail is PHILIPSTV.
         */
        boolean isDefault = false;
        if (ip.source != ServiceSource.PHILIPSTV) {
            /**
             * If not PHILIPSTV check if list already has PHILIPSTV,
             * then ignore new ip address.
             */
            for (Object o : ipDetails) {
                IpDetails details = (IpDetails) o;
                if (ServiceSource.PHILIPSTV == details.source) {
                    return;
                }
            }
        } else {
            /**
             * If PHILIPSTV, remove all non-PHILIPSTV entries from the list.
             */
            for (ListIterator i = ipDetails.listIterator(); i.hasNext(); ) {
                IpDetails details = (IpDetails) i.next();
                if (ServiceSource.PHILIPSTV != details.source) {
                    new StringBuilder("addIpDetails removed:").append(details);
                    i.remove();
                }
            }
        }

        // The first entry is added without the default IP check.
        if (ipDetails.isEmpty()) {
            /**
             * Empty list, add the new item as first entry.
             */
            ipDetails.add(ip);
        } else {
            /**
             * Check if the new IP is for Default IP
             */
            if (defaultIp != null && defaultIp.value.equals(ip.ipAddress)) {
                isDefault = true;
            }
            /**
             * List is not empty, check if list already has an entry
             * with the same service name.
             */
            int index = ipDetails.indexOf(ip);
            if (index >= 0) {
                /**
                 * Service is already there.
                 */
                IpDetails details = (IpDetails) ipDetails.get(index);
                if (TextUtils.isEmpty(details.serviceName)) {
                    /**
                     * Replace "" entry with new IP. Insert at the end of the items.
                     * If the new entry is default IP,
                     * add the item as first entry.
                     */
                    ipDetails.remove(index);
                    if (isDefault) {
                        ipDetails.add(0, ip);
                    } else {
                        ipDetails.add(ip);
                    }
                } else {
                    /**
                     * Update the old entry with new IP,
                     * If the new entry is default IP,
                     * Move the updated item to first place.
                     */
                    details.ipAddress = ip.ipAddress;
                    if (isDefault && index != 0) {
                        ipDetails.remove(index);
                        ipDetails.add(0, details);
                    }
                }
            } else {
                /**
                 * Service not in list, add as new entry.
                 * If the new entry is default IP,
                 * add the item as first entry.
                 */
                if (isDefault) {
                    ipDetails.add(0, ip);
                } else {
                    ipDetails.add(ip);
                }
            }
        }
        new StringBuilder("addIpDetails:IP list:").append(ipDetails);
    }

    /**
     * Not synchronized itself: each addIpDetails call locks on its own, so other threads can
     * interleave between items.
     */
    public final void addAllIpDetails(IpDetailsList ipList, KeyValuePair defaultIp) {
        /**
         * Iterate through all the items and call addIpDetails() to decide if an item
         * needs to be inserted in the list or not.
         */
        for (Object o : ipList.ipDetails) {
            IpDetails details = (IpDetails) o;
            addIpDetails(details, defaultIp);
        }
    }

    public final synchronized void removeServiceIpDetails(String serviceName) {
        /**
         * Iterate through all the items, remove all items which are having same service name.
         */
        for (ListIterator i = ipDetails.listIterator(); i.hasNext(); ) {
            IpDetails details = (IpDetails) i.next();
            // serviceName must not be null, as equals is called on it.
            if (serviceName.equals(details.serviceName)) {
                new StringBuilder("removeService IpDetails:").append(details);
                i.remove();
            }
        }
        new StringBuilder("removeService:IP list:").append(ipDetails);
    }

    public final boolean isEmpty() {
        return ipDetails.isEmpty();
    }

    /**
     * Returns true if at least one entry was removed.
     */
    public final synchronized boolean removeIpServiceSource(ServiceSource source) {
        boolean removed = false;
        /**
         * Iterate through all the items, remove all entries which are having same ServiceSource.
         */
        for (ListIterator i = ipDetails.listIterator(); i.hasNext(); ) {
            IpDetails details = (IpDetails) i.next();
            if (source == details.source) {
                new StringBuilder("removeIpServiceSource IpDetails:").append(details);
                i.remove();
                removed = true;
            }
        }
        new StringBuilder("removeIpServiceSource:IP list:").append(ipDetails);
        return removed;
    }
}
