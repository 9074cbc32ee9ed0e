/*
 * Holds one recording entry: title, program id, channel name and number, series id, start and end
 * as longs, and recording and reminder flags. toString prints only title, id and recording flag.
 */
package com.ixdario.philipstvapp.epg;

public final class Recording {
    public String title;
    public int programId;
    public boolean isRecording = false;
    public boolean hasReminder = false;
    public String channelName;
    public int number;
    public String seriesId;
    public long startTime;
    public long endTime;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[ Title:").append(title);
        builder.append(",ProgramID:").append(programId);
        builder.append(",isRecording:").append(isRecording);
        builder.append("]");
        return builder.toString();
    }
}
