package com.ixdario.philipstvapp.model;

/**
 * TvFeatures.featureCount counts only view modes added with addViewMode.
 */
public enum ViewMode {
	LIST, 		// TV supports list view mode
	SCHEDULE,	// TV supports schedule view mode
	MANAGE		// TV supports manage view mode
}
