/*
 * Callbacks from the search screen, one for each kind of result picked: a channel (tap or long
 * press), a broadcast, a recording with its index, a scheduled recording by index, an application,
 * a VOD item's details and a Cutv program. A further callback reports that the search was closed.
 */
package com.ixdario.philipstvapp.search;

import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.request.TvApplication;

/**
 * Told by {@link Searchlayout} when the user picks a search result or closes the search.
 */
public interface SearchUpdateListener {
    void onChannelSelected(Channel2 channel);

    void onChannelLongClicked(Channel2 channel);

    void onBroadcastSelected(Broadcast broadcast);

    void onRecordingSelected(Recording recording, int index);

    void onScheduledRecordingSelected(int index);

    void onApplicationSelected(TvApplication application);

    void onVodSelected(ProgramDetails details);

    void onCutvProgramSelected(Program program);

    void onSearchClosed();
}
