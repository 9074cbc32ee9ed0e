/*
 * Holds one EPG broadcast: title, image, start and end as strings and as milliseconds, a numeric
 * clid, its Channel2 and series and supplier identifiers. Identity rests on clid alone. The fields
 * from titleType onward, and program, start as null rather than empty.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Channel2;

public final class Broadcast {
    public String title = "";
    String description = "";
    String genre = "";
    public String imageUrl = "";
    public String startTime = "";
    public String endTime = "";
    public long startMs;
    public long endMs;
    public int clid;
    public Channel2 program;
    public String seriesId = "";
    public String titleType;
    public String titleLang;
    public String channelId;
    public String supplierElementId;
    public String scid;

    /**
     * Two broadcasts are equal when their clid values match, even if their times or titles differ.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean flag = false;
        if (obj != null && (obj instanceof Broadcast)) {
            Broadcast broadcast = (Broadcast) obj;
            if (clid == broadcast.clid) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Every instance reports through Checks and returns the same constant, so broadcasts with
     * equal clid share a hash code.
     */
    @Override
    public final int hashCode() {
        com.ixdario.philipstvapp.utils.Checks.report("TVDevice hashCode should not be called");
        return 15394;
    }

    @Override
    public final String toString() {
        return "[CLID:" + clid + " ,StartTimeInMS:" + startMs + ",EndTimeInMS:" + endMs + " ,StartTime:" + startTime
                + ",EndTime:" + endTime;
    }
}
