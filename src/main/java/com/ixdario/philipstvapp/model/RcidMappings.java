package com.ixdario.philipstvapp.model;

import java.util.Map;

/**
 * The RCID mappings file of the EPG server: the base URLs of the programme data, thumbnails, logos
 * and ETag files, the version of the full update and the mapping of each scid.
 */
public final class RcidMappings {
    public final String baseUrl;
    public final String baseThumbnailUrl;
    public final String logosBaseUrl;
    public final int fullUpdateVersion;
    public final String cdnEtagFileUrl;
    public final Map<String, ChannelMapping> rcids;

    public RcidMappings(String baseUrl, String baseThumbnailUrl, String logosBaseUrl, int fullUpdateVersion,
                        String cdnEtagFileUrl, Map<String, ChannelMapping> rcids) {
        this.baseUrl = baseUrl;
        this.baseThumbnailUrl = baseThumbnailUrl;
        this.logosBaseUrl = logosBaseUrl;
        this.fullUpdateVersion = fullUpdateVersion;
        this.cdnEtagFileUrl = cdnEtagFileUrl;
        this.rcids = rcids;
    }
}
