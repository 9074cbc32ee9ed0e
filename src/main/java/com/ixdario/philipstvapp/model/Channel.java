/*
 * Holds one TV channel: what the TV reports for it (ccid, preset, name, logo and stream data,
 * flags) plus the app's own state for programme download, logo and stream URL, and implements
 * Channel2 mostly through plain accessors. Two channels, or a channel and a ChannelItem, are equal
 * when their ccids match. Parcelling is done by static methods shared with ChannelItem: each
 * record starts with a tag saying whether a full channel or a list entry follows, and
 * readFromParcel must read the fields in exactly the order writeToParcel writes them.
 */
package com.ixdario.philipstvapp.model;

import android.os.Parcel;

/**
 * A channel of a channel list of the TV, with the state the app keeps for it
 * (programme data download, take-away stream, logo).
 */
public final class Channel implements Channel2 {

    private static final int PARCEL_CHANNEL = 0;
    private static final int PARCEL_LIST_ENTRY = 1;

    /**
     * Identifies the channel for equals, isValid, getId and getCcid.
     */
    public String ccid;
    public String preset;
    public String name;
    public String logoVersion;
    public String serviceType;
    public String streamType;
    public String scid;
    public String logoId;
    public boolean epg;
    public boolean recommended;
    public String fingerPrint;
    public String playableUrl;
    /**
     * -1 until setIndex is called.
     */
    public int index = -1;
    public int number;
    public boolean locked;
    public boolean hd;
    public String frequency;
    public String network;
    public boolean read;
    public boolean enabled = true;
    public String displayName;
    public String label;
    public boolean bookmarked;
    public boolean pending;
    public boolean visible = true;

    // RCID mapping of the channel on the EPG server
    public String rcid;
    public int serverUpdateCount;
    /**
     * Starts at -1 while serverUpdateCount starts at 0, so the two differ until a value is stored
     * here.
     */
    public int downloadedUpdateCount = -1;

    /**
     * These state fields are package-private and have no accessors in this class; they are still
     * written to and read from the parcel.
     */
    boolean downloading;
    boolean downloadCancelled;
    boolean programsLoading;
    boolean updating;
    boolean offScreen;
    boolean logoPending = true;
    boolean urlFetchPending;
    boolean scrambled;

    public Channel(String ccid, String preset, String name) {
        this.ccid = ccid;
        this.preset = preset;
        this.name = name;
        // the number the TV shows for the channel is its preset ("x.y": x)
        try {
            this.number = Integer.parseInt(preset.split("\\.")[0]);
        } catch (RuntimeException e) {
            this.number = 0;
        }
    }

    public Channel(String ccid, String preset, String name, String logoVersion, String serviceType, String streamType) {
        this(ccid, preset, name);
        this.logoVersion = logoVersion;
        this.serviceType = serviceType;
        this.streamType = streamType;
    }

    @Override
    public final String getId() {
        // The id is the ccid, so getId and getCcid always agree.
        return ccid;
    }

    @Override
    public final String getCcid() {
        return ccid;
    }

    @Override
    public final void setCcid(String ccid) {
        this.ccid = ccid;
    }

    @Override
    public final void setIndex(int index) {
        this.index = index;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    @Override
    public final String getScid() {
        return scid;
    }

    @Override
    public final void setFingerprint(String fingerprint) {
        this.fingerPrint = fingerprint;
    }

    @Override
    public final String getFingerprint() {
        return fingerPrint;
    }

    @Override
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public final boolean isLocked() {
        return locked;
    }

    @Override
    public final String getChannelName() {
        return name;
    }

    @Override
    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final void setHd(boolean hd) {
        this.hd = hd;
    }

    @Override
    public final boolean isHd() {
        return hd;
    }

    @Override
    public final String getLogoId() {
        return logoId;
    }

    @Override
    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public final boolean isPending() {
        return pending;
    }

    @Override
    public final int getNumber() {
        return number;
    }

    @Override
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final String getPresetId() {
        return preset;
    }

    @Override
    public final String getFrequency() {
        return frequency;
    }

    @Override
    public final String getNetwork() {
        return network;
    }

    @Override
    public final void markRead() {
        read = true;
    }

    @Override
    public final boolean isRecommended() {
        return recommended;
    }

    @Override
    public final boolean isEpg() {
        return epg;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getSortKey() {
        // the lists are sorted by preset ("x.y" or a number), the value every channel is made with
        return preset;
    }

    @Override
    public final String getDisplayName() {
        return displayName;
    }

    /** A channel is valid while it has a ccid on the TV. */
    @Override
    public final boolean isValid() {
        return ccid != null;
    }

    @Override
    public final boolean equals(Object object) {
        // Matches any Channel2, so a Channel equals a ChannelItem with the same ccid; with a null
        // ccid it equals nothing.
        return object instanceof Channel2 && null != ccid && ccid.equals(((Channel2) object).getCcid());
    }

    @Override
    public final int hashCode() {
        // as ChannelItem: a channel equals the list entries that stand for it
        return 15394;
    }

    @Override
    public final String toString() {
        return "[CCID:" + ccid + ",Preset:" + preset + ",Name:" + name + ",SCID:" + scid + ",RCID:" + rcid + "]";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Goes through the static writer so channels and list entries share one format.
        writeToParcel(this, dest, flags);
    }

    /** Writes a channel, or a list entry with the channel it stands for. */
    static void writeToParcel(Channel2 channel2, Parcel dest, int flags) {
        // A list entry writes its own fields, then 1 followed by its channel, or 0 when it has
        // none.
        if (channel2 instanceof ChannelItem) {
            ChannelItem item = (ChannelItem) channel2;
            dest.writeInt(PARCEL_LIST_ENTRY);
            dest.writeString(item.ccid);
            dest.writeString(item.getPresetId());
            dest.writeString(item.getLabel());
            dest.writeString(item.getFingerprint());
            dest.writeInt(item.isPending() ? 1 : 0);
            dest.writeInt(item.isVisible() ? 1 : 0);
            dest.writeInt(item.channel != null ? 1 : 0);
            if (item.channel != null) {
                // The nested channel writes its own PARCEL_CHANNEL tag, which the recursive
                // readFromParcel call consumes.
                item.channel.writeToParcel(dest, flags);
            }
            return;
        }
        // Any other Channel2 must be a Channel, as it is cast to one here.
        Channel c = (Channel) channel2;
        dest.writeInt(PARCEL_CHANNEL);
        dest.writeString(c.ccid);
        dest.writeString(c.preset);
        dest.writeString(c.name);
        dest.writeString(c.logoVersion);
        dest.writeString(c.serviceType);
        dest.writeString(c.streamType);
        dest.writeString(c.scid);
        dest.writeString(c.logoId);
        dest.writeString(c.fingerPrint);
        dest.writeString(c.playableUrl);
        dest.writeString(c.frequency);
        dest.writeString(c.network);
        dest.writeString(c.displayName);
        dest.writeString(c.label);
        dest.writeString(c.rcid);
        dest.writeInt(c.index);
        dest.writeInt(c.number);
        dest.writeInt(c.serverUpdateCount);
        dest.writeInt(c.downloadedUpdateCount);
        // The 17 flags go as one boolean array in this order; readFromParcel indexes them 0 to 16
        // in the same order.
        dest.writeBooleanArray(new boolean[] {c.epg, c.recommended, c.locked, c.hd, c.read, c.enabled,
                c.bookmarked, c.pending, c.visible, c.downloading, c.downloadCancelled, c.programsLoading,
                c.updating, c.offScreen, c.logoPending, c.urlFetchPending, c.scrambled});
    }

    static Channel2 readFromParcel(Parcel in) {
        // Any tag other than PARCEL_LIST_ENTRY is read as a full channel.
        if (in.readInt() == PARCEL_LIST_ENTRY) {
            String ccid = in.readString();
            // Built from the ccid and preset, read in the order they were written.
            ChannelItem item = new ChannelItem(ccid, in.readString());
            item.setLabel(in.readString());
            item.setFingerprint(in.readString());
            // Pending and visible travel as ints, 1 or 0.
            item.setPending(in.readInt() != 0);
            item.setVisible(in.readInt() != 0);
            if (in.readInt() != 0) {
                // Reads the nested channel, tag included, when the presence marker is non-zero.
                item.channel = (Channel) readFromParcel(in);
            }
            return item;
        }
        // The constructor takes the first six strings in their written order and derives number
        // from the preset, but the parcelled number read below replaces it.
        Channel c = new Channel(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
        c.scid = in.readString();
        c.logoId = in.readString();
        c.fingerPrint = in.readString();
        c.playableUrl = in.readString();
        c.frequency = in.readString();
        c.network = in.readString();
        c.displayName = in.readString();
        c.label = in.readString();
        c.rcid = in.readString();
        c.index = in.readInt();
        c.number = in.readInt();
        c.serverUpdateCount = in.readInt();
        c.downloadedUpdateCount = in.readInt();
        // Sized to the 17 flags written; readBooleanArray fills it in place.
        boolean[] flags = new boolean[17];
        in.readBooleanArray(flags);
        c.epg = flags[0];
        c.recommended = flags[1];
        c.locked = flags[2];
        c.hd = flags[3];
        c.read = flags[4];
        c.enabled = flags[5];
        c.bookmarked = flags[6];
        c.pending = flags[7];
        c.visible = flags[8];
        c.downloading = flags[9];
        c.downloadCancelled = flags[10];
        c.programsLoading = flags[11];
        c.updating = flags[12];
        c.offScreen = flags[13];
        c.logoPending = flags[14];
        c.urlFetchPending = flags[15];
        c.scrambled = flags[16];
        return c;
    }
}
