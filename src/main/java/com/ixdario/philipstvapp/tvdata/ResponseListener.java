/*
 * Receives a response as an int code with two strings, or a changed TvDevice.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ResponseListener {
    void onDataChanged(TvDevice tvDevice);
    void onResponse(int code, String first, String second);
}
