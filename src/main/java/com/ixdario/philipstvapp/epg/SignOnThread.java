/*
 * Performs a two-step sign-on on its own thread. run first posts the device's sign-on form, with
 * oil=yes, to the sign-on URL stored in preferences. SignOnOilResponseHandler then takes the IPEPG
 * URL from that reply, and the same form without oil=yes is posted there with CookieCallback as
 * the handler. Each post is retried up to five times with digest authentication. The result
 * reaches the EpgCallback as onFinished, onRefresh or onCancelled, and the running flag is read
 * before each attempt.
 */
package com.ixdario.philipstvapp.epg;

import android.os.Build;

import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.DigestAuthentication;
import com.ixdario.philipstvapp.utils.Downloader;
import com.ixdario.philipstvapp.utils.HttpCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignOnThread extends Thread {

    static final String TAG = SignOnThread.class.getSimpleName();

    final EpgCallback callback;

    private final String manufacturerId;
    private final String countryCode;

    final String ssoToken;

    /** flag to support sign-on thread termination */
    boolean running = false;

    /**
     * Filled in by SignOnOilResponseHandler during the first step. Null means the reply had no
     * readable service list.
     */
    String ipEpgUrl = null;

    public SignOnThread(final EpgCallback listener,
                        final String manufacturerId,
                        final String countryCode,
                        final String ssoToken) {
        super(TAG);
        this.callback = listener;
        this.manufacturerId = manufacturerId;

        this.countryCode = countryCode;
        this.ssoToken = ssoToken;
    }

    /**
     * Returns true only when an attempt gets HTTP 200. The handler depends on sesoService:
     * SignOnOilResponseHandler for the first step and CookieCallback for the second.
     */
    private boolean sendSignOnRequest(final String serviceUrl,
                                      final String encodedDeviceInfo,
                                      final String randomPasswd,
                                      final String clientCookie,
                                      final boolean sesoService) {
        boolean isSignOn = false;
        String signOnPayload;
        String signOnContentType = "application/x-www-form-urlencoded";

        String sesoServiceVal = sesoService ? "&oil=yes" : "";

        HttpCallback signOnHandler = sesoService ? new SignOnOilResponseHandler(this) : new CookieCallback(this);

        try {
            new StringBuilder("serverSignOn()==> Encode countryCode: ").append(URLEncoder.encode(countryCode, "UTF-8"));

            // Each value is URL-encoded separately. manufacturerid is a fixed value, the
            // manufacturerId field goes into tvdeviceid, and the client cookie built in run is
            // sent as SSOToken.
            StringBuilder sb = new StringBuilder();
            sb.append("manufacturerid=");
            sb.append(URLEncoder.encode("0008c6", "UTF-8"));
            sb.append("&deviceid=");
            sb.append(URLEncoder.encode(EpgUtils.getDeviceUuid(), "UTF-8"));
            sb.append("&consumerid=0&profileid=PTA_Android_");
            sb.append(Build.VERSION.RELEASE);
            sb.append("&ufversion=");
            sb.append(URLEncoder.encode(com.ixdario.philipstvapp.DeviceUtils.getAppVersion(), "UTF-8"));
            sb.append("&tcaccepted=true&tcurl=&regstatus=accepted&regurl=&country=");
            sb.append(URLEncoder.encode(countryCode, "UTF-8"));
            sb.append("&bcn=0&tvdeviceid=");
            sb.append(URLEncoder.encode(manufacturerId, "UTF-8"));
            sb.append("&SSOToken=");
            sb.append(URLEncoder.encode(clientCookie, "UTF-8"));
            sb.append(sesoServiceVal);

            signOnPayload = sb.toString();
        } catch (UnsupportedEncodingException ex) {
            // Java guarantees UTF-8 support, so this branch is not expected to run; if it did, the
            // step would count as failed without sending a request.
            return isSignOn;
        }

        ApiRequest signonRequest = new ApiRequest(serviceUrl, HttpMethod.POST, signOnPayload, signOnHandler);
        signonRequest.contentType = signOnContentType;
        signonRequest.userAgent = EpgUtils.getUserAgent();
        // The digest credentials use the same random password and encoded device info that went
        // into the client cookie, for both steps of a run.
        signonRequest.authentication = new DigestAuthentication(randomPasswd, encodedDeviceInfo);

        // Worst case with no 200 reply: five attempts, each followed by a 2-second pause, about 10
        // seconds plus request time.
        int numOfRetries = 5;
        // Retry the sign-on until it succeeds or the retries run out.
        for (int i = 0; i < numOfRetries; i++) {

            // Checked before every attempt, including the first. run also reports onRefresh when
            // the flag is set, so the callback can receive it more than once.
            if (running) {
                // Stop retrying once termination was requested.
                callback.onRefresh();
                break;
            }

            if (Downloader.download(signonRequest) == 200) {
                isSignOn = true;
                break;
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
                // Ignore interrupt, so that the retry doesn't end
            }
        }
        return isSignOn;
    }

    @Override
    public void run() {
        // The flag is cleared at the start of each run, so only a change made after this point
        // stops the retries.
        running = false;

        String url = Preferences.getString(SettingKey.SAS_SIGN_ON_URL);
        String encodedDeviceInfo = EpgUtils.getEncodedDeviceInfo();
        // One random password per run feeds both the cookie and the digest credentials of both
        // steps.
        String randomPasswd = EpgUtils.generateRandomHex();
        String cookie = EpgUtils.buildClientCookie(randomPasswd, encodedDeviceInfo);

        // The second step needs a successful first step, the flag still clear and an IPEPG URL
        // from the first reply. onFinished is reported only when the second post also succeeds.
        if (sendSignOnRequest(url, encodedDeviceInfo, randomPasswd, cookie, true) && !running) {
            if (null != ipEpgUrl) {
                // The SESO updates the IPEPG url
                new StringBuilder("IPEPG Signon INITIATED:").append(ipEpgUrl);

                if (sendSignOnRequest(ipEpgUrl, encodedDeviceInfo, randomPasswd, cookie, false) && !running) {
                    callback.onFinished();
                    return;
                }
            }
        } else {
            // A failed first step reports onRefresh here, and the check below then adds onRefresh
            // or onCancelled.
            callback.onRefresh();
        }

        // Reached after a failed first step, a missing IPEPG URL or a failed second step:
        // onRefresh if the flag is set, otherwise onCancelled.
        if (running) {
            callback.onRefresh();
        } else {
            callback.onCancelled();
        }
    }
}
