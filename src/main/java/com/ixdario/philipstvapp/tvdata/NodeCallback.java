/*
 * Callback that receives a channel list result together with a single TV channel.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelList2;

public interface NodeCallback {
    void onResult(ChannelList2 channelList, Channel2 tvChannel);
}
