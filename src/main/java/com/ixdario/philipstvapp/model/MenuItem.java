package com.ixdario.philipstvapp.model;

/**
 * TvFeatures.menuItemCount counts these in added order, duplicates included.
 */
public enum MenuItem {
	TV_APPS,		// Supports Applications menu
	TV_GAMES,		// Supports Games Menu
	TV_SETTINGS,	// Supports Settings menu
	SMART_INFO		// Supports smart info menu
}
