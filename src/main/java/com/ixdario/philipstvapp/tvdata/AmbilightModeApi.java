package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the TV's Ambilight mode (implemented by AmbilightModeRequest).
 */
public interface AmbilightModeApi {
}
