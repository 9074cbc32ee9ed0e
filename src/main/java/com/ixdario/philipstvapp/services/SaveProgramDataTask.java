/*
 * Saves program data for one channel under its pdc key through EpgDatabase.saveProgramData, then
 * calls onChannelAdded when the save returns true and onChannelChanged when it returns false.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.model.Channel2;

import java.util.List;

public final class SaveProgramDataTask implements Runnable {

    public SaveProgramDataTask(final CutvService cut,
                               final Channel2 chanel,
                               final int pdcKey,
                               final List programData,
                               final VodListener listener) {
        this.service = cut;
        this.channel = chanel;
        this.pdc = pdcKey;
        this.data = programData;
        this.listener = listener;
    }

    @Override
    public final void run() {
        EpgDatabase db = service.epgDatabase;

        final boolean success = db.saveProgramData(channel, pdc, data);
        if (success) {
            listener.onChannelAdded(channel);
        } else {
            listener.onChannelChanged(channel);
        }

    }

    final Channel2 channel;
    final List data;
    final VodListener listener;
    final CutvService service;
    final int pdc;
}
