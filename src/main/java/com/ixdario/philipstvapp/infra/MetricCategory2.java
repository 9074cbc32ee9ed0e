package com.ixdario.philipstvapp.infra;

/**
 * What a {@link MetricCategory} count was taken of (apps, recordings, channels); {@code key} names it.
 */
public enum MetricCategory2 {
    APPS("Apps"),
    RECORDINGS_SCHEDULED("RecordingsScheduled"),
    RECORDINGS_SAVED("RecordingsSaved"),
    CHANNEL_TV("ChannelTv");

    public final String key;

    MetricCategory2(String key) {
        this.key = key;
    }
}
