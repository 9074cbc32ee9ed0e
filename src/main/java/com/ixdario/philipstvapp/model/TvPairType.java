package com.ixdario.philipstvapp.model;

/**
 * The different type of pairing available.
 */
public enum TvPairType {
	
	/**
	 * The TvFeatures default, which makes TvDevice.copyTvData create a digest authenticator.
	 */
	AUTOMATIC, 			// Automatic pairing
	DIGEST_AUTH			// Digest Authentication Pairing
}
