package com.ixdario.philipstvapp.model;

/**
 * Checked through TvFeatures.hasContextStatus, which sees only what addContextStatus added.
 */
public enum ContextStatus {
    NOT_AVAILABLE,	    // Context information is Not available
    CONTEXT_BASED 		// Supports Context based metadata tagging
}
