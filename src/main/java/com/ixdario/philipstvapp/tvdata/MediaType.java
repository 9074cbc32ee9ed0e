/*
 * Media kinds, each paired with the fixed MIME type string held in mimeType.
 */
package com.ixdario.philipstvapp.tvdata;

public enum MediaType {
    VOD("application/vnd.droidtv.vod"),
    CUTV("application/vnd.droidtv.tod");
    
    public final String mimeType;

    MediaType(String type) {
        this.mimeType = type;
    }
}
