/*
 * Single no-argument callback that signals completion.
 */
package com.ixdario.philipstvapp.tvdata;

public interface CompletionListener {
    void onComplete();
}
