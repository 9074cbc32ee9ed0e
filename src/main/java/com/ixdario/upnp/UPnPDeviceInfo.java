/*
 * Holds one UPnP device's description and capability values in package-private fields, which the
 * native stack or code in this package writes directly; public setters cover only some of them.
 * The int support flags are read back through boolean getters. The IP address, protocol info, TV
 * serial number, track-selection flag and both TV media server values have getters but no setters,
 * so code outside this package can only read them.
 */
package com.ixdario.upnp;

/**
 * A UPnP device (media server or renderer) as the native stack reports it on arrival and leave.
 * The support flags are the device's 0/1 capability values.
 */
public class UPnPDeviceInfo {

    /**
     * Which objects a Philips TV's media server refers to for its channels.
     */
    public enum TVDMSFeatureReferredObjects {
        /**
         * None is the value a new instance starts with, and it stays None unless native or
         * same-package code assigns the field, since there is no setter.
         */
        None, Reference_TIF, Reference_TIF_MixedFavourites
    }

    // Filled by the native stack (or the setters below).
    String mUdn = null;
    String mFriendlyName = null;
    String mIpaddress = null;
    String mModelName = null;
    String mModelNumber = null;
    String mModelDescription = null;
    String mProtocolInfo = null;
    String mTVSerialNumber = null;
    /**
     * The flags are stored as raw ints, so the setters accept any number; the default of 0 reads
     * back as unsupported.
     */
    int mPlaybackPositionSupport = 0;
    int mSearchSupport = 0;
    int mSubtitleSupport = 0;
    int mSelectTrackForPlaylistSupport = 0;
    TVDMSFeatureReferredObjects mTVDMSReferredObjects = TVDMSFeatureReferredObjects.None;
    boolean mTVDMSMultipleFavList = false;

    public UPnPDeviceInfo() {
    }

    public String getUdn() {
        return this.mUdn;
    }

    public void setUdn(String udn) {
        this.mUdn = udn;
    }

    public String getFriendlyName() {
        return this.mFriendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.mFriendlyName = friendlyName;
    }

    public String getIpaddress() {
        return this.mIpaddress;
    }

    public String getModelName() {
        return this.mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public String getModelNumber() {
        return this.mModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.mModelNumber = modelNumber;
    }

    public void setModelDescription(String modelDescription) {
        this.mModelDescription = modelDescription;
    }

    public String getProtocolInfo() {
        return this.mProtocolInfo;
    }

    public String getTVSerialNumber() {
        return this.mTVSerialNumber;
    }

    /**
     * Only the exact value 1 gives true. For example, setPlaybackPositionSupport(2) or (-1) both
     * read back as false here, as does the default 0. The other support getters use the same test.
     */
    public boolean getPlaybackPositionSupport() {
        return this.mPlaybackPositionSupport == 1;
    }

    public void setPlaybackPositionSupport(int support) {
        this.mPlaybackPositionSupport = support;
    }

    public boolean getSearchSupport() {
        return this.mSearchSupport == 1;
    }

    public void setSearchSupport(int support) {
        this.mSearchSupport = support;
    }

    public boolean getSubtitleSupport() {
        return this.mSubtitleSupport == 1;
    }

    public void setSubtitleSupport(int support) {
        this.mSubtitleSupport = support;
    }

    public boolean getSelectTrackForPlaylistSupport() {
        return this.mSelectTrackForPlaylistSupport == 1;
    }

    /**
     * There is no matching setter, so this returns None unless the field was assigned inside this
     * package or natively.
     */
    public TVDMSFeatureReferredObjects getValueOfTVDMSReferredObjects() {
        return this.mTVDMSReferredObjects;
    }

    public boolean getValueOfTVDMSMultipleFavList() {
        return this.mTVDMSMultipleFavList;
    }
}
