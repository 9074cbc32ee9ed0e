package com.ixdario.philipstvapp.model;

/**
 * TvFeatures.addInfoType appends these, keeping duplicates as added.
 */
public enum InfoType {
	CONTEXT_BASE,				// Context based information is available
	INITIAL_STRING_AVAILABLE,	// Initial string is available
	EDITOR_INFO_AVAILABLE		// Editor information is available
}
