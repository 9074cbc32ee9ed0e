/*
 * Fetches a TV's system info in two steps: requestSystemInfo sends a serial number request, whose
 * callback calls getSystemInfo with null on success or with the error text. getSystemInfo builds
 * an app function from the device data and the JSON version in triedVersion, with this fetcher as
 * its listener. Success reaches onDataChanged and is passed on; errors reach onResponse, which may
 * retry through the same entry point. triedVersion, canRetry and the retry timer are the state
 * shared between attempts.
 */
package com.ixdario.philipstvapp.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdario.philipstvapp.request.SerialNumberRequest;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ResponseListener;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.tvdata.TvDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

import java.util.Timer;

/**
 * Fetches the system info from a TV.
 */
public class SystemInfoFetcher implements ResponseListener {

    private static final String TAG = SystemInfoFetcher.class.getSimpleName();
    private final ResponseListener listener;
    private final ServiceSource source;
    private final int jsonVersion;
    private final String deviceId;
    private final String deviceAddress;
    private final String serviceName;
    /**
     * One timer for all retries; scheduled tasks run on the timer's own thread, so a retried
     * request starts there, not on the caller's thread.
     */
    private final Timer retryTimer = new Timer();
    @Nullable
    private final String caFileName;
    @Nullable
    private final String hostName;
    /**
     * JSON version used for the current attempt.
     */
    private int triedVersion;
    /**
     * Allows a single retry after error -18.
     */
    private boolean canRetry = true;

    /**
     * A defaultVersion of 0 turns on the version fallback in onResponse; any other value is used
     * as is for each attempt.
     */
    public SystemInfoFetcher(String address, String jsId, @NonNull String serviceName,
                             @NonNull ServiceSource source, int defaultVersion, ResponseListener listener,
                             JsonProtocol protocol) {
        this.deviceAddress = address;
        this.deviceId = jsId;
        this.serviceName = serviceName;
        this.source = source;
        this.listener = listener;
        this.jsonVersion = defaultVersion;
        this.triedVersion = jsonVersion;
        // Only HTTPS_JSON sets a CA file name and host name, which both requests receive; for
        // plain HTTP both are null.
        if (protocol == JsonProtocol.HTTPS_JSON) {
            caFileName = "xtv_ca.crt";
            hostName = "tv-api.example";
        } else {
            caFileName = null;
            hostName = null;
        }
    }

    /**
     * Parse and return the prefix of service name as service id
     *
     * @param serviceName services name in the format "number_rest"
     * @return the number, or 0 if there is none
     */
    public static int parseServicePrefix(String serviceName) {
        // Parses the text before the first underscore: a name like 12_tv gives 12, one starting
        // with an underscore gives 0 since the offset must exceed 0, and a non-numeric prefix or a
        // missing underscore also gives 0.
        int id = 0;
        if (serviceName != null) {
            // get the service number (prefix)
            int offset = serviceName.indexOf('_');
            if (offset > 0) {
                String devId = serviceName.substring(0, offset);
                try {
                    id = Integer.parseInt(devId);
                } catch (NumberFormatException nfe) {
                    new StringBuilder("NumberFormatException:").append(nfe.getMessage()).append(
                            ",for ").append(devId)
                            .append(",in serviceName:")
                            .append(serviceName);
                }

            }
        }
        return id;
    }

    /**
     * Starts the request chain for the TV system info.
     */
    public final void requestSystemInfo() {
        SerialNumberRequest request =
                new SerialNumberRequest(deviceAddress, hostName, new SystemInfoCallback(this));
        // A GET with no body, asking for the response to be passed back.
        request.requestInfo.body = null;
        request.requestInfo.method = HttpMethod.GET;
        request.requestInfo.sendResponse = true;
        request.submitRequest();
    }

    /**
     * Use this method to trigger the system info request. The result is given by callback
     * methods.
     */
    public final void getSystemInfo(String crypto) {
        new StringBuilder("getSystemInfo()==> ").append(deviceAddress).append(" Servicename:")
                .append(serviceName).append(",").append(triedVersion);
        // The crypto argument is null after a successful serial request, otherwise the error text
        // passed on by the callback.
        DeviceFunctionFactory.createAppFunction(deviceAddress, deviceId, serviceName, source,
                this, triedVersion, caFileName, hostName).onNotify(crypto);
    }

    @Override public final void onDataChanged(TvDevice dbDevice) {
        new StringBuilder("onSystemInfoReceived Address:").append(dbDevice.host).append(
                " Servicename:").append(dbDevice.uniqueId)
                .append(",deviceid:")
                .append(dbDevice.deviceType)
                .append(", source:").append(dbDevice.settings);
        listener.onDataChanged(dbDevice);
        // A success allows the -18 retry again.
        canRetry = true;
    }

    /**
     * On 403/404 without a given JSON version, retries with the versions 1, 5 and 6 in turn;
     * otherwise retries later on -100 or forwards the error.
     */
    @Override public final void onResponse(int status, String url, String response) {
        new StringBuilder("onSystemInfoError()==> ").append(status)
                .append(" >> ")
                .append(url)
                .append(" >> ")
                .append(response);
        new StringBuilder("onSystemInfoError()==>mJsonVersion:").append(jsonVersion)
                .append(" ,mTriedJsonVersion:").append(triedVersion);

        // The first -18 retries the whole chain from version 0; a second -18 in a row resets the
        // flag and falls through, where it is forwarded to the listener. Any other status also
        // allows the retry again.
        if (status == -18 && canRetry) {
            canRetry = false;
            triedVersion = 0;
            requestSystemInfo();
            return;
        } else {
            canRetry = true;
        }

        // Version fallback runs only when no version was given and the status is 403 or 404;
        // otherwise -100 retries the same version after 5000 ms and every other status is
        // forwarded.
        if ((status != 404 && status != 403) || jsonVersion != 0) {
            if (status == -100) {
                retryTimer.schedule(new RetryTask(this), 5000L);
            } else {
                // Forward the error callback
                listener.onResponse(status, url, response);
            }
        } else {
            // Tries versions 0, 1, 5 and 6 in that order and forwards the error after 6 fails; any
            // other tried version ends with no retry and no callback.
            switch (triedVersion) {
                case 0:
                    triedVersion = 1;
                    requestSystemInfo();
                    break;
                case 1:
                    triedVersion = 5;
                    requestSystemInfo();
                    break;
                case 5:
                    triedVersion = 6;
                    requestSystemInfo();
                    break;
                case 6:
                    listener.onResponse(status, url, response);
                    break;
                default:
                    break;
            }
        }
    }
}
