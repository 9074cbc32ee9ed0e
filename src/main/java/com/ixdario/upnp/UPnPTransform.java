package com.ixdario.upnp;

/**
 * A renderer side transform the renderer allows (zoom, pan, rotation, subtitle): its name (string 0),
 * whether it takes a number from a range (int 1: 1 = range, else a choice from a list), its step (int 5)
 * and, for a list, the allowed values separated by commas (string 7).
 */
public class UPnPTransform {

    // Filled by the native stack.
    String mName = null;
    int mValueType = 0;
    int mStepSize = 0;
    String mAllowedValues = null;

    public UPnPTransform() {
    }

    public int getIntValue(int id) {
        switch (id) {
            case 1:
                return this.mValueType;
            case 5:
                return this.mStepSize;
            default:
                return -1;
        }
    }

    public String getStringValue(int id) {
        switch (id) {
            case 0:
                return this.mName;
            case 7:
                return this.mAllowedValues;
            default:
                return null;
        }
    }
}
