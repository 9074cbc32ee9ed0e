package com.ixdario.philipstvapp.tvdata;

/**
 * INIT before any download; the error and complete states are the two outcomes.
 */
public enum DownloadState {
    /**
     * Idle state.
     */
    INIT,
    /**
     * Download in progress.
     */
    DOWNLOADING,
    /**
     * Download finished with errors.
     */
    DOWNLOAD_ERROR,
    /**
     * Download successfully completed.
     */
    DOWNLOAD_COMPLETE
}
