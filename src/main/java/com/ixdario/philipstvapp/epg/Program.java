/*
 * Holds one catalog program with its id, title, description, start time, thumbnail, genre,
 * broadcaster and series ids, and favorite and series flags. Equality looks at id alone.
 */
package com.ixdario.philipstvapp.epg;

public final class Program {
    public String id = "";
    public String title = "";
    public String description = "";
    public String startTime = "";
    public String thumbnailUrl = "";
    public String genre = "";
    public String broadcasterId = "";
    public String seriesId = "";
    public boolean favorite = false;
    public boolean series = false;
    public String channelName;
    public int number;

    /**
     * Uses this.id.equals, so id must not be null on the receiving side. It starts as an empty
     * string, and two programs whose ids are both empty count as equal.
     */
    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof Program) {
            final Program that = (Program) other;
            if (this.id.equals(that.id)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Every instance reports through Checks and returns one constant, so programs with equal ids
     * share a hash code.
     */
    @Override
    public final int hashCode() {
        com.ixdario.philipstvapp.utils.Checks.report("TVDevice hashCode should not be called");
        return 15399;
    }

    @Override
    public final String toString() {
        return "[ID:" + id + " Title:" + title + ",Broadcaster Id:" + broadcasterId + " Name:" + channelName
                + " ,IsFav:" + favorite + ",IsSeries:" + series + ",SeriesId:" + seriesId + "]";
    }
}
