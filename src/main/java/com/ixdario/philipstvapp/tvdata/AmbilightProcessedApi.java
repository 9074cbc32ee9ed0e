package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the colours the TV's Ambilight shows (implemented by AmbilightProcessedRequest).
 */
public interface AmbilightProcessedApi {
}
