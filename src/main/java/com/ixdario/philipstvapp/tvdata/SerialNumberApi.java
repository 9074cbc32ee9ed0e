package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the TV's encrypted serial number (implemented by SerialNumberRequest).
 */
public interface SerialNumberApi {
}
