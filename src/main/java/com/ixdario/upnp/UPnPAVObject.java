/*
 * Holds one content directory object as flat storage: a fixed string array indexed by property id,
 * a few integers, and optional lists of resources, resource extensions and channel values. Typed
 * getters and setters are thin wrappers over getStringValue and setStringValue with fixed ids.
 * Per-resource values go through getResource, which checks the index on reads; the resource
 * setters index the list directly, so setNumberOfRes must create the resources first. Missing
 * numeric values come back as -1 and missing strings as null, the same values the fields start
 * with when unset.
 */
package com.ixdario.upnp;

import java.util.ArrayList;
import java.util.List;

/**
 * One content directory object (a container or an item) as the native stack returns it from
 * Browse/Search, or as the local media scan builds it. Values are read by property id:
 * strings (title 0, artist 1, album 2, genre 3, date 4, class 5, object id 7, parent id 8,
 * MIME type 11, description 14 .. icon 33, last position 65, source server UDN 66),
 * integers (type 9, number of resources 12, update id 48, child count 49, browse result 50,
 * duration in seconds 64) and per resource (URL 35, protocolInfo 36, duration 45,
 * res id 46, size 51, protection 63).
 */
public class UPnPAVObject {
    /**
     * Size of mStringValues, so string ids run from 0 to 66.
     */
    private static final int STRING_VALUES = 67;
    /**
     * Ids accepted by getMultiValueValue, each selecting one of the four channel lists.
     */
    private static final int CHANNEL_ID = 26;
    private static final int CHANNEL_ID_TYPE = 27;
    private static final int CHANNEL_ID_DISTRI_NETWORK_NAME = 28;
    private static final int CHANNEL_ID_DISTRI_NETWORK_ID = 29;

    // Filled by the native stack (or the setters below).
    final String[] mStringValues = new String[STRING_VALUES];
    /**
     * Update id and child count start at -1, the same value getIntegerValue returns for an unknown
     * id.
     */
    int mObjectType = 0;
    int mUpdateID = -1;
    int mChildCount = -1;
    int mBrowseResult = 0;
    /**
     * The lists stay null until setNumberOfRes or the native stack fills them; getNumOfRes counts
     * null as 0.
     */
    List<Resource> mResources = null;
    List<ResourceExtension> mResourceExtensions = null;
    List<String> mChannelIdList = null;
    List<String> mChannelIdTypeList = null;
    List<String> mChannelIDDistriNetworkNameList = null;
    List<String> mChannelIDDistriNetworkIDList = null;
    /**
     * Any object a caller attaches through setTag; nothing else in this class reads it.
     */
    private Object mTag = null;

    public UPnPAVObject() {
    }

    /**
     * The MIME type named in a protocolInfo ("protocol:network:contentFormat:additionalInfo").
     */
    public static String getMIMEtypeFromProtocolInfo(String protocolInfo) {
        // "http-get:*:video/mp4:DLNA.ORG_PN=AVC" gives "video/mp4", and "http-get:*" has two
        // fields and gives null. split also drops trailing empty fields, so "a:b::" becomes two
        // fields and gives null. A null argument throws NullPointerException.
        String[] fields = protocolInfo.split(":");
        return fields.length > 2 ? fields[2] : null;
    }

    public String getStringValue(int id) {
        // No range check: an id below 0 or above 66 throws ArrayIndexOutOfBoundsException.
        return this.mStringValues[id];
    }

    public void setStringValue(int id, String value) {
        this.mStringValues[id] = value;
    }

    /**
     * Only ids 9, 12, 48, 49, 50 and 64 are known; any other id gives -1.
     */
    public int getIntegerValue(int id) {
        switch (id) {
            case 9:
                return this.mObjectType;
            case 12:
                return getNumOfRes();
            case 48:
                return this.mUpdateID;
            case 49:
                return this.mChildCount;
            case 50:
                return this.mBrowseResult;
            case 64:
                // Duration of resource 0 narrowed to int; it is -1 when there is no resource, and
                // a value above Integer.MAX_VALUE wraps around.
                return (int) getResourceValueLong(45, 0);
            default:
                return -1;
        }
    }

    private Resource getResource(int resIdx) {
        // A null list or an index outside 0..size-1 gives null, so the getters below return null
        // or -1 instead of throwing.
        if (this.mResources == null || resIdx < 0 || resIdx >= this.mResources.size()) {
            return null;
        }
        return this.mResources.get(resIdx);
    }

    /**
     * Handles only the string resource ids 35, 36, 46 and 63; the numeric ids 45 and 51 give null
     * here and are read with getResourceValueLong.
     */
    public String getResourceValue(int id, int resIdx) {
        Resource res = getResource(resIdx);
        if (res == null) {
            return null;
        }
        switch (id) {
            case 35:
                return res.getURL();
            case 36:
                return res.getProtocolInfo();
            case 46:
                return res.getResID();
            case 63:
                return res.getProtectionStatus();
            default:
                return null;
        }
    }

    public void setResourceValue(int id, int resIdx, String value) {
        // Unlike the getters there is no check here: with no resource list this throws
        // NullPointerException, and a bad index throws IndexOutOfBoundsException.
        Resource res = this.mResources.get(resIdx);
        switch (id) {
            case 35:
                res.setURL(value);
                break;
            case 36:
                res.setProtocolInfo(value);
                break;
            case 46:
                res.setResID(value);
                break;
            case 63:
                res.setProtection(value);
                break;
            default:
                break;
        }
    }

    /**
     * A missing resource gives -1, the same value as a resource whose duration or size was never
     * set, so the two cases look alike to the caller.
     */
    public long getResourceValueLong(int id, int resIdx) {
        Resource res = getResource(resIdx);
        if (res == null) {
            return -1;
        }
        switch (id) {
            case 45:
                return res.getDuration();
            case 51:
                return res.getSize();
            default:
                return -1;
        }
    }

    public long getResourceDuration(int resIdx) {
        return getResourceValueLong(45, resIdx);
    }

    public String getMultiValueValue(int id, int index) {
        List<String> values;
        switch (id) {
            case CHANNEL_ID:
                values = this.mChannelIdList;
                break;
            case CHANNEL_ID_TYPE:
                values = this.mChannelIdTypeList;
                break;
            case CHANNEL_ID_DISTRI_NETWORK_NAME:
                values = this.mChannelIDDistriNetworkNameList;
                break;
            case CHANNEL_ID_DISTRI_NETWORK_ID:
                values = this.mChannelIDDistriNetworkIDList;
                break;
            default:
                values = null;
                break;
        }
        // An unknown id, a list that was never set, or an index out of range all give null.
        return (values != null && index >= 0 && index < values.size()) ? values.get(index) : null;
    }

    /**
     * These getters hand out the object's own lists, so changes made through them change this
     * object, and each may be null.
     */
    public List<String> getChannelIdList() {
        return this.mChannelIdList;
    }

    public List<String> getChannelIdTypeList() {
        return this.mChannelIdTypeList;
    }

    public List<String> getChannelIDDistriNetworkNameList() {
        return this.mChannelIDDistriNetworkNameList;
    }

    public List<String> getChannelIDDistriNetworkIDList() {
        return this.mChannelIDDistriNetworkIDList;
    }

    public List<Resource> getRessourcesList() {
        return this.mResources;
    }

    public List<ResourceExtension> getResourceExtensionsList() {
        return this.mResourceExtensions;
    }

    public int getNumOfRes() {
        // A list made by setNumberOfRes(0) is empty rather than null, and also counts as 0.
        return this.mResources == null ? 0 : this.mResources.size();
    }

    /**
     * Gives the object n empty resources, to be filled by index.
     */
    public void setNumberOfRes(int count) {
        // Replaces any earlier resources, together with their values. A negative count makes the
        // ArrayList constructor throw IllegalArgumentException.
        this.mResources = new ArrayList<Resource>(count);
        for (int i = 0; i < count; i++) {
            this.mResources.add(new Resource());
        }
    }

    public String getTitle() {
        return getStringValue(0);
    }

    public void setTitle(String title) {
        setStringValue(0, title);
    }

    public String getArtist() {
        return getStringValue(1);
    }

    /**
     * Stores the value under string id 1, the same slot getArtist reads.
     */
    public void setArtistID(String artist) {
        setStringValue(1, artist);
    }

    public String getAlbumName() {
        return getStringValue(2);
    }

    /**
     * Stores the value under string id 2, the same slot getAlbumName reads.
     */
    public void setAlbumID(String album) {
        setStringValue(2, album);
    }

    public void setGenre(String genre) {
        setStringValue(3, genre);
    }

    public String getUPNPClass() {
        return getStringValue(5);
    }

    public void setUPNPClass(String upnpClass) {
        setStringValue(5, upnpClass);
    }

    public void setObjectID(String objectID) {
        setStringValue(7, objectID);
    }

    public void setParentID(String parentID) {
        setStringValue(8, parentID);
    }

    public int getObjectType() {
        return this.mObjectType;
    }

    public void setObjectType(int type) {
        this.mObjectType = type;
    }

    public void setMimeType(String mimeType) {
        setStringValue(11, mimeType);
    }

    public void setAlbumArt(String url) {
        setStringValue(22, url);
    }

    /**
     * The album art URI; without one, the URL of a resource in a DLNA thumbnail profile (JPEG_TN, PNG_TN).
     */
    public String getThumbnailURL() {
        // Album art at string id 22 wins when set. Otherwise, with resources
        // "http-get:*:video/mp4:*" and "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN", the second
        // resource's URL is returned.
        String url = getStringValue(22);
        if (url == null && this.mResources != null) {
            for (Resource res : this.mResources) {
                String protocolInfo = res.getProtocolInfo();
                // A plain substring test: the first resource, in list order, whose protocolInfo
                // contains "_TN" anywhere is taken; with no match the result stays null.
                if (protocolInfo != null && protocolInfo.contains("_TN")) {
                    url = res.getURL();
                    break;
                }
            }
        }
        return url;
    }

    public void setResourceUrl(String url, int resIdx) {
        setResourceValue(35, resIdx, url);
    }

    /**
     * Like setResourceValue, this indexes mResources directly, so the resources must exist first;
     * the same holds for the three setters below.
     */
    public void setResouceSize(long size, int resIdx) {
        this.mResources.get(resIdx).setSize(size);
    }

    public void setResouceDuration(long duration, int resIdx) {
        this.mResources.get(resIdx).setDuration(duration);
    }

    public void setResouceResolX(int x, int resIdx) {
        this.mResources.get(resIdx).setXSize(x);
    }

    public void setResouceResolY(int y, int resIdx) {
        this.mResources.get(resIdx).setYSize(y);
    }

    public Object getTag() {
        return this.mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * One resource of the object. Numeric values start at -1 and strings at null, meaning not set.
     */
    public static class Resource {
        private long mDuration = -1;
        private int mResBitRate = -1;
        private int mResBitsPerSample = -1;
        private int mResColorDepth = -1;
        private float mResFrameRate = -1.0f;
        private String mResID = null;
        private int mResNumChannel = -1;
        private String mResProtocolInfo = null;
        private float mResSampleFrequency = -1.0f;
        private String mResURL = null;
        private int mResXSize = -1;
        private int mResYSize = -1;
        private long mSize = -1;
        private String misProtected = null;

        public Resource() {
        }

        /**
         * Sets only URL and protocolInfo; every other value keeps its unset default.
         */
        public Resource(String URL, String protocolInfo) {
            this.mResURL = URL;
            this.mResProtocolInfo = protocolInfo;
        }

        public String getResID() {
            return this.mResID;
        }

        public String getURL() {
            return this.mResURL;
        }

        public String getProtocolInfo() {
            return this.mResProtocolInfo;
        }

        public long getDuration() {
            return this.mDuration;
        }

        public long getSize() {
            return this.mSize;
        }

        public int getXSize() {
            return this.mResXSize;
        }

        public int getYSize() {
            return this.mResYSize;
        }

        public int getBitrate() {
            return this.mResBitRate;
        }

        public int getColorDepth() {
            return this.mResColorDepth;
        }

        public int getNumChannel() {
            return this.mResNumChannel;
        }

        public int getBitsPerSample() {
            return this.mResBitsPerSample;
        }

        public float getSampleFrequency() {
            return this.mResSampleFrequency;
        }

        public float getFrameRate() {
            return this.mResFrameRate;
        }

        public String getProtectionStatus() {
            return this.misProtected;
        }

        public void setResID(String ID) {
            this.mResID = ID;
        }

        public void setURL(String URL) {
            this.mResURL = URL;
        }

        public void setProtocolInfo(String protocolInfo) {
            this.mResProtocolInfo = protocolInfo;
        }

        public void setDuration(long duration) {
            this.mDuration = duration;
        }

        public void setSize(long size) {
            this.mSize = size;
        }

        public void setXSize(int XSize) {
            this.mResXSize = XSize;
        }

        public void setYSize(int YSize) {
            this.mResYSize = YSize;
        }

        public void setBitrate(int bitrate) {
            this.mResBitRate = bitrate;
        }

        public void setColorDepth(int colorDepth) {
            this.mResColorDepth = colorDepth;
        }

        public void setNumChannel(int numChannel) {
            this.mResNumChannel = numChannel;
        }

        public void setBitsPerSample(int bitsPerSample) {
            this.mResBitsPerSample = bitsPerSample;
        }

        public void setSampleFrequency(float sampleFrequency) {
            this.mResSampleFrequency = sampleFrequency;
        }

        public void setFrameRate(float frameRate) {
            this.mResFrameRate = frameRate;
        }

        public void setProtection(String isProtected) {
            this.misProtected = isProtected;
        }
    }

    /**
     * Groups are stored in insertion order in a list that is created on the first non-null add, so
     * getComponentGroupList returns null until then.
     */
    public static class ResourceExtension {
        private List mComponentGroupList = null;
        private String mResExtID = null;

        public ResourceExtension() {
        }

        public ResourceExtension(String ID) {
            this.mResExtID = ID;
        }

        public String getResExtID() {
            return this.mResExtID;
        }

        public void setResExtID(String ID) {
            this.mResExtID = ID;
        }

        public void addComponentGroup(ComponentGroup componentGroup) {
            if (componentGroup != null) {
                if (this.mComponentGroupList == null) {
                    this.mComponentGroupList = new ArrayList();
                }
                this.mComponentGroupList.add(componentGroup);
            }
        }

        /**
         * Linear search comparing each group's id with equals; the first match in insertion order
         * is returned, so a later group with a duplicate id is never found. A null id or an empty
         * list gives null.
         */
        public ComponentGroup getComponentGroup(String componentGroupID) {
            if (componentGroupID != null && this.mComponentGroupList != null) {
                for (int i = 0; i < this.mComponentGroupList.size(); i++) {
                    if (((ComponentGroup) this.mComponentGroupList.get(i)).getGroupID().equals(componentGroupID)) {
                        return (ComponentGroup) this.mComponentGroupList.get(i);
                    }
                }
            }
            return null;
        }

        public List getComponentGroupList() {
            return this.mComponentGroupList;
        }
    }

    /**
     * Components are kept in insertion order in a lazily created list, which stays null until the
     * first non-null add.
     */
    public static class ComponentGroup {
        private List mComponentList = null;
        private String mGroupID = null;
        /**
         * Defaults to 1, so a group built with the no-argument constructor counts as required; any
         * non-zero value means required.
         */
        private int mIsRequired = 1;

        public ComponentGroup() {
        }

        public ComponentGroup(String groupID, int isRequired) {
            this.mGroupID = groupID;
            this.mIsRequired = isRequired;
        }

        public boolean isComponentRequired() {
            return this.mIsRequired != 0;
        }

        public String getGroupID() {
            return this.mGroupID;
        }

        /**
         * A null component is ignored and does not create the list.
         */
        public void addComponent(Component component) {
            if (component != null) {
                if (this.mComponentList == null) {
                    this.mComponentList = new ArrayList();
                }
                this.mComponentList.add(component);
            }
        }

        public void addComponent(String id, String componentClass, String mimeType, String extendedType, String protocolInfo, String URL) {
            addComponent(new Component(id, componentClass, mimeType, extendedType, protocolInfo, URL));
        }

        public List getComponentList() {
            return this.mComponentList;
        }
    }

    /**
     * All values are set only through the constructor; the no-argument constructor leaves every
     * one null.
     */
    public static class Component {
        private String mClass = null;
        private String mExtendedType = null;
        private String mID = null;
        private String mMimeType = null;
        private String mResProtocolInfo = null;
        private String mResURL = null;

        public Component() {
        }

        public Component(String id, String componentClass, String mimeType, String extendedType, String protocolInfo, String URL) {
            this.mID = id;
            this.mClass = componentClass;
            this.mMimeType = mimeType;
            this.mExtendedType = extendedType;
            this.mResProtocolInfo = protocolInfo;
            this.mResURL = URL;
        }

        public String getComponentID() {
            return this.mID;
        }

        public String getComponentClass() {
            return this.mClass;
        }

        public String getComponentMimeType() {
            return this.mMimeType;
        }

        public String getComponentExtendedType() {
            return this.mExtendedType;
        }

        public String getComponentResProtocolInfo() {
            return this.mResProtocolInfo;
        }

        public String getComponentResURL() {
            return this.mResURL;
        }
    }
}
