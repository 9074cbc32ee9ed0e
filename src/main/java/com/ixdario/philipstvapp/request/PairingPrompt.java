/*
 * Registers this phone with the TV's companion launcher by POSTing a JSON description of the
 * device. The constructor gathers the device id, push token, friendly name, OS string and launcher
 * details. send builds the body from the public fields as they are at that moment, so callers may
 * change them between construction and send. handleResponse calls onStart on the optional
 * StartStopListener when a reply arrived and onStop otherwise.
 */
package com.ixdario.philipstvapp.request;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.StartStopListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public class PairingPrompt extends BaseRequest {
    private static final String TAG = PairingPrompt.class.getSimpleName();

    /**
     * Identifies the device running CompanionScreen.
     *
     * @see AppUtils#getDeviceId()
     */
    public String deviceId = null;
    /**
     * Device token which has been generated for the CompanionScreen app.
     *
     * @see Preferences#getString(SettingKey)
     */
    public String registrationId = null;
    /**
     * User friendly name which has been set on the CompanionScreen app
     */
    public String friendlyName = null;
    /**
     * The OS of the device running Mobile CompanionScreen
     */
    private String deviceOs = null;

    /**
     * Nested object holding the launcher package name, store listing and user agent; it is sent
     * under the key "cs_os_id".
     */
    private JSONObject csOsId = null;
    /**
     * Holds the serial number of the TV
     */
    public String tvSerialNumber = null;
    /**
     * This boolean is a flag which is used to generate TV_ENUMID
     */
    public boolean generateEnumId = true;


    /**
     * Interface to which the registration success or failure is relayed to the listener
     */
    private final StartStopListener listener;

    public PairingPrompt(AppDevice device, StartStopListener listener) {
        super(device);

        this.listener = listener;
        this.path = "/" + device.dbDevice.apiVersion + "/companionlauncher/registration";
        this.deviceId = AppUtils.getDeviceId();
        this.registrationId = Preferences.getString(SettingKey.GCM_DEVICE_TOKEN);
        this.friendlyName = Preferences.getString(SettingKey.STRING_SETTINGS_DEVICE_NAME);
        // When no friendly name is stored in preferences, the device name from AppUtils is used
        // instead.
        this.friendlyName = this.friendlyName == null ? AppUtils.getDeviceName() : this.friendlyName;
        // For example, a device on release 14 gives "Android 14".
        this.deviceOs = "Android " + Build.VERSION.RELEASE;
        this.tvSerialNumber = device.getSerialNumber();
        try {
            csOsId = new JSONObject();
            csOsId.put("launcher_app_id", DeviceUtils.getContext().getPackageName());
            csOsId.put("appstore_list", "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
            csOsId.put("user_agent", AppUtils.getUserAgent());
        } catch (JSONException e) {
            String url = "JSONException : " + e.getMessage();
        }
    }

    /**
     * Builds the registration body from the current fields. The object is created before the puts,
     * so if a put throws, the partly filled object is still returned rather than null.
     */
    private JSONObject buildBody() {
        JSONObject body = null;

        try {
            body = new JSONObject();
            body.put("device_id", deviceId);
            body.put("registration_id", registrationId);
            body.put("friendly_name", friendlyName);
            // generateEnumId defaults to true and is sent as "generate_enumid".
            body.put("generate_enumid", generateEnumId);
            body.put("device_os", deviceOs);
            body.put("cs_os_id", csOsId);
        } catch (JSONException e) {
            String url = "JSONException : " + e.getMessage();
        }

        return body;
    }

    /**
     * The method and body must be set before submitRequest so the request carries them; calling
     * send again rebuilds the body from the current fields.
     */
    public final void send () {
        requestInfo.method = HttpMethod.POST;
        requestInfo.body = buildBody();
        submitRequest();
    }

    @Override
    protected final void handleResponse () {
        if (responseInfo.received) {
            if (listener != null) {
                listener.onStart();
            }
        } else {
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public String toString() {
        // Reports the listener and every field, including tvSerialNumber, which buildBody does not
        // send.
        return "CompanionScreenRegistration{" +
                "mRegistrationListener=" + listener +
                ", mDeviceID='" + deviceId + '\'' +
                ", mRegistrationID='" + registrationId + '\'' +
                ", mFriendlyName='" + friendlyName + '\'' +
                ", mDeviceOS='" + deviceOs + '\'' +
                ", mCSOSID=" + csOsId +
                ", mTVSerialNumber='" + tvSerialNumber + '\'' +
                ", mEnumID=" + generateEnumId +
                '}';
    }
}
