/*
 * Tells the TV how this phone handled a launch message by POSTing the TV's message id and an
 * OperationResult string to the launch_response path. It can be built from a bare TvDevice or from
 * an AppDevice. Either way it keeps its own host, port, certificate, hostname and device, and
 * overrides the base getters so the connection uses these. send executes through run() directly,
 * while the overridden submitRequest only returns true, and handleResponse only formats the status
 * code into a local string.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class ResponseSender extends BaseRequest {
    private static final String TAG = ResponseSender.class.getSimpleName();
    /**
     * Host for the TV
     */
    private final String host;
    /**
     * Port number which is used to connect to TV
     */
    private final String port;
    /**
     * Holds the TV device
     */
    private final TvDevice tvDevice;
    /**
     * Holds the certificate for https
     */
    private final String certificate;
    /**
     * Hostname used in case of secured port.
     */
    private final String hostname;
    /**
     * Identifies the device running CompanionScreen.
     *
     * @see AppUtils#getDeviceId()
     */
    private String deviceId = null;
    /**
     * Msg Id sent by TV
     */
    private String msgId = null;
    /**
     * Response Msg which is used to inform TV
     */
    private String responseMsg = null;

    /**
     * Used when only a TvDevice is at hand; it calls the no-argument base constructor, so getHost,
     * getPort and getDbDevice depend on the values stored here.
     */
    public ResponseSender(TvDevice device, String msgId, OperationResult responseMsg) {
        super();
        this.path = "/" + device.apiVersion + "/companionlauncher/launch_response";
        this.tvDevice = device;
        this.host = device.host;
        this.port = device.port;
        this.deviceId = AppUtils.getDeviceId();
        this.msgId = msgId;
        // The port must parse as an integer, otherwise parseInt throws NumberFormatException. Port
        // 1926 selects a bundled certificate file name and a fixed hostname; any other port leaves
        // both null.
        if (Integer.parseInt(this.port) == 1926) {
            this.certificate = "xtv_ca.crt";
            this.hostname = "restapi.tv.example";
        } else {
            this.certificate = null;
            this.hostname = null;
        }
        // responseMsg must not be null; for example, OP_DENIED is sent as "op_denied".
        this.responseMsg = responseMsg.value;
    }

    public ResponseSender(AppDevice device, String msgId, OperationResult responseMsg) {
        super(device);
        this.path = "/" + device.dbDevice.apiVersion + "/companionlauncher/launch_response";
        this.tvDevice = device.dbDevice;
        this.host = device.dbDevice.host;
        this.port = device.dbDevice.port;
        // Here the certificate and hostname are taken from the stored device instead of being
        // chosen by port number.
        this.certificate = device.dbDevice.certificate;
        this.hostname = device.dbDevice.hostname;
        this.deviceId = AppUtils.getDeviceId();
        this.msgId = msgId;
        this.responseMsg = responseMsg.value;
    }

    /**
     * The body has three keys: device_id, msg_id and response_msg.
     */
    private JSONObject buildBody() {
        JSONObject body = null;

        try {
            body = new JSONObject();
            body.put("device_id", deviceId);
            body.put("msg_id", this.msgId);
            body.put("response_msg", this.responseMsg);
        } catch (JSONException e) {
            String url = "JSONException : " + e.getMessage();
        }

        return body;
    }

    @Override
    protected final String getHost() {
        return this.host;
    }

    @Override
    protected final String getPort() {
        return this.port;
    }

    @Override
    public final String getCertificate() {
        return this.certificate;
    }

    /**
     * run() is called instead of submitRequest, because submitRequest is overridden here to do
     * nothing.
     */
    public final void send() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.body = buildBody();
        /*
          HTTP status code received from TV for this post will tell whether connection / request succeeded or not. No separate handling for response required.
         */
        run();
    }

    @Override
    public final boolean submitRequest() {
        return true;
    }

    @Override
    public final String getHostname() {
        return this.hostname;
    }

    /**
     * Prefers the device held by this request, falling back to the base class's device when it is
     * null.
     */
    @Override
    protected final TvDevice getDbDevice() {
        return tvDevice != null ? tvDevice : super.getDbDevice();
    }

    @Override
    protected final void handleResponse() {
        String url = "CompanionScreenLaunchResponse:sendResponse():" + responseInfo.httpCode;
    }

    @Override
    public String toString() {
        return "CompanionScreenLaunchResponse{" + "mDeviceID='" + deviceId + '\'' + ", mResponseMessage='"
                + responseMsg + '\'' + '}';
    }

}
