package com.ixdario.philipstvapp.tvdata;

/**
 * Voice usage dates logged for a TV, keyed by its serial number (JSID).
 */
public final class UsageEventInfo {
    public final String jsid;
    public final String firstUseDate;
    public final String billedUseDate;

    public UsageEventInfo(String jsid, String firstUseDate, String billedUseDate) {
        this.jsid = jsid;
        this.firstUseDate = firstUseDate;
        this.billedUseDate = billedUseDate;
    }
}
