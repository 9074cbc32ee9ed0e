package com.ixdario.philipstvapp.model;

/**
 * TvFeatures.intentMode starts as NONE until something assigns INTENT.
 */
public enum IntentMode {
	NONE, 		// Launch Mode is None
	INTENT		// Launch mode is through Intent
}
