/*
 * Implements HTTP Digest authentication. matches parses a server's "Digest" challenge into realm,
 * nonce and qop, and getAuthorization then builds a signed Authorization header for each request
 * from that challenge and the stored credentials. Until a challenge with all three values has been
 * parsed, getAuthorization returns null. Every method is synchronized, because the counter and
 * challenge fields change between calls.
 */
package com.ixdario.philipstvapp.utils;

import android.support.annotation.Nullable;

import com.ixdario.philipstvapp.DeviceUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;

public final class DigestAuthentication implements Authentication, Serializable {
    private final String username;
    private final String password;
    /**
     * Number of requests signed with the current nonce. Each new challenge resets it to zero, and
     * it is sent as an 8-digit nc value.
     */
    private int nonceCount = 0;
    @Nullable
    private String realm = null;
    @Nullable
    private String nonce = null;
    @Nullable
    private String qop = null;

    public DigestAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    private synchronized boolean hasChallenge() {
        return (this.realm == null || this.nonce == null || this.qop == null) ? false : true;
    }

    @Override
    public final synchronized String getUsername() {
        return this.username;
    }

    /**
     * The response is hash(HA1:nonce:nc:cnonce:qop:HA2), where HA1 = hash(username:realm:password)
     * and HA2 = hash(method:path), all through AppUtils.hash. The URL path, without its query
     * string, feeds both HA2 and the uri field.
     */
    @Override
    public final synchronized String getAuthorization(URL url, HttpMethod httpMethod) {
        String ret = null;
        if (hasChallenge() && hasCredentials()) {
            // Incremented before use, so the first request after a challenge sends nc=00000001.
            this.nonceCount++;
            String cnonce = Integer.toString(DeviceUtils.randomInt(Integer.MAX_VALUE));
            // For example, a nonceCount of 3 gives "00000003"; Locale.ENGLISH keeps the digits
            // ASCII whatever the device locale.
            String nc = String.format(Locale.ENGLISH, "%08d", nonceCount);
            String method = httpMethod.methodName;
            String ha1 = AppUtils.hash(this.username + ":" + this.realm + ":" + this.password);
            String ha2 = AppUtils.hash(method + ":" + url.getPath());

            String requestDigest = AppUtils.hash(ha1 + ":" + this.nonce + ":" + nc + ":" + cnonce + ":" +
                    this.qop + ":" + ha2);
            StringBuilder header = new StringBuilder();
            header.append("Digest ");
            header.append("username=\"").append(this.username).append("\", ");
            header.append("realm=\"").append(this.realm).append("\", ");
            header.append("nonce=\"").append(this.nonce).append("\", ");
            header.append("uri=\"").append(url.getPath()).append("\", ");
            header.append("response=\"").append(requestDigest).append("\", ");
            header.append("qop=").append(this.qop).append(", ");
            header.append("nc=").append(nc).append(", ");
            header.append("cnonce=\"").append(cnonce).append("\"");
            ret = header.toString();
        }
        return ret;
    }

    /**
     * Returns false and keeps the old state unless the header starts with "Digest ". Otherwise it
     * clears the old challenge and count, then walks the key=value pairs one by one, each time
     * cutting the string after the comma that ends the pair.
     */
    @Override
    public final synchronized boolean matches(String authHeader) {
        String authString;
        int start;
        if (authHeader.startsWith("Digest ")) {
            this.nonceCount = 0;
            this.realm = null;
            this.nonce = null;
            this.qop = null;
            authString = authHeader.replace("Digest ", "");
            while (true) {
                int eqIdx = authString.indexOf('=');
                // With no "=" left there is nothing more to parse, and the values parsed so far
                // are kept.
                if (eqIdx < 0) {
                    return true;
                }

                String key = authString.substring(0, eqIdx).trim();
                int searchFrom = eqIdx;
                int openQuote = authString.indexOf('\"', eqIdx);
                // A quote opens the value only if nothing but spaces lies between "=" and it; the
                // search for the ending comma then starts at the closing quote. For example, in
                // qop="auth,auth-int", nonce="n" the first comma is inside quotes and is skipped.
                if (openQuote >= 0 && authString.substring(eqIdx + 1, openQuote).trim().isEmpty()) {
                    int closeQuote = authString.indexOf('\"', openQuote + 1);
                    if (closeQuote >= 0) {
                        searchFrom = closeQuote;
                    }
                }
                start = authString.indexOf(',', searchFrom);
                if (start == -1) {
                    start = authString.length();
                }
                String value = authString.substring(eqIdx + 1, start).trim();
                // Drops the first and last characters to strip the surrounding quotes.
                if (value.charAt(0) == '\"') {
                    value = value.substring(1, value.length() - 1);
                }

                if (key.equalsIgnoreCase("realm")) {
                    this.realm = value;
                } else if (key.equalsIgnoreCase("nonce")) {
                    this.nonce = value;
                } else if (key.equalsIgnoreCase("qop")) {
                    // qop may list options such as "auth,auth-int"; "auth" is chosen when offered,
                    // otherwise the first option.
                    this.qop = value.split(",")[0].trim();
                    for (String option : value.split(",")) {
                        if (option.trim().equalsIgnoreCase("auth")) {
                            this.qop = "auth";
                        }
                    }
                }

                if (start == authString.length()) {
                    break;
                }
                authString = authString.substring(start + 1);
            }
            return true;
        }

        return false;
    }

    @Override
    public final synchronized String getPassword() {
        return this.password;
    }

    @Override
    public final synchronized boolean hasCredentials() {
        return this.username != null && this.password != null;
    }
}
