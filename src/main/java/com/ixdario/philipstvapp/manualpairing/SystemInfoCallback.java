/*
 * Receives the error of a failed system-info fetch.
 */
package com.ixdario.philipstvapp.manualpairing;

interface SystemInfoCallback {

    void onError(int errCode, String tvAdd, String errMsg);
}
