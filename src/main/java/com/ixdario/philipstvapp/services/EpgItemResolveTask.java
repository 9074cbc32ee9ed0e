/*
 * Fills in a catch-up programme's channel name from the stored broadcaster list, then passes the
 * same programme object to the listener's onCutvItem.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.Channel;
import com.ixdario.philipstvapp.epg.Program;

import java.util.List;

public final class EpgItemResolveTask implements Runnable {
    final CutvService service;
    final Program program;
    final ProgramListListener listener;

    public EpgItemResolveTask(CutvService service, Program program, ProgramListListener listener) {
        this.service = service;
        this.program = program;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Calculate channelName for program item
        List<Channel> channelList = service.cutvVodDatabase.getCutvBroadcasters();

        // The first broadcaster whose id matches program.broadcasterId, ignoring case, supplies
        // the name. With no match, channelName keeps its previous value.
        for(Channel cTv : channelList) {
            if (program.broadcasterId.equalsIgnoreCase(cTv.id)) {
                program.channelName = cTv.name;
                break;
            }
        }

        listener.onCutvItem(program);
    }
}
