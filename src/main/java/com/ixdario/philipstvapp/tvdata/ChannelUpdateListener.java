/*
 * Listener for session-driven channel updates: event details that carry a SessionCallback, an
 * event type with a HueLockCallback, and a session's start, messages and errors.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.request.HueLockCallback;
import java.util.List;

public interface ChannelUpdateListener {
    void onEventDetails(String appName, String packageFilter, int targetPercentage, List mapInfo, String typeLabel, SessionCallback session);
    void onEventReceived(String eventType, HueLockCallback channel);
    void onSessionError(SessionCallback session, String reason);
    void onSessionMessage(SessionCallback session, String data);
    void onSessionStarted(SessionCallback session);
}
