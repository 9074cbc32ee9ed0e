package com.ixdario.philipstvapp.infra;

/**
 * Timings reported to {@link Analytics}.
 */
public enum AnalyticsMetric {
    TAD_PLAYBACK
}
