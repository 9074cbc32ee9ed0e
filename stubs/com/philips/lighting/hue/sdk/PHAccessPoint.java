// Stands in for the Philips Hue SDK (com.philips.lighting.hue.sdk.PHAccessPoint), which is not served:
// a bridge address (MAC, IP) and the user name the bridge gave the app.
package com.philips.lighting.hue.sdk;

public class PHAccessPoint {
    private String macAddress;
    private String ipAddress;
    private String username;

    public PHAccessPoint() {
    }

    public PHAccessPoint(String macAddress, String ipAddress, String username) {
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.username = username;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
