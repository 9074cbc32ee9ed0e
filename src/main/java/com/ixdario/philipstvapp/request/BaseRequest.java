/*
 * Sends one JSON HTTP request to a TV and hands the outcome to a subclass. A subclass sets path in
 * its constructor, and the caller fills requestInfo (method, body, version, timeout) before
 * calling submitRequest, which queues this object on the JSON service executor. run builds the URL
 * from the device's active IP, port and path, attaches authentication, certificate and hostname,
 * and passes itself to Downloader as the HTTP callback. Each callback (onResponse, onHeaders,
 * onHttpError) writes the outcome into responseInfo and then calls handleResponse, so responseInfo
 * is the only channel between the transport and the subclass.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.JsonService;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Authentication;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * This is an abstract class to build  json request and handles the default tasks for the request
 *
 */
public abstract class BaseRequest implements HttpCallback, Runnable {
    private static final String TAG = BaseRequest.class.getSimpleName();
    /**
     * Filled by the caller before submitRequest; run reads method, body, version and timeout from
     * it, and fillUrl rewrites its url on every callback.
     */
    public final RequestInfo requestInfo = new RequestInfo();
    /**
     * Overwritten by whichever callback fires; subclasses read it in handleResponse, where
     * received separates a delivered response from an error.
     */
    public final ResponseInfo responseInfo = new ResponseInfo();
    /**
     * Set by each subclass constructor; submitRequest refuses to queue the request while it is
     * null.
     */
    public String path = null;
    public AppDevice device;

    public BaseRequest() {
    }

    /**
     * Keeps the device as given; a null device, or one without a database record, makes
     * getCertificate, getHostname and getSettings return null.
     */
    public BaseRequest(final AppDevice appDevice) {
        if (appDevice != null) {
            new StringBuilder("JsonBaseCodec()==>AppDevice: ")
                    .append(appDevice.toString());
            if (appDevice.dbDevice != null) {
                Authentication authenticator = appDevice.dbDevice.authentication;
            }
        }
        this.device = appDevice;
    }

    public static String buildUrl(final String host, final String port,
                                  final String path, final String certificate) {
        String url = null;
        if (host != null && port != null) {
            url = ((certificate != null) ? "https://" : "http://")
                    + host + ":" + port + path;
        }
        return url;
    }

    /**
     * Final, so every subclass gets the same side effects before its handleResponse runs.
     */
    @Override
    public final void onHttpError(int httpCode, final String data) {
        new StringBuilder().append(this.path).append(" >>onError()==> Code:")
                .append(httpCode).append(" ,Data: ").append(data);

        // A 403 on a manually authenticated device switches it to digest auth and posts an event
        // asking for pairing again.
        if (httpCode == 403 && device != null && device.usesManualAuth()) {
            device.setDigestAuth();
            EventBus.post(EventType.TV_PAIRING_REQUIRED, device);
        }

        // -100 is reported as the host being unreachable; run itself uses -44 for a URL it could
        // not build.
        if (httpCode == -100) {
            new StringBuilder().append(this.path).append(" >>onError()==> HTTP_HOST_NOT_REACHABLE");
            EventBus.post(EventType.JN_TV_NOT_REACHABLE,
                    device);
        }

        // Marks the response as not received, so handleResponse takes its error branch with the
        // code and error text.
        this.responseInfo.httpCode = httpCode;
        this.responseInfo.received = false;
        this.responseInfo.json = null;
        this.responseInfo.error = data;
        new StringBuilder().append(this.path).append(" >>sendResponse...").append(httpCode);
        handleResponse();
    }

    /**
     * Without a database device the request keeps whatever authentication it already had, and run
     * only logs a null.
     */
    protected void applyAuth(ApiRequest request) {
        TvDevice dbDevice;
        if ((dbDevice = getDbDevice()) != null) {
            Authentication authentication = dbDevice.authentication;
            new StringBuilder("setAuthParams()==> ")
                    .append(dbDevice.authentication);
            request.authentication = dbDevice.authentication;
        }
    }

    /**
     * Reads the whole stream into rawBody before parsing, and a null json still counts as
     * received. handleResponse runs here only when requestInfo.sendResponse is true, which is the
     * default.
     */
    @Override
    public void onResponse(InputStream stream, HttpResponse response) {
        this.requestInfo.fillUrl(this);
        String url = this.requestInfo.url;
        new StringBuilder("onResponseReceived(").append(url).append(")");
        this.responseInfo.rawBody = AppUtils.readString(stream);
        this.responseInfo.received = true;
        this.responseInfo.httpCode = response.statusCode;
        new StringBuilder("onResponseReceived(").append(url).append(")==> mHttpCode: ")
                .append(this.responseInfo.httpCode);
        this.responseInfo.etag = response.body;
        new StringBuilder("onResponseReceived(").append(url).append(")==> mEtag: ")
                .append(this.responseInfo.etag);
        this.responseInfo.json = AppUtils.parseJson(this.responseInfo.rawBody);
        if (this.responseInfo.json != null) {
            new StringBuilder("onResponseReceived(").append(url).append(")==> mJson length: ")
                    .append(this.responseInfo.json.toString().length());
        } else {
            new StringBuilder("onResponseReceived(").append(url).append(")==> mJson is NULL");
        }
        if (this.requestInfo.sendResponse) {
            new StringBuilder("onResponseReceived(").append(url)
                    .append(")==> OK, send Response>>>>>>>>>>>>>>>>>> ");
            handleResponse();
        }
        new StringBuilder("onResponseReceived(").append(url).append(")==> End ");
    }

    /**
     * A header-only answer is reported as 304 with no json, so subclasses detect "not modified" by
     * checking httpCode == 304 and then use the etag.
     */
    @Override
    public final void onHeaders(String etag, Map headers) {
        new StringBuilder().append(TAG).append("--Neek");
        this.responseInfo.etag = etag;
        this.responseInfo.received = true;
        this.responseInfo.json = null;
        this.responseInfo.httpCode = 304;
        new StringBuilder().append(TAG).append("--Neek");
        handleResponse();
    }

    @Override
    public final void onConnection(HttpURLConnection hc) {
        this.requestInfo.fillUrl(this);
    }

    /**
     * Implementations branch on responseInfo.received and responseInfo.httpCode after a callback
     * has filled them.
     */
    protected abstract void handleResponse();

    @Override
    public final void onComplete() {
        this.requestInfo.fillUrl(this);
    }

    protected String getHost() {
        return device.getActiveIp();
    }

    protected String getPort() {
        return device.getPort();
    }

    /**
     * A non-null certificate switches buildUrl to https and is also sent as the request tag.
     */
    public String getCertificate() {
        TvDevice dbDevice;
        return ((dbDevice = getDbDevice()) == null) ? null : dbDevice.certificate;
    }

    /**
     * Runs on an executor thread after submitRequest. A URL that cannot be built (no host or port)
     * and an IllegalArgumentException while preparing or sending are both reported as
     * onHttpError(-44, null).
     */
    @Override
    public void run() {
        new StringBuilder().append(this.path).append(">>Run...");
        try {
            this.requestInfo.fillUrl(this);
            String url = this.requestInfo.url;
            if (url != null) {
                String requestBody = null;
                if (this.requestInfo.body != null) {
                    requestBody = this.requestInfo.body.toString();
                }
                new StringBuilder().append(this.path).append(" >> Request parmas: ")
                        .append(requestBody);
                ApiRequest request = new ApiRequest(url,
                        this.requestInfo.method, requestBody, BaseRequest.this);
                request.accept = this.requestInfo.version;
                new StringBuilder().append(this.path).append(" >> --reqInfo version: ")
                        .append(this.requestInfo.version);
                applyAuth(request);
                if (request.authentication == null) {
                    new StringBuilder().append(this.path)
                            .append(" >> -----Authenticator is NULL ");
                }
                request.contentType = "application/json;charset=utf-8";
                new StringBuilder().append(this.path)
                        .append(" >> -----reqInfo Type: application/json;charset=utf-8");
                request.tag = getCertificate();
                new StringBuilder().append(this.path)
                        .append(" >> --reqInfo ceritify: ")
                        .append(getCertificate());
                request.referer = getHostname();
                new StringBuilder().append(this.path)
                        .append(" >> --reqInfo Hostname: ")
                        .append(getHostname());
                // The same timeout value, 0 unless the caller sets it, is used both as the retry
                // count and as the timeout.
                request.retryCount = this.requestInfo.timeout;
                request.timeout = this.requestInfo.timeout;
                new StringBuilder().append(this.path)
                        .append(" >> --connection time out: ")
                        .append(this.requestInfo.timeout);
                new StringBuilder().append(this.path)
                        .append(" >> downloader...");
                // A negative return is only logged; run reports nothing further to the subclass.
                int retCode = Downloader.download(request);
                if (retCode < 0) {
                    new StringBuilder().append(this.path).append(" >>HTTP_REQUEST_ERROR");
                }
                new StringBuilder().append(this.path).append(" >> retCode: ").append(retCode).append("   End.");
            } else {
                onHttpError(-44, null);
            }
        } catch (IllegalArgumentException e) {
            new StringBuilder().append(this.path).append(" >> IllegalArgumentException:").append(e.getMessage());
            onHttpError(-44, null);
        }
    }

    /**
     * This method is used to submit requests to the queue.
     */
    public boolean submitRequest() {
        // Returns false without queuing when there is no engine, path is null, a POST or PUT has
        // no body, or no executor is available. It returns true once the executor hands back a
        // Future, so run never sees these invalid cases.
        boolean success = false;
        final AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null) {
            final JsonService jsonService = appEngine.deviceManager;
            final boolean missStringBody = requestInfo.method == HttpMethod.POST && requestInfo.body == null;
            final boolean missJsonBody = requestInfo.method == HttpMethod.PUT && requestInfo.body == null;
            new StringBuilder("addToRequestQueue()==>         URL Path: ").append(path);
            if (path == null || missStringBody || missJsonBody) {
                new StringBuilder().append(path)
                        .append(":Invalid parameter, Cannot add request to thread pool");
            } else {
                Future request = null;
                if (jsonService != null) {
                    if (jsonService.executor != null) {
                        request = jsonService.executor.submit(this);
                    }
                    if (request != null) {
                        success = true;
                    }
                }
                if (!success) {
                    new StringBuilder().append(BaseRequest.TAG).append("--Neek");
                    new StringBuilder().append(path)
                            .append(":addToRequestQueue()==>addToRequestQueue is NULL:")
                            .append(jsonService);
                }
            }
        }
        return success;
    }

    public String getHostname() {
        TvDevice dbDevice;
        return ((dbDevice = getDbDevice()) == null) ? null
                : dbDevice.hostname;
    }

    /**
     * Returns null when either the device or its database record is missing, and every
     * database-backed getter here passes that null on.
     */
    protected TvDevice getDbDevice() {
        TvDevice dbDevice = null;
        if (device != null && device.dbDevice != null) {
            dbDevice = device.dbDevice;
        } else {
            new StringBuilder("getDbDevice()==>mDevice: ").append(device);
        }
        return dbDevice;
    }

    protected final TvFeatures getSettings() {
        TvDevice dbDevice;
        return ((dbDevice = this.getDbDevice()) == null) ? null : dbDevice.features;
    }
}
