package com.ixdario.philipstvapp.model;

/**
 * TvFeatures.usageMode defaults to CONSUMER until set to HOTEL_TV.
 */
public enum UsageMode {
	CONSUMER,	// TV Usage Mode is Consumer
	HOTEL_TV	// TV Usage Mode is Hotel TV
}
