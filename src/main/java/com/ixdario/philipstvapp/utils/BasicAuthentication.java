/*
 * Implements HTTP Basic authentication from a fixed username and password. No server challenge is
 * needed, so matches accepts any header, and the header is the same for every URL and method.
 */
package com.ixdario.philipstvapp.utils;

import android.util.Base64;

import java.io.Serializable;
import java.net.URL;

public final class BasicAuthentication implements Authentication, Serializable {
    private final String username;
    private final String password;

    public BasicAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public final synchronized String getUsername() {
        return this.username;
    }

    /**
     * Joins username and password with a colon, encodes the UTF-8 bytes as Base64 with flag 2
     * (NO_WRAP, so no line breaks) and prefixes "Basic "; for example, user "a" and password "b"
     * give "Basic YTpi".
     */
    @Override
    public final synchronized String getAuthorization(URL url, HttpMethod method) {
        return "Basic " + Base64.encodeToString((this.username + ":" + this.password).getBytes(AuthConfig.UTF_8), 2);
    }

    @Override
    public final synchronized boolean matches(String authHeader) {
        return true;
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
