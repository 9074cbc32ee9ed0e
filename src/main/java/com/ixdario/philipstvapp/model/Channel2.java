package com.ixdario.philipstvapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV channel as the app handles it: either a {@link Channel} of a channel list
 * or a {@link ChannelItem}, the entry of a favourite list that stands for a channel.
 * <br>The state of a channel (EPG download, take-away URL, logo) is kept by the {@link Channel};
 * a list entry forwards to the channel it stands for, and has none while it is not linked.
 * <br>A Channel2 is written to a parcel whole and read back by {@link #CREATOR}.
 */
public interface Channel2 extends MediaItem, Parcelable {

    String getId();

    String getCcid();

    void setIndex(int index);

    void setCcid(String ccid);

    void setBookmarked(boolean bookmarked);

    String getScid();

    void setFingerprint(String fingerprint);

    void setLocked(boolean locked);

    String getChannelName();

    void setLabel(String label);

    void setHd(boolean hd);

    String getLogoId();

    void setPending(boolean pending);

    int getNumber();

    void setVisible(boolean visible);

    int getIndex();

    String getPresetId();

    String getFingerprint();

    String getFrequency();

    String getNetwork();

    String getLabel();

    void markRead();

    boolean isRecommended();

    boolean isEpg();

    boolean isEnabled();

    boolean isLocked();

    boolean isHd();

    boolean isPending();

    boolean isVisible();

    String getSortKey();

    String getDisplayName();

    boolean isValid();

    /** Reads back a channel or a list entry written by {@link #writeToParcel}. */
    Parcelable.Creator<Channel2> CREATOR = new Parcelable.Creator<Channel2>() {
        @Override
        public Channel2 createFromParcel(Parcel in) {
            return Channel.readFromParcel(in);
        }

        @Override
        public Channel2[] newArray(int size) {
            return new Channel2[size];
        }
    };

    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {
        Channel.writeToParcel(this, dest, flags);
    }

    /** The channel holding the state: the channel itself, or the one a list entry stands for. */
    private Channel base() {
        if (this instanceof Channel) {
            return (Channel) this;
        }
        return this instanceof ChannelItem ? ((ChannelItem) this).channel : null;
    }

    // Names the callers use for the same values.

    @Override
    default String getName() {
        return getChannelName();
    }

    @Override
    default String getTitle() {
        return getChannelName();
    }

    default String getPreset() {
        return getPresetId();
    }

    default String getPresetNumber() {
        return getPresetId();
    }

    default String getChannelId() {
        return getId();
    }

    default void setId(String id) {
        setCcid(id);
    }

    default String getFingerPrint() {
        return getFingerprint();
    }

    default void setFingerPrint(String fingerprint) {
        setFingerprint(fingerprint);
    }

    /**
     * The key of the channel in the take-away lists: "F_" + ccid for a favourite list entry,
     * "A_" + ccid for a channel of a full list.
     */
    default String getKey() {
        return (this instanceof ChannelItem ? "F_" : "A_") + getCcid();
    }

    default String getUid() {
        return getKey();
    }

    default String getUniqueId() {
        return getKey();
    }

    default String getChannelKey() {
        return getKey();
    }

    @Override
    default String getStreamId() {
        return getKey();
    }

    default String getServiceType() {
        Channel channel = base();
        return channel != null ? channel.serviceType : null;
    }

    /** The service type ("audio" for a radio channel). */
    default String getMediaType() {
        return getServiceType();
    }

    /** The stream type of the channel ("analog", ...). */
    default String getChannelType() {
        Channel channel = base();
        return channel != null ? channel.streamType : null;
    }

    // IP-EPG programme data of the channel.

    /** The id of the channel on the EPG server (from the RCID mapping of its scid). */
    default String getRcid() {
        Channel channel = base();
        return channel != null ? channel.rcid : null;
    }

    /** How many programme data files the server has for the channel. */
    default int getIncrementalVersion() {
        Channel channel = base();
        return channel != null ? channel.serverUpdateCount : 0;
    }

    default int getRevision() {
        return getIncrementalVersion();
    }

    default int getTotal() {
        return getIncrementalVersion();
    }

    /** How many of the programme data files are downloaded and stored. */
    default int getParsedCount() {
        Channel channel = base();
        return channel != null ? channel.downloadedUpdateCount : -1;
    }

    default int getDbRevision() {
        return getParsedCount();
    }

    default void setDownloadCount(int count) {
        Channel channel = base();
        if (channel != null) {
            channel.downloadedUpdateCount = count;
        }
    }

    /** Whether the programme data of the channel is kept up to date (an EPG channel). */
    default boolean needsUpdate() {
        return isEpg();
    }

    /** Marks the programme data download of the channel as running; a new download clears a cancel. */
    default void setDownloading(boolean downloading) {
        Channel channel = base();
        if (channel != null) {
            channel.downloading = downloading;
            if (downloading) {
                channel.downloadCancelled = false;
            }
        }
    }

    default void setLoading(boolean loading) {
        setDownloading(loading);
    }

    default boolean isDownloading() {
        Channel channel = base();
        return channel != null && channel.downloading;
    }

    default boolean isFetching() {
        return isDownloading();
    }

    /** Whether a download or a load of the programmes from the database is running. */
    default boolean isBusy() {
        Channel channel = base();
        return channel != null && (channel.downloading || channel.programsLoading);
    }

    /** Stops asking for more programme data for the channel. */
    default void cancelRequests(boolean cancel) {
        Channel channel = base();
        if (channel != null) {
            channel.downloadCancelled = cancel;
        }
    }

    default boolean isDownloadCancelled() {
        Channel channel = base();
        return channel != null && channel.downloadCancelled;
    }

    /** Marks the programmes of the channel as being loaded from the database. */
    default void setProgramsLoading(boolean loading) {
        Channel channel = base();
        if (channel != null) {
            channel.programsLoading = loading;
        }
    }

    default void setNeedsRefresh(boolean refresh) {
        setProgramsLoading(refresh);
    }

    /** Marks the programme overview of the channel as being updated. */
    default void setUpdating(boolean updating) {
        Channel channel = base();
        if (channel != null) {
            channel.updating = updating;
        }
    }

    default void setChanged(boolean changed) {
        setUpdating(changed);
    }

    /** Whether programmes of the channel are waiting to be loaded. */
    default boolean isQueued() {
        Channel channel = base();
        return channel != null && (channel.programsLoading || channel.updating);
    }

    /** The programme data still to fetch for a queued channel: its rcid, or null when there is none. */
    default String getPendingFetch() {
        return getRcid();
    }

    default void setOffScreen(boolean offScreen) {
        Channel channel = base();
        if (channel != null) {
            channel.offScreen = offScreen;
        }
    }

    // Logo.

    /** Records how the last logo download failed: true when it may be tried again. */
    default void setLogoError(boolean retry) {
        Channel channel = base();
        if (channel != null) {
            channel.logoPending = retry;
        }
    }

    /** Whether the logo of the channel is still to be downloaded. */
    default boolean needsDownload() {
        Channel channel = base();
        return channel != null && channel.logoPending;
    }

    // Take-away TV.

    default void setPlayableUrl(String url) {
        Channel channel = base();
        if (channel != null) {
            channel.playableUrl = url;
        }
    }

    default String getPlayableUrl() {
        Channel channel = base();
        return channel != null ? channel.playableUrl : null;
    }

    default void setUrl(String url) {
        setPlayableUrl(url);
    }

    default String getUrl() {
        return getPlayableUrl();
    }

    @Override
    default String getPlayUrl() {
        return getPlayableUrl();
    }

    default void setUrlFetchPending(boolean pending) {
        Channel channel = base();
        if (channel != null) {
            channel.urlFetchPending = pending;
        }
    }

    default boolean isUrlFetchPending() {
        Channel channel = base();
        return channel != null && channel.urlFetchPending;
    }

    /** Marks the stream of the channel as scrambled: it cannot be played on the phone. */
    default void setScrambled() {
        Channel channel = base();
        if (channel != null) {
            channel.scrambled = true;
        }
    }

    default void markScrambled() {
        setScrambled();
    }

    default boolean isPushDisabled() {
        Channel channel = base();
        return channel != null && channel.scrambled;
    }

    /** A channel can be played on the phone once its stream path is known and it is not scrambled. */
    @Override
    default boolean isTadable() {
        return getPlayableUrl() != null && !isPushDisabled();
    }

    /** A channel's stream comes from the TV it belongs to, not from a media server item. */
    @Override
    default String getUdn() {
        return null;
    }
}
