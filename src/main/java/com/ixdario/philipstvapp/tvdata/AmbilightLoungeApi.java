package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the TV's lounge light settings (implemented by AmbilightLoungeRequest).
 */
public interface AmbilightLoungeApi {
}
