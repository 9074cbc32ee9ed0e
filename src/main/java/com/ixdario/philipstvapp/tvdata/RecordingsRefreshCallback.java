package com.ixdario.philipstvapp.tvdata;

/**
 * Receiver of a recordings refresh on the TV (implemented by epg.RecordingScheduler).
 */
public interface RecordingsRefreshCallback {
}
