package com.ixdario.philipstvapp.infra;

/**
 * Counts reported to {@link Analytics} (devices found, channels, recordings, apps).
 */
public enum MetricCategory {
    TV_COUNT, SERVER_COUNT, RENDERER_COUNT, CHANNEL_COUNT, RECORDING_COUNT, APP_COUNT
}
