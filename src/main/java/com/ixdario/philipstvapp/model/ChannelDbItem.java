package com.ixdario.philipstvapp.model;

/**
 * The description of a channel list of the TV (all channels, satellite, a favourite list):
 * its id, version and kind, as read from the TV's channel database and stored in the app's.
 * <br>Callers name some values in several ways: the list id is {@code id}, {@code listId} and
 * {@code type}; the version is {@code version} and {@code listVersion}; the favourite flag is
 * {@code favorite} and {@code isFavorite}. The constructor sets each of them. Whether the list can be edited
 * is {@code modifiable}, what the TV's channel database calls it; the list's name shown to the user is {@code network}.
 */
public final class ChannelDbItem {

    public String id;
    public String listId;
    public String type;
    public String version;
    public String listVersion;
    public boolean favorite;
    public boolean isFavorite;
    public String parentId;
    /** A favourite list belongs to a parent (master) list. */
    public boolean hasParent;
    /** The id of the master list the list belongs to: its own id, or its parent's for a favourite list. */
    public String master;

    public String name;
    public String label;
    public String listType;
    public String medium;
    public String channelType;
    public String network;
    public String frequency;
    public String serviceType;
    public String logoUrl;
    public String scid;
    public String tsId;
    public String serviceId;
    public String country;
    public String installationCountry;
    public String operator;
    public String scidListVersion;
    public String etag;
    public boolean virtual;
    public boolean modifiable;
    public boolean presetsOnly;
    public boolean hidden;

    public ChannelDbItem(String id, String version, boolean favorite, String parentId) {
        this.id = id;
        this.listId = id;
        this.type = id;
        this.version = version;
        this.listVersion = version;
        this.favorite = favorite;
        this.isFavorite = favorite;
        this.parentId = parentId;
        this.hasParent = parentId != null;
        this.master = favorite ? parentId : id;
    }

    @Override
    public final String toString() {
        return "[ID:" + id + ",Version:" + version + ",Favorite:" + favorite + ",Parent:" + parentId + ",Name:" + network + "]";
    }
}
