/*
 * Holds mutable state for one device: identity strings, a connected flag, power state, view mode
 * and pairing data. Its defaults are NOT_AVAILABLE power, NONE mode and NA_NA status, and changing
 * power through setPowerState also announces the change on the EventBus.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import java.util.HashMap;
import java.util.Map;

public final class DeviceInfo {
    private static final String TAG = AbstractDeviceBase.class.getSimpleName();
    KeyValuePair config;
    public boolean connected;
    public String macAddress;
    public String swVersion;
    public String serialNumber;
    String tempPath;
    String tempName;
    /**
     * Final reference, so callers mutate this one map rather than replacing it.
     */
    final Map attributes = new HashMap();
    public String initialText = null;
    public ScreenId status = ScreenId.NA_NA;

    public PowerState powerState = PowerState.NOT_AVAILABLE;
    public ViewState mode = ViewState.NONE;
    public String deviceType = "";
    String lastCommand = "null";

    public String deviceName = null;
    public String modelName = null;
    public String authToken = null;
    public String level1 = null;
    public TvApplication pairingSession = null;
    public String level2 = null;
    public String level3 = "";
    public Channel2 credentials = null;
    public String data = "";

    /**
     * Assigns the field before posting POWER_STATE_CHANGED, so any handler that reads powerState
     * in response sees the new value.
     */
    protected final void setPowerState(PowerState powerState) {
        this.powerState = powerState;
        new StringBuilder("inside power state: ").append(this.powerState.label);
        EventBus.post(EventType.POWER_STATE_CHANGED);
    }

}
