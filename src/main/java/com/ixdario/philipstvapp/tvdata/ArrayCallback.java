/*
 * Receives a String array together with two strings and a boolean.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ArrayCallback {
    void onArrayResult(String[] values, String first, String second, boolean flag);
}
