package com.ixdario.philipstvapp.model;

import com.ixdario.philipstvapp.epg.ProgramInfo;

/**
 * A recording of the TV's PVR: scheduled, running or done, as the TV's recordings API, the IP-EPG
 * server, the TV's media server (take-away TV) and the app's recording database describe it.
 * <br>Times are in seconds since the epoch unless the name says otherwise.
 */
public final class Recording implements ContentItem {

    // identity
    public String idPrefix;
    public String recordingId;
    public String groupId;
    public int programId;
    public String eventId;
    public String eventIdText;
    public int eventKey;
    public ProgramInfo program;

    // names and texts
    public String name;
    public String title;
    public String programTitle;
    public String recordName;
    public String alternateName;
    public String altTitle;
    public String subtitle;
    public String episodeTitle;
    public String description;
    public String eventInfo;
    public String eventExtendedInfo;
    public String eventGenre;
    public int episodeNumber;
    public int episodeNo;
    public int episodeCount;
    public int seriesNumber;

    // channel
    public String channelId;
    public String channelName;
    public int channelNumber;
    public String clid;

    // times
    public long startTime;
    public long endTime;
    public long duration;
    public long programStartTime;
    public long programEndTime;
    public long progStartTime;
    public long progEndTime;
    public long actualStartTime;
    public long actualEndTime;
    public long paddedStart;
    public long paddedEnd;
    public int marginStart;
    public int marginEnd;

    // state
    public String type;
    public String recordingType;
    public int status;
    public int conflicts;
    public String errorReason;
    public String resolveAction;
    public RecordingAction action = RecordingAction.NONE;

    // take-away TV
    public String playableUrl;
    public boolean urlRequestPending;
    public boolean busy;

    /** The title of the recorded programme. */
    @Override
    public final String getTitle() {
        return title;
    }

    /** The name of the recording, or the title of its programme when it has none. */
    @Override
    public final String getName() {
        return name != null ? name : getTitle();
    }

    /** The name to show: the title (the TV's RecName). */
    public final String getDisplayName() {
        return getTitle();
    }

    /** The description of the recorded programme, or the TV's event information. */
    public final String getDescription() {
        return description != null ? description : eventInfo;
    }

    /** The recording's id, which its item on the TV's media server carries ("R_" + id). */
    @Override
    public final String getStreamId() {
        return recordingId;
    }

    @Override
    public final String getPlayUrl() {
        return playableUrl;
    }

    /** A recording lies on the media server of the TV it was recorded on. */
    @Override
    public final String getUdn() {
        return null;
    }

    /** A recording can be played on the phone once its stream path is known. */
    @Override
    public final boolean isTadable() {
        return playableUrl != null;
    }

    @Override
    public final String toString() {
        return "[RecordingID:" + recordingId + ",Title:" + getTitle() + ",Channel:" + channelName
                + ",Start:" + startTime + ",End:" + endTime + ",Status:" + status + "]";
    }
}
