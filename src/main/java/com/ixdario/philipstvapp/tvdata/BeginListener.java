/*
 * Begin notification, either bare or carrying a channel id and a Channel2.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;

public interface BeginListener {
    void onBegin();
    void onBeginWith(String channelId, Channel2 channel);
}
