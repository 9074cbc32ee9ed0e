/*
 * Reports per-item progress as two longs, value and total, and completion.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ProgressReporter {
    void onItemFinished(String first, String second);
    void onItemProgress(String first, String second, long value, long total);
}
