package com.ixdario.philipstvapp.tvdata;

/**
 * Request for the TV's current context (implemented by TvContextRequest).
 */
public interface ContextQuery {
}
