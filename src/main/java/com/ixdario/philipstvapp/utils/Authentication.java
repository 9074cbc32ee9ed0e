/*
 * Contract for an HTTP authentication scheme that builds Authorization header values and takes in
 * server challenges through matches.
 */
package com.ixdario.philipstvapp.utils;

import java.net.URL;

public interface Authentication {
    String getUsername();

    String getAuthorization(URL url, HttpMethod httpMethod);

    boolean matches(String authHeader);

    String getPassword();

    boolean hasCredentials();
}
