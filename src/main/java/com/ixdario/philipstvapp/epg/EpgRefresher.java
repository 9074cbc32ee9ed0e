package com.ixdario.philipstvapp.epg;

/**
 * Fetches the guide data again, e.g. when the TV switches to an online EPG source.
 */
public interface EpgRefresher {
    /**
     * Takes no arguments; the implementer knows which guide to fetch.
     */
    void refresh();
}
