package com.ixdario.upnp;

/**
 * A value for one renderer side transform: name (0) and value (1), as sent with
 * SetZoomPanRotateTransform or reported as the current/allowed setting.
 */
public class UPnPTransformSetting {
    private final String mName;
    private final String mValue;

    public UPnPTransformSetting(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getStringValue(int id) {
        switch (id) {
            case 0:
                return this.mName;
            case 1:
                return this.mValue;
            default:
                return null;
        }
    }
}
