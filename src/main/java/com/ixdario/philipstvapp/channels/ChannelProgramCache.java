package com.ixdario.philipstvapp.channels;

import com.ixdario.philipstvapp.epg.MapCallback;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.ExportEpgTask;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that caches program information for channels. Only the current programs for the channels
 * are cached.
 */

public class ChannelProgramCache implements MapCallback {

    private static final String TAG = ChannelProgramCache.class.getSimpleName();

    /**
     * Keyed by channel scid. Each response replaces it wholesale, and it holds only current
     * programs.
     */
    private final Map programsByChannel = new HashMap();

    private final CutvService service;

    private long lastUpdateTime = 0;

    /**
     * Set when a fetch is posted and cleared only by onResponse, so at most one fetch is
     * outstanding at a time.
     */
    private boolean fetchPending = false;


    /**
     * Instantiates a new channel program cache.
     * @param service the service from which to get the actual program info
     */
    public ChannelProgramCache(final CutvService service) {
        this.service = service;
    }

    /**
     * Callers hold this object's lock, so checking and setting fetchPending cannot interleave.
     * After a response, refetches are spaced at least 10000 ms (10 s) apart.
     */
    private synchronized void fetchProgramsIfNeeded() {
        // refetch only if "pending request" flag is not set and 10 seconds have passed
        if (!this.fetchPending
            && System.currentTimeMillis() >= this.lastUpdateTime + 10000) {

            this.fetchPending = true;
            this.service.epgDatabase.post(new ExportEpgTask(this.service, this));
        }
    }

    /**
     * Gets the cached program for a channel, possibly triggering an update of the cache.
     * @param channel the channel to get the program info for
     * @return the program info that should be available now for this channel, or null if none found
     */
    public final synchronized ProgramInfo getProgram(final Channel2 channel) {
        ProgramInfo result = null;

        // If cache is too old, attempt to refresh and return nothing.
        if (System.currentTimeMillis() >= this.lastUpdateTime + 300000) {
            fetchProgramsIfNeeded();

        } else if (channel.getScid() != null) {
            // Cache is up to date so attempt to fetch specific channel program.
            result = (ProgramInfo) this.programsByChannel.get(channel.getScid()); // the current programmes by scid
            // A missing entry in a fresh cache also requests a refetch, which the 10 s spacing
            // throttles.
            if (result == null) {
                fetchProgramsIfNeeded();
            }
        }
        return result;
    }

    /**
     * Clears the cache.
     */
    public final synchronized void clearCache() {
        this.programsByChannel.clear();
        // With the time reset, the next getProgram treats the cache as stale. A fetch already
        // pending is not cancelled.
        this.lastUpdateTime = 0;
    }

    @Override
    public final synchronized void onResponse(final Map response) {
        this.fetchPending = false;
        // The time is set even for an empty response, so missing channels wait at least 10 s
        // before another fetch.
        this.lastUpdateTime = System.currentTimeMillis();

        this.programsByChannel.clear();
        this.programsByChannel.putAll(response);

        // Notify listeners that new programs are available.
        EventBus.post(EventType.CURRENT_PROGRAMS_UPDATED);
    }
}
