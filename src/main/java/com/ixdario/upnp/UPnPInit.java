package com.ixdario.upnp;

/**
 * Brings the native UPnP stack up on one IP address (port 0: any free port) with its working
 * folder, and down again. Loading this class loads the stack's library, whose natives
 * UPnPControlPoint, UPnPMediaServer and UPnPCGIServer declare.
 */
public class UPnPInit {
    private boolean initialized = false;

    static {
        try {
            System.loadLibrary("UPnPStack");
        } catch (java.lang.UnsatisfiedLinkError e) {
        }
    }

    private native boolean Init(String ipAddress, int port, String appPath);

    private native void Deinit();

    private native String GetHostIPaddress();

    private native int GetHostPort();

    public boolean isInitialized() {
        return initialized;
    }

    public boolean init(String ipAddress, int port, String appPath) {
        if (!initialized) {
            initialized = Init(ipAddress, port, appPath);
        }
        return initialized;
    }

    public void deinit() {
        if (initialized) {
            Deinit();
            initialized = false;
        }
    }

    public String getHostIPaddress() {
        return GetHostIPaddress();
    }

    public int getHostPort() {
        return GetHostPort();
    }
}
