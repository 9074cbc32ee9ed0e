/*
 * Receives a pair result as two strings, or a retry request.
 */
package com.ixdario.philipstvapp.tvdata;

public interface RetryListener {
    void onPairResult(String first, String second);
    void onRetry();
}
