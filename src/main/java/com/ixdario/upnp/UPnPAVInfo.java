/*
 * Caches one browsed UPnP container: its parent object, a child array, and derived data such as
 * the folder count, the common item type and the fetch state, plus a bitmap and an access time.
 * determineTypeAndSetFolderCount and reorderItems read every slot, so they need createChildArray
 * to have run and setChild to have filled each slot. Types come from each child's integer value 9
 * and map through the nested ObjectType enum.
 */
package com.ixdario.upnp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class UPnPAVInfo {
    private long mAccessTime;
    private Bitmap mBitmap;
    private UPnPAVObject[] mChildren;
    private int mFolderCount;
    private boolean mIsFetchComplete;
    private int mItemSize;
    /**
     * Holds the ObjectType id shared by all children, or -1 when the children differ or none have
     * been examined.
     */
    private int mItemType;
    private int mLastBrowsedIndex;
    private UPnPAVObject mParentObject;

    /**
     * Starts with no children, so getChildCount is 0 and getChild returns null until
     * createChildArray runs.
     */
    public UPnPAVInfo(int size, UPnPAVObject obj) {
        this.mChildren = null;
        this.mAccessTime = 0;
        this.mBitmap = null;
        this.mFolderCount = 0;
        this.mIsFetchComplete = false;
        this.mItemType = -1;
        this.mLastBrowsedIndex = 0;
        this.mItemSize = size;
        this.mParentObject = obj;
    }

    private static boolean isFolder(UPnPAVObject object) {
        boolean isFolder;
        // Compares with the enum id, so a value of 0 marks a folder.
        if (object.getIntegerValue(9) == UPnPAVInfo.ObjectType.CONTAINER.getId()) {
            isFolder = true;
        } else {
            isFolder = false;
        }
        return isFolder;
    }

    /**
     * True only when the destination's value equals CONTAINER's ordinal and the source's value
     * does not.
     */
    private static boolean isSwapRequired(UPnPAVObject sourceObject, UPnPAVObject destinationObject) {
        boolean isSwapRequired;
        if (destinationObject.getIntegerValue(9) != UPnPAVInfo.ObjectType.CONTAINER.ordinal() || sourceObject.getIntegerValue(9) == UPnPAVInfo.ObjectType.CONTAINER.ordinal()) {
            isSwapRequired = false;
        } else {
            isSwapRequired = true;
        }
        return isSwapRequired;
    }

    /**
     * Unlike clearBrowseCache, this also detaches the parent and sets the item size to 0.
     */
    public void reset() {
        clearBrowseCache();
        this.mItemSize = 0;
        this.mParentObject = null;
    }

    public UPnPAVObject getParentObject() {
        return this.mParentObject;
    }

    public void setChild(UPnPAVObject child, int location) {
        // A write is silently dropped when there is no array or the location is past its end.
        if (this.mChildren != null && location < this.mChildren.length) {
            this.mChildren[location] = child;
        }
    }

    public UPnPAVObject getChild(int location) {
        // Returns null for a missing array, an index past the end, or a slot not yet filled.
        if (this.mChildren == null || location >= this.mChildren.length) {
            return null;
        }
        return this.mChildren[location];
    }

    /**
     * Returns the live array, so writes through it change this cache.
     */
    public UPnPAVObject[] getChildList() {
        return this.mChildren;
    }

    public int getChildCount() {
        return this.mChildren == null ? 0 : this.mChildren.length;
    }

    public int getItemSize() {
        return this.mItemSize;
    }

    public void setLastBrowsedIndex(int index) {
        this.mLastBrowsedIndex = index;
    }

    public int getLastBrowsedIndex() {
        return this.mLastBrowsedIndex;
    }

    public void setAccessTime(long accessTime) {
        this.mAccessTime = accessTime;
    }

    public long getAccessTime() {
        return this.mAccessTime;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public void setFolderCount(int count) {
        this.mFolderCount = count;
    }

    public int getFolderCount() {
        return this.mFolderCount;
    }

    public void setFetchComplete(boolean complete) {
        this.mIsFetchComplete = complete;
    }

    public boolean isFetchCompleted() {
        return this.mIsFetchComplete;
    }

    /**
     * Reallocates only when the size changes; an equal size keeps the existing children, folder
     * count, type and fetch flag.
     */
    public void createChildArray(int itemSize) {
        if (this.mChildren == null || this.mChildren.length != itemSize) {
            resetChildInfo();
            this.mChildren = new UPnPAVObject[itemSize];
        }
    }

    /**
     * Clears only child-derived state; the access time and bitmap survive until clearBrowseCache.
     */
    public void resetChildInfo() {
        this.mChildren = null;
        this.mFolderCount = 0;
        this.mIsFetchComplete = false;
        this.mItemType = -1;
    }

    public void clearBrowseCache() {
        resetChildInfo();
        this.mAccessTime = 0;
        this.mBitmap = null;
    }

    /**
     * Needs at least one child and no null slots. The type starts as the first child's and, once
     * it becomes -1, stays -1. Example: types 0, 1, 1 give folder count 1 and MIXED, while 3, 3
     * give count 0 and VIDEOITEM.
     */
    public void determineTypeAndSetFolderCount() {
        this.mFolderCount = 0;
        this.mItemType = this.mChildren[0].getIntegerValue(9);
        for (UPnPAVObject object : this.mChildren) {
            int objectType = object.getIntegerValue(9);
            if (objectType == UPnPAVInfo.ObjectType.CONTAINER.getId()) {
                this.mFolderCount++;
            }
            if (objectType != this.mItemType) {
                this.mItemType = -1;
            }
        }
    }

    public UPnPAVInfo.ObjectType getItemType() {
        // Any id without a match, including -1, yields MIXED.
        return UPnPAVInfo.ObjectType.getType(this.mItemType);
    }

    public void reorderItems() {
        // Moves folders to the front and other items to the back, both keeping their relative order.
        List<UPnPAVObject> folders = new ArrayList<>(this.mFolderCount);
        // Scanning from the end moves non-folders toward the back in order, while folders are
        // collected last-first.
        int writeIndex = this.mChildren.length - 1;
        for (int readIndex = writeIndex; readIndex >= 0; readIndex--) {
            if (isFolder(this.mChildren[readIndex])) {
                folders.add(this.mChildren[readIndex]);
            } else {
                if (writeIndex != readIndex) {
                    this.mChildren[writeIndex] = this.mChildren[readIndex];
                }
                writeIndex--;
            }
        }
        if (!folders.isEmpty()) {
            // Writing the folders downward from writeIndex restores their order; for example,
            // [A(folder), b, C(folder), d] becomes [A, C, b, d].
            for (UPnPAVObject folder : folders) {
                this.mChildren[writeIndex] = folder;
                writeIndex--;
            }
        }
        // Recounted from this scan; the earlier mFolderCount only sized the list.
        setFolderCount(folders.size());
    }

    /**
     * Ids differ from ordinals: MIXED is id -1 at ordinal 0, and CONTAINER is id 0 at ordinal 1.
     */
    public enum ObjectType {
        MIXED(-1),
        CONTAINER(0),
        ITEM(1),
        AUDIOITEM(2),
        VIDEOITEM(3),
        IMAGEITEM(4),
        APPLITEM(5),
        EPGITEM(6),
        TEXTITEM(7);
        
        final int mId;

        private ObjectType(int id) {
            this.mId = id;
        }

        /**
         * Linear search over values(); 3 returns VIDEOITEM, and an unmatched id such as 42 falls
         * back to MIXED.
         */
        public static ObjectType getType(int typeId) {
            ObjectType ret = MIXED;
            ObjectType[] values = values();
            int length = values.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                ObjectType type = values[i];
                if (type.getId() == typeId) {
                    ret = type;
                    break;
                }
                i++;
            }
            return ret;
        }

        public final int getId() {
            return this.mId;
        }
    }
}
