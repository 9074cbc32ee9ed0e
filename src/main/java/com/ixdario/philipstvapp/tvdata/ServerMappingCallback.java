package com.ixdario.philipstvapp.tvdata;

/**
 * Receiver of the server channel mappings (implemented by EpgManager).
 */
public interface ServerMappingCallback {
}
