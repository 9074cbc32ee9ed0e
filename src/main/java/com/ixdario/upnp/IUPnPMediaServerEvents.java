/*
 * Media server callbacks for the start and completion of folder scans and for container and system
 * updates.
 */
package com.ixdario.upnp;

public interface IUPnPMediaServerEvents {
    void onFolderScanCompleted(String str, int i);

    void onInternalContainerUpdate(String str, String str2, long j);

    void onInternalSystemUpdate(String str, long j);

    void onStartFolderScan(String str, int i);
}
