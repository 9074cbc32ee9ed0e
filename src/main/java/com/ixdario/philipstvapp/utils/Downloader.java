/*
 * Sends one HTTP request described by an ApiRequest over HttpURLConnection and reports the outcome
 * through the request's HttpCallback, returning only a status or negative error code.
 * openConnection builds the connection: URL plus query, headers, timeouts and method. download
 * then connects, writes any POST or PUT body through writeRequestData and branches on the
 * response. An X-Object-Meta-Location header or an accepted 401 challenge makes download call
 * itself again with the same, mutated request. A 2xx body is decoded by wrapDecodingStream and
 * passed to onResponse, 304 passes headers to onHeaders, other statuses pass the error body to
 * onHttpError. Consecutive socket timeouts are counted in the shared static AppEngine.mode.
 */
package com.ixdario.philipstvapp.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdario.philipstvapp.utils.Checks;

import com.ixdario.philipstvapp.services.AppEngine;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class Downloader {

    private static final String LOG_TAG = Downloader.class.getSimpleName();

    private Downloader() {
    }

    /**
     * Returns the HTTP status of the exchange, or the status of the nested request after a
     * redirect or 401 retry. It returns -11 when no connection could be built, -12 when the body
     * write failed, and -100 for an unreachable host or the fourth timeout in a row. In other
     * cases it returns whatever returnResult last held, which is 0 if an exception struck before
     * the status was read. Errors are reported to the callback with their own codes.
     */
    public static int download(ApiRequest req) {
        // The id only labels this call's messages and goes to onHttpError with -100; nextInt() may
        // be negative, and adding 1 wraps Integer.MAX_VALUE to Integer.MIN_VALUE, so the id is not
        // guaranteed positive.
        int downloaderId = new Random().nextInt() + 1;
        String HttpMsgId = "downloader(" + downloaderId + ")==> ";
        Checks.checkNotNull(LOG_TAG, req);

        boolean socketTimedOut = false;
        // The connection is fully configured but not yet connected; openConnection returns null
        // for any setup failure, such as a malformed URL or a host name that does not resolve.
        HttpURLConnection conn = openConnection(req, downloaderId);
        int returnResult = 0;

        String postData = req.body;
        HttpMethod type = req.method;
        ContentEncoding encodingFormat = req.encoding;
        // The listener must be non-null whenever a connection was created, because every path from
        // here on calls it at least once, through onComplete.
        HttpCallback callback = req.listener;
        Authentication auth = req.authentication;

        if (conn == null) {
            String errMsg = "";
            errMsg += HttpMsgId;
            errMsg += " create HttpURLConnection ERROR ";

            errMsg = HttpMsgId;
            errMsg += "Return RET_ERR_CREATECONNECTION";

            // No callback is invoked on this path, and AppEngine.mode is left unchanged.
            returnResult = -11;
        } else {
            URL url = conn.getURL();
            try {
                String msg = HttpMsgId;
                msg += "connect... ";

                // Connection failures such as a refused connection reach the generic catch below,
                // where they are told apart by their message text.
                conn.connect();

                msg = HttpMsgId;
                msg += "call onConnect";
                callback.onConnection(conn);

                // Only POST and PUT with a non-null body write data; openConnection already set
                // doOutput and any Content-Encoding header for exactly that case.
                if (type == HttpMethod.POST || type == HttpMethod.PUT) {
                    if (postData != null) {
                        boolean isWriteOK = writeRequestData(conn, encodingFormat, postData);
                        if (!isWriteOK) {
                            msg = HttpMsgId;
                            msg += "write output stream NG";

                            msg = HttpMsgId;
                            msg += "Return RET_ERR_REQUIREDATA";
                            returnResult = -12;
                            // Returning from inside try still runs the finally, so the connection
                            // is closed and onComplete called, but onHttpError is not called for
                            // -12.
                            return returnResult;
                        }
                        msg = HttpMsgId;
                        msg += "write output stream OK";
                    }
                }

                msg = HttpMsgId;
                msg += "Get Response ...";

                int length = conn.getContentLength();
                if (length < 0 && type != HttpMethod.GET) {
                    msg = HttpMsgId;
                    msg += "ContentLength is ";
                    msg += length;
                }

                // From here returnResult holds the status, so an exception thrown later, for
                // example by a callback, still returns this code.
                int responseCode = conn.getResponseCode();
                returnResult = responseCode;
                if (responseCode == 200) {
                    msg = HttpMsgId;
                    msg += "ResponseCode: " + responseCode;
                    msg += " ";
                    msg += conn.getResponseMessage();
                } else {
                    msg = HttpMsgId;
                    msg += "ResponseCode: " + responseCode;
                    msg += " ";
                    msg += conn.getResponseMessage();
                }

                String redirection = conn.getHeaderField("X-Object-Meta-Location");
                if (!(redirection == null || redirection.trim().isEmpty() || redirection.trim().equals(req.url))) {

                    msg = HttpMsgId;
                    msg += "Redirection present: ";
                    msg += redirection;


                    try {
                        // Either close may throw, for instance getOutputStream on a connection
                        // without doOutput; the catch swallows it so the disconnect below still
                        // happens.
                        conn.getInputStream().close();
                        conn.getOutputStream().close();
                    } catch (Exception e) {
                        msg = "close streeam error:";
                        msg = msg + e;
                    }

                    conn.disconnect();

                    msg = HttpMsgId;
                    msg += "call onDisconnect";
                    msg += " 1";
                    // Each hop gets its own onComplete, and the nested call will send its own
                    // onConnection.
                    callback.onComplete();

                    // Nulling conn makes the outer finally skip a second close, disconnect and
                    // onComplete for this connection.
                    conn = null;
                    // the session cookie goes only to the host that was asked, not to another host the redirect names
                    if (!String.valueOf(Uri.parse(redirection.trim()).getHost()).equalsIgnoreCase(Uri.parse(req.url).getHost())) {
                        // String.valueOf turns a missing host into the text "null", so a redirect
                        // without a host part also drops the cookie; because req itself is
                        // changed, the cookie stays off every later hop too.
                        req.cookie = null;
                    }
                    // The caller's ApiRequest is mutated and ends up holding the last URL
                    // requested.
                    req.url = redirection.trim();
                    // Each hop adds a recursion level; the chain ends only when a response lacks
                    // the header or names the URL just requested.
                    responseCode = download(req);
                    msg = HttpMsgId;
                    msg = msg + "Redirection End return : " + responseCode;


                    msg = HttpMsgId;
                    msg += "Return Response Code ";
                    msg += responseCode;
                    // The finally then sees conn null and socketTimedOut false in this frame, so
                    // it sets AppEngine.mode to 0 even if the nested request timed out.
                    return responseCode;
                }

                // The ETag is handed to onResponse as resp.body on success and to onHeaders on
                // 304.
                String etag = conn.getHeaderField("ETag");
                String wwwAuth = conn.getHeaderField("WWW-Authenticate");
                HttpResponse resp = new HttpResponse();

                if (responseCode == 401 && auth != null && wwwAuth != null) {
                    // A 401 is retried only when authentication, the challenge header and matches
                    // all agree; the retry reuses req, so openConnection asks authentication for a
                    // new Authorization value. If matches is false, no error callback is made and
                    // 401 is returned.
                    if (auth.matches(wwwAuth)) {
                        msg = HttpMsgId;
                        msg += "AuthHeader updated ,download again";
                        //second attempt:
                        responseCode = download(req);
                        msg = HttpMsgId;
                        msg += "AuthHeader ResponseCode: " + responseCode;
                    }
                } else if (responseCode >= 200 && responseCode < 300) {
                    // The body stream is closed in the finally below, so onResponse must read it
                    // before returning.
                    InputStream is = conn.getInputStream();

                    String len = conn.getHeaderField("Content-Length");
                    msg = HttpMsgId;
                    msg += "InputStream length: ";
                    msg += len;

                    // Only NumberFormatException is caught here; an IOException from
                    // wrapDecodingStream or the callback still closes the stream in the finally
                    // and then reaches the outer catches.
                    try {
                        /*
                         * if the data was compressed while compressing, then decoding
						 * the data is a must before reading it back:
						 */
                        msg = HttpMsgId;
                        String encoding = conn.getHeaderField("Content-Encoding");
                        msg += "Content-Encoding: ";
                        msg += encoding;

                        is = wrapDecodingStream(is, encoding);

                        // resp.body carries the ETag, not the content; the content is the stream
                        // passed as the first argument to onResponse.
                        resp.body = etag;
                        resp.headers = conn.getHeaderFields();
                        msg = HttpMsgId;
                        msg += "callback onResponseReceived...";

                        callback.onResponse(is, resp);
                    } catch (NumberFormatException e) {
                        msg = "NumberFormatException:";
                        msg += e.getMessage();
                        msg = msg + ':' + url;

                        callback.onHttpError(-13, null);
                    } finally {
                        try {
                            // A failed close reports -14 even after onResponse has completed, so
                            // the callback may receive both.
                            is.close();
                        } catch (IOException e) {
                            msg = "IOException for close InputStream:";
                            msg += e.getMessage();
                            msg = msg + ':' + url;
                            callback.onHttpError(-14, null);
                        }
                    }
                } else if (responseCode == 304) {
                    // A 304 follows an If-None-Match header built from req.accept; it carries no
                    // body, so only the ETag and headers are passed on.
                    Map<String, List<String>> headers = conn.getHeaderFields();
                    callback.onHeaders(etag, headers);
                } else {
                    msg = HttpMsgId;
                    msg += "Unknow State for ";
                    msg += url;

                    InputStream errStream;
                    // getErrorStream can return null when the response has no body, in which case
                    // errStr stays null.
                    errStream = conn.getErrorStream();

                    String encoding = conn.getHeaderField("Content-Encoding");
                    String errStr = null;
                    try {
                        if (errStream != null) {
                            errStream = wrapDecodingStream(errStream, encoding);
                            // The error body is decoded the same way as a success body before
                            // being read as text.
                            errStr = AppUtils.readString(errStream);
                        }
                    } catch (IOException e) {
                        msg = HttpMsgId;
                        msg += "IOException for get errStream:";
                        msg += e.getMessage();
                        msg = msg + ':' + url;
                    } finally {
                        try {
                            if (errStream != null) {
                                errStream.close();
                            }
                        } catch (IOException e) {
                            msg = HttpMsgId;
                            msg += "IOException for close errStream:";
                            msg += e.getMessage();
                            msg = msg + ':' + url;
                        }
                    }

                    msg = HttpMsgId;
                    msg += "callback onError()==> ";
                    msg += responseCode;
                    msg += "  ";
                    msg += errStr;
                    // Every status not handled above arrives here, including a 401 that lacks
                    // authentication or a WWW-Authenticate header.
                    callback.onHttpError(responseCode, errStr);
                }

                // For an accepted 401 this is the nested request's result rather than 401.
                returnResult = responseCode;
            } catch (final MalformedURLException e) {
                String msg = HttpMsgId;
                msg += "MalformedURLException:";
                msg += e.getMessage();
                msg = msg + ':' + url;
                callback.onHttpError(-15, null);
            } catch (final IndexOutOfBoundsException e) {
                String msg = HttpMsgId;
                msg += "HttpURLConnection Error,type: ";
                msg += type;
                msg = HttpMsgId;
                msg += "HttpURLConnection Error, URL: ";
                msg += url;
                msg = HttpMsgId;
                msg += "HttpURLConnection Error, Msg: ";
                msg += e.toString();
                callback.onHttpError(-16, null);
            } catch (final ProtocolException e) {
                String msg = HttpMsgId;
                msg += "ProtocolException:";
                msg += e.getMessage();
                msg = msg + ':' + url;
                callback.onHttpError(-17, null);
            } catch (final SocketTimeoutException e) {
                String msg = HttpMsgId;
                msg += e.toString();
                socketTimedOut = true;
                callback.onHttpError(-18, e.toString());
            } catch (final Exception e) {
                String msg = HttpMsgId;
                msg += "other Exception: ";
                msg += e;
                String errStr = e.getMessage();
                // With no message there is nothing to match, so the generic -19 is reported.
                if (null == errStr) {
                    msg = HttpMsgId;
                    msg += "Exception Message is NULL";
                    callback.onHttpError(-19, null);
                } else {
                    // The failure is classified by message text. Unreachable or refused hosts give
                    // -100, with the downloader id as text, and change the return value. A "not
                    // verified" message reuses -18 without counting as a timeout.
                    if (errStr.contains("EHOSTUNREACH") || errStr.contains("ECONNREFUSED") || errStr.contains("No route to host")) {
                        msg = HttpMsgId;
                        msg += "set HTTP_HOST_NOT_REACHABLE";
                        callback.onHttpError(-100, String.valueOf(downloaderId));
                        returnResult = -100;
                    } else if (errStr.contains("not verified")) {
                        callback.onHttpError(-18, e.toString());
                    } else {
                        callback.onHttpError(-19, e.toString());
                    }
                }
            } finally {
                // The connection is still held here unless a redirect already released it;
                // getInputStream can throw after an error status, which the catch absorbs.
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                        conn.getOutputStream().close();
                    } catch (Exception e) {
                        String msg = "close streeam error:";
                        msg = msg + e;
                    }
                    conn.disconnect();
                    String msg = HttpMsgId;
                    msg += "call onDisconnect";
                    callback.onComplete();
                }

                // after more than three timeouts in a row the TV is treated as unreachable
                if (socketTimedOut) {
                    // AppEngine.mode is shared by all downloads. Four timeouts in a row take it
                    // through 1, 2, 3 and 4; at 4 it returns to 0, and that fourth call returns
                    // -100 and also reports -100 to the callback.
                    AppEngine.mode++;
                    String msg = HttpMsgId;
                    msg += "SOCKETTIMEOUT>> ";
                    msg += AppEngine.mode;
                    if (AppEngine.mode > 3) {
                        AppEngine.mode = 0;
                        msg = HttpMsgId;
                        msg += "SOCKETTIMEOUT>>RET_ERR_SOCKETTIMEOUT>> TV not reachable...";
                        returnResult = -100;
                        callback.onHttpError(-100, null);
                    }
                } else {
                    // Any download that reaches this finally without a timeout restarts the count.
                    AppEngine.mode = 0;
                }
            }

            String msg = HttpMsgId;
            if (returnResult == 200) {
                msg += "return: ";
                msg += returnResult;
                msg += "   ";
                msg += "End";
            } else {
                msg += "return: ";
                msg += returnResult;
                msg += "   ";
                msg += "End";
            }
            return returnResult;
        }

        // Reached only when openConnection returned null.
        return returnResult;
    }

    /**
     * Wraps the URL and callback in an ApiRequest built by its four-argument constructor with two
     * null arguments, and returns download's result unchanged.
     */
    public static int downloadUrl(String url, final HttpCallback callback) {
        ApiRequest req = new ApiRequest(url, null, null, callback);

        String msg = "downloader(";
        msg += url;
        msg += ")==> Begin Downloader...";
        int status = download(req);
        msg = "downloader(";
        msg += url;
        msg += ")==> Return Code: ";
        msg += status;
        return status;
    }

    /**
     * Matching is case-insensitive. gzip gets a GZIPInputStream, whose constructor reads the gzip
     * header and throws IOException if the data is not gzip, and deflate gets a zlib
     * InflaterInputStream. Any other value, or null, returns the stream unchanged.
     */
    private static InputStream wrapDecodingStream(InputStream is, String encoding)
            throws IOException {
        if (encoding != null) {
            if (encoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            } else if (encoding.equalsIgnoreCase("deflate")) {
                is = new InflaterInputStream(is);
            }
        }
        return is;
    }

    /**
     * Returns an unconnected, configured connection, or null if any step throws. Several request
     * fields are used under other names: req.accept becomes If-None-Match, req.host becomes
     * User-Agent, req.userAgent becomes Accept-Language, and req.retryCount becomes the connect
     * timeout.
     */
    private static HttpURLConnection openConnection(ApiRequest req, int nDownloaderId) {
        String HttpMsgId = "getHttpURLConnection(" + nDownloaderId + ")==> ";
        String url = req.url;
        String contentType = req.contentType;
        HttpMethod type = req.method;
        String eTag = req.accept;
        String userAgent = req.userAgent;
        ContentEncoding encodingFormat = req.encoding;
        String cookie = req.cookie;
        String query = req.token;

        int maxRetryNumber = req.retryCount;
        int timeOut = req.timeout;
        boolean bDisabledCache = req.cacheEnabled;
        String requestData = req.body;
        Authentication authenticator = req.authentication;
        String host = req.host;
        String ipAddress = req.tag;
        String location = req.referer;

        // Asserts through Checks that the URL is non-empty and that a POST has a content type.
        Checks.check(LOG_TAG, !TextUtils.isEmpty(url));
        Checks.check(LOG_TAG, !(type == HttpMethod.POST && contentType == null));
        HttpURLConnection ret = null;
        try {
            String msg = HttpMsgId;
            msg += type;
            msg += ": ";
            msg += url;

            msg = HttpMsgId;
            msg += " query: ";
            msg += query;

            msg = HttpMsgId;
            msg += " contentType: ";
            msg += contentType;

            msg = HttpMsgId;
            if (requestData == null) {
                msg += " RequestData is NULL";
            } else {
                msg += " RequestData: ";
                msg += requestData.length();
            }

            if (!TextUtils.isEmpty(query)) {
                url = String.format("%s?%s", url, query);
            }
            URL urlObject = new URL(url);

            // req.tag and req.referer are passed along with the URL; if this returns null, a later
            // call on ret throws at the latest at setInstanceFollowRedirects, and the catch turns
            // that into a null result.
            ret = CertificateUtils.createConnection(urlObject, ipAddress, location);
            if (host != null) {
                ret.setRequestProperty("User-Agent", host);
            }

            if (authenticator != null) {
                String auth = authenticator.getAuthorization(urlObject, type);
                msg = HttpMsgId;
                if (auth == null) {
                    msg += "setRequestProperty NULL";
                } else {
                    msg += "Authorization:";
                    msg += auth;
                }
                ret.setRequestProperty("Authorization", auth);
                // System properties are process-wide, so these settings, and http.keepAlive below,
                // stay in force for every later connection in the app.
                System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "false");
                System.setProperty("sun.security.ssl.allowLegacyHelloMessages", "false");
            } else {
                msg = HttpMsgId;
                msg += "Authenticator is NULL";
            }

            System.setProperty("http.keepAlive", "false");
            if (bDisabledCache) {
                // A true cacheEnabled adds "Connection: close" to this request.
                ret.setRequestProperty("Connection", "close");
            }

            // Standard 3xx redirects are followed by the connection itself; the
            // X-Object-Meta-Location redirect is handled separately in download.
            ret.setInstanceFollowRedirects(true);
            if (!TextUtils.isEmpty(eTag)) {
                ret.setRequestProperty("If-None-Match", eTag);
            }

            if (userAgent != null) {
                ret.setRequestProperty("Accept-Language", userAgent);
            }
            if (cookie != null) {
                ret.setRequestProperty("Cookie", cookie);
            }

            // host address is local or external?
            InetAddress addr = InetAddress.getByName(urlObject.getHost());
            msg = HttpMsgId;
            msg += "addr: ";
            msg += addr;
            boolean isLocal = addr.isSiteLocalAddress();

            msg = HttpMsgId;
            msg += "isLocal: ";
            msg += isLocal;
            msg += ",";
            msg += maxRetryNumber;
            msg += ",";
            msg += timeOut;
            // local hosts get shorter default timeouts than external ones
            if (maxRetryNumber > 0) {
                // A positive retryCount is taken as milliseconds, so 5000 gives a 5 second connect
                // timeout; zero or less falls back to 30000 for local hosts or 180000 otherwise.
                ret.setConnectTimeout(maxRetryNumber);
            } else {
                if (isLocal) {
                    ret.setConnectTimeout(30000);
                } else {
                    ret.setConnectTimeout(180000);
                }
            }

            if (timeOut > 0) {
                // Same rule for the read timeout using req.timeout.
                ret.setReadTimeout(timeOut);
            } else {
                if (isLocal) {
                    ret.setReadTimeout(30000);
                } else {
                    ret.setReadTimeout(180000);
                }
            }

            // Any method value not listed here leaves the connection's default method, GET.
            if (type == HttpMethod.GET) {
                ret.setRequestMethod("GET");
            } else if (type == HttpMethod.DELETE) {
                ret.setRequestMethod("DELETE");
            } else if (type == HttpMethod.POST) {
                ret.setRequestMethod("POST");
                ret.setDoInput(true);
                // doOutput must be set before writeRequestData can call getOutputStream.
                ret.setDoOutput(true);
                if (contentType != null) {
                    ret.setRequestProperty("Content-Type", contentType);
                }
            } else if (type == HttpMethod.PUT) {
                ret.setRequestMethod("PUT");
                ret.setDoInput(true);
                ret.setDoOutput(true);
                if (contentType != null) {
                    ret.setRequestProperty("Content-Type", contentType);
                }
            }

            String msg1 = "encodingFormat: ";
            msg1 = msg1 + encodingFormat;
            // ask the server for an uncompressed response
            ret.setRequestProperty("Accept-Encoding", "identity");

            // The Content-Encoding header is set only when writeRequestData will compress the
            // body; a body with any other encoding value is sent as plain bytes without the
            // header.
            if (type == HttpMethod.POST || type == HttpMethod.PUT) {
                if (requestData != null) {
                    if (encodingFormat == ContentEncoding.GZIP) {
                        ret.setRequestProperty("Content-Encoding", "gzip");
                    } else if (encodingFormat == ContentEncoding.DEFLATE) {
                        ret.setRequestProperty("Content-Encoding", "deflate");
                    } else {
                        msg1 = HttpMsgId;
                        msg1 += "Unknow encodingFormat: ";
                        msg1 += encodingFormat;
                    }
                } else {
                    msg1 = HttpMsgId;
                    msg1 += "Unknow type";
                    msg1 += encodingFormat;
                }
            } else {
                msg1 = HttpMsgId;
                msg1 += "Unknow type";
                msg1 += encodingFormat;
            }
        } catch (final Exception e) {
            String msg2 = HttpMsgId;
            msg2 += e;

            // download reports this null as -11, whatever the underlying cause.
            ret = null;
        }
        return ret;
    }

    /**
     * Returns true once the whole body has been written, or false on IOException, which download
     * turns into -12.
     */
    private static boolean writeRequestData(HttpURLConnection conn,
                                            ContentEncoding encodingFormat, String postData) {
        String msg = "writeRequireData()==> ";
        msg += "encodingFormat: ";
        msg += encodingFormat;
        msg += ", ";
        msg += "Data: ";
        msg += postData.length();
        try {
            OutputStream wr = null;
            if (encodingFormat == ContentEncoding.GZIP) {
                wr = new GZIPOutputStream(conn.getOutputStream());
            } else if (encodingFormat == ContentEncoding.DEFLATE) {
                wr = new DeflaterOutputStream(conn.getOutputStream());
            } else {
                // The DataOutputStream passes the bytes through unchanged.
                wr = new DataOutputStream(conn.getOutputStream());
            }

            wr.write(postData.getBytes(AuthConfig.UTF_8));
            wr.flush();
            // Closing makes GZIP and Deflater streams write their final compressed data; without
            // it the server would receive a truncated body.
            wr.close();
            return true;
        } catch (IOException e) {
            msg = "writeRequireData()==> ";
            msg += "IOException opStream:";
            msg += e.toString();

            return false;
        }
    }
}
