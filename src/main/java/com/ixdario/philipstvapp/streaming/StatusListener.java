/*
 * Callback contract for reporting a stream error code together with the url involved.
 */
package com.ixdario.philipstvapp.streaming;

public interface StatusListener
{
    public void onStreamError(int error,String url);
}
