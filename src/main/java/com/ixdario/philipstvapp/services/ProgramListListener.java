/*
 * Callbacks for catch-up results: a filtered programme list with its request keys, one programme
 * with its channel name resolved, and the broadcaster list.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.Program;

import java.util.List;

public interface ProgramListListener {

    /*CUTV*/
    void onCutvPrograms(List channelList, String selectedChannelId, String selectedChannelName, Program item);

    /*CUTV*/
    void onCutvItem(Program item);

    void onBroadcastersLoaded(List channelList);
}
