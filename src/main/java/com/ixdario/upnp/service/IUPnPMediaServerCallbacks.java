package com.ixdario.upnp.service;

/**
 * What UPnPCPMSBinder tells its client about the phone's own media server: folder scans
 * and content updates.
 */
public interface IUPnPMediaServerCallbacks {
    void folderScanStarted(String udn, int folder);

    void folderScanCompleted(String udn, int folder);

    void internalSystemUpdateID(String udn, long updateID);

    void internalContainerUpdateID(String udn, String containerID, long updateID);

    void serverIllegalState();
}
