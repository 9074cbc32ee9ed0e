/*
 * Wraps a native start call for a CGI server and builds the server's index page URL from a
 * UPnPInit's host address and port.
 */
package com.ixdario.upnp;

public class UPnPCGIServer {
    private static final boolean started = false;
    private native boolean Start(String str);

    public boolean start(String htmlPath) {
        return Start(htmlPath);
    }

    public static String getCGIServerURL(UPnPInit i) {
        if (i.isInitialized()) {
            return ("http://" + i.getHostIPaddress() + ":" + i.getHostPort()) + "/index.html";
        }
        return "";
    }

    public static boolean isStarted() {
        return started;
    }
}
