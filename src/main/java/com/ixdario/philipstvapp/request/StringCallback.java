/*
 * Callback that receives a single string result.
 */
package com.ixdario.philipstvapp.request;

public interface StringCallback {

    void onResult(String value);
}
