/*
 * Priority levels, one of which is stored on each DownloadRunnable.
 */
package com.ixdario.philipstvapp.services;

public enum Priority {
    LOW,
    HIGH,
    PREFETCH
}
