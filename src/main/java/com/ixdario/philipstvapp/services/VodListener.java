/*
 * Declares callbacks for programme information given or changed under a title, and for channel
 * lists. Others report channels loaded, added, changed, removed or failing, along with generic
 * item lists and completion. It is a separate type from the VodListener that VodGenreListLoader
 * uses.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;

import java.util.List;

public interface VodListener {
    void onProgramInfo(String title, ProgramInfo programInfo);

    void onProgramInfoChanged(String title, ProgramInfo programInfo);

    void onChannelList(Channel2 channel, List channelList);

    void onDone();

    void onList(List items);

    void onChannelsLoaded(List channel2List);

    void onChannelAdded(Channel2 channel);

    void onChannelChanged(Channel2 channel);

    void onChannelRemoved(Channel2 channel);

    void onChannelError(Channel2 channel);
}
