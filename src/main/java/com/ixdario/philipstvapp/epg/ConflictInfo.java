/*
 * Bundles a refused recording request: what was asked for (title, channel, subtitle, programme,
 * start and end time, start and end offsets), the listener that made the request and the list of
 * recordings it ran into.
 */
package com.ixdario.philipstvapp.epg;

import java.util.List;

/**
 * A recording request the TV or the server refused because of other recordings,
 * posted with RECORDINGS_CONFLICTED for the conflict dialogs.
 */
public class ConflictInfo {
    public String title;
    public String channelId;
    public String subtitle;
    public ProgramInfo program;
    public RecordingListener listener;
    public long startTime;
    public long endTime;
    public int startOffset;
    public int endOffset;
    public List recordings;

    /**
     * Stores each argument as given into the field of the same name; the recordings list is kept
     * by reference, not copied.
     */
    public ConflictInfo(String title, String channelId, String subtitle, ProgramInfo program,
            RecordingListener listener, long startTime, long endTime, int startOffset, int endOffset,
            List recordings) {
        this.title = title;
        this.channelId = channelId;
        this.subtitle = subtitle;
        this.program = program;
        this.listener = listener;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.recordings = recordings;
    }
}
