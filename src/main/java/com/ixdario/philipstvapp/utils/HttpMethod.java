/*
 * HTTP verbs a request can use, each holding the exact method token that is sent and signed.
 */
package com.ixdario.philipstvapp.utils;

public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    DELETE("DELETE"),
    PUT("PUT");

    final String methodName;

    HttpMethod(String methodName) {
        this.methodName = methodName;
    }
}
