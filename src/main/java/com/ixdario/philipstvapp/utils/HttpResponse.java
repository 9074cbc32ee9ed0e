/*
 * Mutable result of an HTTP call: body text, headers and status code, which stays zero until set.
 */
package com.ixdario.philipstvapp.utils;

import java.util.Map;

public final class HttpResponse {
    public String body = null;
    public Map headers = null;
    public int statusCode = 0;
}
