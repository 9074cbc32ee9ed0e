/*
 * Single no-argument callback that is invoked for each poll.
 */
package com.ixdario.philipstvapp.tvdata;

public interface PollCallback {
    void onPoll();
}
