package com.ixdario.philipstvapp.model;

/**
 * TvFeatures.hasLightFeature is false until addLightFeature adds the value.
 */
public enum LightType {
	LOUNGE_LIGHT,	// Light is Lounge Light
	HUE,			// Light is HUE
	AMBILIGHT		// The light is Ambilight
}
