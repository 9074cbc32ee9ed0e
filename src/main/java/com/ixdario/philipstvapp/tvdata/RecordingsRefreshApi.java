package com.ixdario.philipstvapp.tvdata;

/**
 * Request that makes the TV refresh its recordings (implemented by RecordingsRefreshRequest).
 */
public interface RecordingsRefreshApi {
}
