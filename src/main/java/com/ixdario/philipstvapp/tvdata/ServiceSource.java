package com.ixdario.philipstvapp.tvdata;

/**
 * Available type of service sources.
 */
public enum ServiceSource {
    /**
     * PHILIPSTV entries take precedence over all other sources in IpDetailsList.
     */
    PHILIPSTV,
    ANYMOTE,
    DLNA_DMS,
    serviceSource,
    DLNA_DMR
}
