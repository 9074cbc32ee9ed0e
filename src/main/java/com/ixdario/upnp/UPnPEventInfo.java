package com.ixdario.upnp;

/**
 * An event the native stack raises for a device: AVTransport/RenderingControl changes of a renderer
 * (sub code 0 = AVT, 1 = RCS) or ContentDirectory updates of a server (sub code 0 = system update,
 * 1 = container update). Values by id: sub code 1, UDN 2, number of tracks 11, current track 12,
 * transport state 17 ("PLAYING", "PAUSED_PLAYBACK", "STOPPED", "NO_MEDIA_PRESENT"),
 * container update ids 21 ("id,updateId,id,updateId...").
 */
public class UPnPEventInfo {

    // Filled by the native stack.
    int mDeviceSubCode = -1;
    String mUdn = null;
    int mNumberOfTracks = 0;
    int mCurrentTrack = 0;
    String mTransportState = null;
    String mContainerUpdateIDs = null;
    UPnPAVObject mAVObject = null;
    UPnPTransformSetting[] mAllowedTransforms = null;
    UPnPTransformSetting[] mCurrentTransforms = null;

    public UPnPEventInfo() {
    }

    public int getIntegerValue(int id) {
        switch (id) {
            case 1:
                return this.mDeviceSubCode;
            case 11:
                return this.mNumberOfTracks;
            case 12:
                return this.mCurrentTrack;
            default:
                return -1;
        }
    }

    public String getStringValue(int id) {
        switch (id) {
            case 2:
                return this.mUdn;
            case 17:
                return this.mTransportState;
            case 21:
                return this.mContainerUpdateIDs;
            default:
                return null;
        }
    }

    /**
     * The object the renderer is playing now.
     */
    public UPnPAVObject getAVObject() {
        return this.mAVObject;
    }

    public UPnPTransformSetting[] getAllowedTransformObject() {
        return this.mAllowedTransforms;
    }

    public UPnPTransformSetting[] getCurrentTransformObject() {
        return this.mCurrentTransforms;
    }
}
