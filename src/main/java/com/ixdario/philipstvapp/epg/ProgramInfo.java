package com.ixdario.philipstvapp.epg;

import java.util.List;

/**
 * One programme of the guide: filled from the IP-EPG program data (EpgJsonParser),
 * the program table (EpgDatabase) and the reminder table (RecordingDatabase).
 * Times are UTC seconds.
 */
public class ProgramInfo {
    public int programId;
    public int altId;
    public String scid;
    public String status;
    public long startTime;
    public long endTime;
    public String title;
    public String text;
    public String series;
    public String subtitle;
    public String seriesNumber;
    public int seriesCount;
    public String nature;
    public List<Person> persons;
    public String programGenre;
    public String movieGenre;
    public long movieReleasedIn;
    public String seasonNumber;
    public String episodeNumber;
    public String episodeName;
    public String rating;
    public String parentalGuidance;
    public String programImage;
    public String movieImage;
    public String channelName;
    public int channelNumber;

    // the same programme may come from the guide, the reminder list or the server
    @Override
    public boolean equals(Object other) {
        return other instanceof ProgramInfo && ((ProgramInfo) other).programId == programId;
    }

    @Override
    public int hashCode() {
        return programId;
    }

    @Override
    public String toString() {
        return "[ID:" + programId + " Title:" + title + " SCID:" + scid + " Start:" + startTime + " End:" + endTime + "]";
    }
}
