/*
 * Carries one HTTP request for a DownloadManager. submit() hands the task to the manager's queue,
 * and run() builds an ApiRequest from the stored settings and performs it through Downloader, with
 * this object as the HTTP callback. Responses remove the task from the manager's activeTasks and
 * go to the listener. A 503 with retries left instead puts the task in the manager's failedTasks
 * and schedules message 1001 on the manager's handler. After each download, run() passes the
 * status code to manager.processNext.
 */
package com.ixdario.philipstvapp.services;

import android.os.SystemClock;

import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.Authentication;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public final class DownloadRunnable implements HttpCallback, Runnable {
    private final DownloadManager manager;
    final String url;
    final Priority priority;
    private final HttpMethod requestSettings;
    private final String postData;
    private final String userAgent;
    private final Authentication authenticator;
    private final String requestTag;
    private final String etag;
    private final ContentEncoding extraHeaders;
    private final String extraParam;
    private final String dataPath;
    public DownloadCallback listener;
    private final boolean cacheEnabled;
    /**
     * Remaining 503 retries, counted down once per retry: a task built with 2 is requeued twice
     * before a third 503 reaches the listener.
     */
    private int retryCount = 0;
    /**
     * SystemClock.uptimeMillis() of the most recent 503 retry; it stays 0 until a retry happens.
     */
    long retryTimestamp = 0;

    /**
     * postData, authenticator, etag and extraParam are fixed to null here, so the request built by
     * run() has no body, authentication, token or userAgent value.
     */
    public DownloadRunnable(DownloadManager pool, Priority priority, String url,
                            HttpMethod requestSettings, String userAgent, String requestTag,
                            ContentEncoding extraHeaders, String dataPath, int retryCount, DownloadCallback listener,
                            boolean cacheEnabled) {
        this.manager = pool;
        this.priority = priority;
        this.url = url;
        this.requestSettings = requestSettings;
        this.postData = null;
        this.userAgent = userAgent;
        this.authenticator = null;
        new StringBuilder("DownloadRunnable()==> mAuthenticator: ").append(this.authenticator);
        this.requestTag = requestTag;
        this.etag = null;
        this.extraHeaders = extraHeaders;
        this.extraParam = null;
        this.dataPath = dataPath;
        this.retryCount = retryCount;
        this.listener = listener;
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Static accessor with the same result as reading the public listener field.
     */
    public static DownloadCallback getListener(final DownloadRunnable task) {
        return task.listener;
    }

    /**
     * Returns whatever DownloadManager.enqueue returns for this task.
     */
    public final int submit() {
        return manager.enqueue(this);
    }

    @Override
    public final void onHttpError(final int statusCode, final String errorData) {

        // Only a 503 is retried, and only while retryCount is above zero. Any other status, or a
        // 503 once retries are used up, goes straight to listener.onDownloadError.
        if(this.retryCount > 0 && statusCode == 503) {
            (new StringBuilder("On Error Received-retry:"))
                    .append(this.retryCount)
                    .append(":503:")
                    .append(this.url);
            --this.retryCount;
            this.retryTimestamp = SystemClock.uptimeMillis();
            this.manager.failedTasks.add(this);
            // The hasMessages check keeps at most one 1001 message pending, so several tasks
            // failing within the 30-second delay share one delayed message rather than each
            // posting their own.
            if (!this.manager.handler.hasMessages(1001)) {
                this.manager.handler.sendEmptyMessageDelayed(1001, 30000L);
            }
        } else {
            new StringBuilder("On Error Received").append(statusCode).append(':').append(this.url);
            this.listener.onDownloadError(statusCode, errorData);
        }

    }

    @Override
    public final void onResponse(InputStream stream, HttpResponse response) {
        // activeTasks is keyed by the task itself; a task not in the map is left as it is.
        if(this.manager.activeTasks.get(this) != null) {
            this.manager.activeTasks.remove(this);
        }
        new StringBuilder("onResponseReceived(").append(this.url).append(")");
        this.listener.onResponse(response.statusCode, stream, response.body, response.headers);
    }

    @Override
    public final void onHeaders(String eTag, Map responseHeaders) {

        new StringBuilder("No Data Change:").append(this.url);
        // The ETag and response headers are forwarded through the listener's onRedirect callback.
        this.listener.onRedirect(eTag, responseHeaders);
    }

    @Override
    public final void onConnection(HttpURLConnection connection) {

    }

    @Override
    public final void onComplete() {

    }

    @Override
    public final void run() {
        // Fields map onto request properties by position, not by name: userAgent becomes
        // contentType, requestTag becomes accept, and the null etag becomes userAgent.
        ApiRequest request = new ApiRequest(this.url, this.requestSettings, this.postData, this);
        request.contentType = this.userAgent;
        request.encoding = this.extraHeaders;
        request.userAgent = this.etag;
        request.accept = this.requestTag;
        request.authentication = this.authenticator;
        request.cacheEnabled = this.cacheEnabled;
        request.cookie = this.dataPath; // what every caller hands in there is the session cookie
        request.token = this.extraParam;
        int statusCode = Downloader.download(request);
        // onStart fires only for a status from 200 to 299, after download returns; for
        // DefaultResponseListener subclasses it does nothing.
        if(statusCode >= 200 && statusCode < 300) {
            this.listener.onStart();
        }

        // processNext runs after every download, whatever the status, so the manager hears about
        // each finished run.
        this.manager.processNext(this.listener, statusCode);
    }
}
