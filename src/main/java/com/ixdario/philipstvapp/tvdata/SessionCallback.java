/*
 * Session callbacks: a batch with its name, percentage and list, an int code, a username and
 * password pair, and text, then finished or cancelled.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.List;

public interface SessionCallback {
    void onBatch(String appName, int targetPercentage, List mapInfo);
    void onCancelled();
    void onCode(int code);
    void onFinished();
    void onPair(String username, String password);
    void onText(String data);
}
