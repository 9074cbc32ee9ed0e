/*
 * Queries a TV's system endpoint without an attached device and turns the answer into a TvDevice.
 * The constructor chooses the path from the API version and keeps the connection details that the
 * getHost, getPort, getCertificate and getHostname overrides return. onNotify chooses between a
 * plain GET and a POST carrying a saved account's user id, then submits. handleResponse decrypts
 * the serial number and other fields, takes feature settings from the response or from built-in
 * defaults, and may switch the connection details. It then reports either onDataChanged with the
 * new device or onResponse with the HTTP code.
 */
package com.ixdario.philipstvapp.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdario.philipstvapp.model.SavedTvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.NotifyCallback;
import com.ixdario.philipstvapp.tvdata.ResponseListener;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.tvdata.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.FeatureParser;
import com.ixdario.philipstvapp.utils.HttpMethod;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoRequest extends BaseRequest implements NotifyCallback {
    private static final String TAG = SystemInfoRequest.class
            .getSimpleName();
    private final ResponseListener callback;
    /**
     * Not final because a restful feature set replaces it in handleResponse; getPort returns
     * whatever value it holds at the time.
     */
    private String serverKey;
    private final int version;
    private final String token;
    private final String serviceName;
    private final ServiceSource serviceSource;
    /**
     * certificate and host are likewise replaced for restful TVs and are read through
     * getCertificate and getHostname.
     */
    private String certificate;
    private String host;

    public SystemInfoRequest(String token, String serverKey,
            @NonNull String serviceName,
            @NonNull ServiceSource serviceType,
            ResponseListener callback, int version, String certificate,
            String hostname) {
        // Built with no device; the overrides below supply host, port, certificate and hostname
        // instead.
        super(null);
        this.serverKey = serverKey;
        this.version = version;
        new StringBuilder("TvSystemSettings()==> version: ")
                .append(version).append(", serviceName: ")
                .append(serviceName);
        // Version 0 selects the unversioned path "/system"; for example, version 6 gives
        // "/6/system".
        if (version == 0)
            path = "/system";
        else
            path = "/" + version + "/system";
        this.callback = callback;
        if (this.callback == null)
            throw new IllegalArgumentException(
                    "Callback parameter cannot be NULL");
        this.token = token;
        this.serviceName = serviceName;
        this.serviceSource = serviceType;
        this.certificate = certificate;
        host = hostname;
    }

    /**
     * Built-in feature sets for TVs whose response lacks "featuring". Majors 5 and 1 get fixed
     * JSON parsed with FeatureParser, and only the version-5 set lists TV_Apps applications. Any
     * other version returns a TvFeatures with nothing set here.
     */
    private static TvFeatures defaultFeatures(int version) {
        TvFeatures settings = new TvFeatures();
        switch (version) {
            case 5:
                try {
                    settings.rawJson = new JSONObject(
                            "{\"jsonfeatures\": "
                                    + "{\"recordings\":[\"List\",\"Schedule\",\"Manage\"],"
                                    + "\"ambilight\":[\"LoungeLight\"],"
                                    + "\"textentry\":[\"context_based\", \"initial_string_available\"],\n\t\t"
                                    + "\"inputkey\":[\"key\",\"unicode\"],"
                                    + "\"applications\":[\"TV_Apps\"]," + "\"pointer\":[\"context_based\"],"
                                    + "\"activities\":[\"browser\"]},\n\t"
                                    + "\"systemfeatures\" : " + "{\"tvtype\":\"consumer\",\"content\":[\"dmr\", \"dms_tad\"]}}");
                    FeatureParser.parse(settings, settings.rawJson);
                } catch (JSONException e) {
                    new StringBuilder(
                            "getDefaultDeviceFeaturings-5 JSONException:").append(e
                            .getMessage());
                }
                break;
            case 1:
                try {
                    settings.rawJson = new JSONObject(
                            "{\"jsonfeatures\": "
                                    + "{\"recordings\":[\"List\",\"Schedule\",\"Manage\"],"
                                    + "\"ambilight\":[\"LoungeLight\"],"
                                    + "\"textentry\":[\"context_based\", \"initial_string_available\"],\n\t\t"
                                    + "\"inputkey\":[\"key\",\"unicode\"],"
                                    + "\"pointer\":[\"context_based\"]," + "\"activities\":[\"browser\"]},"
                                    + "\"systemfeatures\" : "
                                    + "{\"tvtype\":\"consumer\",\n\t\t\"content\":[\"dmr\", \"dms_tad\"]}}");
                    FeatureParser.parse(settings, settings.rawJson);
                } catch (JSONException e) {
                    new StringBuilder(
                            "getDefaultDeviceFeaturings-1 JSONException:").append(e.
                            getMessage());
                }
        }
        return settings;
    }

    @Override
    protected final String getHost() {
        // Returns the constructor's token as the host; TvDevice also receives it as its token
        // argument.
        return token;
    }

    @Override
    protected final String getPort() {
        return serverKey;
    }

    @Override
    public final String getCertificate() {
        return certificate;
    }

    @Override
    public final String getHostname() {
        return host;
    }

    @Override
    protected final void handleResponse() {
        new StringBuilder("sendResponse()==> IsSuccess: ")
                .append(responseInfo.received);
        // Failure paths report onResponse with the HTTP code, token and service name instead of
        // building a device.
        if (!responseInfo.received || responseInfo.json == null) {
            new StringBuilder("sendResponse()==> onSystemInfoError >> ")
                    .append(serviceName);
            callback.onResponse(responseInfo.httpCode, token, serviceName);
            return;
        }
        new StringBuilder("system info response: ")
                .append(responseInfo.json.toString());
        String menuLanguage = responseInfo.json
                .optString("menulanguage", null);
        String name = responseInfo.json.optString("name", null);
        String countryId = responseInfo.json
                .optString("country", null);
        String systemSerialNumber = responseInfo.json.optString(
                "serialnumber_encrypted", null);
        // A missing or empty encrypted serial, or one that decrypts to empty, ends processing as a
        // failure, so no device is built without a decoded serial.
        if (TextUtils.isEmpty(systemSerialNumber)) {
            callback.onResponse(responseInfo.httpCode, token, serviceName);
            return;
        }
        String decodedSerNum = AppUtils.decrypt(systemSerialNumber);
        if (TextUtils.isEmpty(decodedSerNum)) {
            callback.onResponse(responseInfo.httpCode, token, serviceName);
            return;
        }
        String systemSoftwareVersion = responseInfo.json.optString(
                "softwareversion_encrypted", null);
        // The encrypted software version and model take priority, and the plain fields are read
        // only when the encrypted key is absent; for example, {"model":"X"} yields "X".
        if (systemSoftwareVersion != null)
            systemSoftwareVersion = AppUtils
                    .decrypt(systemSoftwareVersion);
        else
            systemSoftwareVersion = responseInfo.json.optString(
                    "softwareversion", null);
        String systemModel = responseInfo.json.optString(
                "model_encrypted", null);
        if (systemModel != null)
            systemModel = AppUtils.decrypt(systemModel);
        else
            systemModel = responseInfo.json.optString("model", null);
        String deviceId = responseInfo.json.optString(
                "deviceid_encrypted", null);
        if (deviceId != null) {
            // An empty encrypted device id is kept as the empty string rather than decrypted or
            // replaced by the plain field.
            if (deviceId.length() > 0)
                deviceId = AppUtils.decrypt(deviceId);
        } else {
            deviceId = responseInfo.json.optString("deviceid", null);
        }
        TextUtils.isEmpty(deviceId);
        String netTvVersion = responseInfo.json.optString(
                "nettvversion", null);
        String isInLRU = responseInfo.json
                .optString("isInLRU", null);
        String defaultEpgSource = "";
        // The EPG source defaults to the EPG_IP label only when both device id and nettvversion
        // are non-empty, and otherwise to an empty string; an "epgsource" field overrides either
        // default.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(netTvVersion))
            defaultEpgSource = EpgMode.EPG_IP.label;
        String epgSource = responseInfo.json.optString(
                "epgsource", defaultEpgSource);
        // Major falls back to the constructor version, and minor and patch fall back to 0, when
        // api_version or a key is missing; for example, {"Major":6} with version 1 gives 6.0.0.
        int apiMajor = version;
        int apiMinor = 0;
        int apiPatch = 0;
        JSONObject apiVersion = responseInfo.json
                .optJSONObject("api_version");
        if (apiVersion != null) {
            apiMajor = apiVersion.optInt("Major", apiMajor);
            apiMinor = apiVersion.optInt("Minor", 0);
            apiPatch = apiVersion.optInt("Patch", 0);
            new StringBuilder("apiVersion :").append(apiVersion);
        }
        JSONObject featureJson = responseInfo.json
                .optJSONObject("featuring");
        new StringBuilder("featureJson : ").append(featureJson);
        TvFeatures settings;
        if (featureJson != null) {
            settings = new TvFeatures();
            settings.rawJson = featureJson;
            FeatureParser.parse(settings, settings.rawJson);
        } else {
            // Defaults are chosen by apiMajor, so a response reporting Major 5 without "featuring"
            // gets the version-5 set.
            settings = defaultFeatures(apiMajor);
        }
        // For restful TVs, certificate, host and serverKey are replaced before the TvDevice is
        // built, so the device and later getter calls both carry the new values; serverKey becomes
        // the string "1926".
        if (settings.isRestful) {
            certificate = "xtv_ca.crt";
            host = "tvhost.example";
            serverKey = Integer.toString(1926);
        }
        String notifyChange = responseInfo.json.optString(
                "notifyChange", null);
        TvDevice tvDevice = new TvDevice(serviceName,
                this.serviceSource, name, token, serverKey, menuLanguage,
                countryId, decodedSerNum, systemModel, deviceId,
                systemSoftwareVersion, netTvVersion, epgSource, apiMajor,
                apiMinor, apiPatch, certificate, host, settings,
                notifyChange, isInLRU);
        new StringBuilder("sendResponse()==> onSystemInfoReceived >> ")
                .append(serviceName).append(" Country: ")
                .append(tvDevice.countryInfo);
        callback.onDataChanged(tvDevice);
    }

    @Override
    public final void onNotify(String deviceId) {
        SavedTvDevice device = null;
        AppEngine appEngine = AppEngine.getInstance();
        // The saved device list is searched only when AppEngine and its mainManager exist and an
        // id was given, and the first case-insensitive id match wins.
        if (appEngine != null && appEngine.mainManager != null) {
            List knownTvDevices = appEngine.mainManager.deviceDatabase.getAllDevices();
            if (deviceId != null) {
                Iterator iterator = knownTvDevices.iterator();
                while (iterator.hasNext()) {
                    SavedTvDevice tmp = (SavedTvDevice) iterator
                            .next();
                    if (tmp.id != null
                            && tmp.id.equalsIgnoreCase(deviceId)) {
                        device = tmp;
                        break;
                    }
                }
            }
        }
        if (device != null) {
            // A saved device with no account, or whose account user id is "1", is queried with a
            // plain GET; any other user id is sent as {"userid": ...} in a POST.
            if (device.account == null
                    || "1".equals(device.account.getUserId())) {
                requestInfo.method = HttpMethod.GET;
                requestInfo.body = null;
            } else {
                requestInfo.method = HttpMethod.POST;
                requestInfo.body = new JSONObject();
                try {
                    requestInfo.body.put("userid",
                            device.account.getUserId());
                } catch (JSONException e) {
                    new StringBuilder(
                            "getAsync system failed: ")
                            .append(e.getMessage());
                }
            }
        } else {
            // An unknown or unmatched id also falls back to a GET without a body.
            requestInfo.method = HttpMethod.GET;
            requestInfo.body = null;
        }
        requestInfo.sendResponse = true;
        submitRequest();
    }
}
