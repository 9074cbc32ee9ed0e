package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the TV's clock (implemented by TimestampRequest2).
 */
public interface TimestampSource {
}
