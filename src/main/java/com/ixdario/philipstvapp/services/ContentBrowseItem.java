/*
 * Presents one UPnP media-server object as a node in a browse tree and reads its children from the
 * UPnPAVInfo kept as the object's tag. Children load asynchronously: setExpanded and
 * isSelectableAt ask the content provider to browse. When the EventBus later delivers
 * BROWSE_COMPLETED for this same object, handleMessage tells the listener to refresh. Setting a
 * listener controls the EventBus subscription, so a listener must be set to observe completion,
 * and passing null unsubscribes. A null object stands for the provider's root.
 */
package com.ixdario.philipstvapp.services;

import android.os.Handler;
import android.os.Message;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import com.ixdario.philipstvapp.utils.Checks;

public class ContentBrowseItem implements Handler.Callback, BrowseItem {

    private static final String TAG = ContentBrowseItem.class.getSimpleName();

    private final AppDevice services;
    private final ContentProviderService provider;

    /**
     * Created with this object as its callback, so EventBus messages are handled in handleMessage
     * on the Looper that was current at construction.
     */
    private final Handler handler = new Handler(this);

    private ItemListener listener;
    /**
     * item is the object this node lists; selected is the last UPnPAVObject passed to setData.
     */
    private UPnPAVObject item, selected;

    private BrowseItem parent;
    /**
     * Stays -1 until setSelectedIndex is called.
     */
    private int position = -1;

    /**
     * Events subscribed to while a listener is set; handleMessage acts only on BROWSE_COMPLETED.
     */
    private static final EventType BROWSE_STATES[] = {
            EventType.BROWSE_IN_PROGRESS,
            EventType.BROWSE_COMPLETED,
            EventType.BROWSE_FAILED
    };

    public ContentBrowseItem(AppDevice services, UPnPAVObject item) {
        this.services = services;
        this.item = item;

        // The provider is looked up once. If the device lacks the capability it is null, and no
        // browse is ever requested.
        provider = ((ContentProviderService) services.getCapability(ServiceType.CONTENT_PROVIDER));
        // A null item falls back to the root of the provider's tree.
        if (this.item == null && provider != null) {
            this.item = provider.rootObject;
        }
    }

    @Override
    public BrowseItem getParent() {
        return parent;
    }

    /**
     * Stores the given node as this item's parent, which getParent returns.
     */
    @Override
    public void addChild(BrowseItem node) {
        parent = node;
    }

    /**
     * Returns the folder count, or -1 while no info is attached; getSize returns 0 in that case.
     */
    @Override public int getChildCount() {
        if (item != null) {
            UPnPAVInfo info = (UPnPAVInfo) item.getTag();
            if (info != null) {
                new StringBuilder("folder count is: ").append(info.getFolderCount());

                return info.getFolderCount();
            }
        }
        return -1;
    }

    @Override
    public String getName(int index) {
        if (item != null) {
            UPnPAVInfo info = (UPnPAVInfo) item.getTag();

            if (info != null) {
                UPnPAVObject obj = info.getChild(index);

                if (obj != null) {
                    return obj.getStringValue(0);
                }
            }

        }
        return null;
    }

    /**
     * Number of children known so far, or 0 when the object or its info is missing.
     */
    @Override
    public int getSize() {
        if (item != null) {
            final UPnPAVInfo info = (UPnPAVInfo) item.getTag();

            if (info != null) {
                final int size = info.getChildCount();

                return size;
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int index) {
        if (item != null) {
            UPnPAVInfo info = (UPnPAVInfo) item.getTag();

            if (info == null) {
                new StringBuilder().append(TAG).append("--Neek");
                new StringBuilder("Position: ").append(index).append(" , UPnPAVInfo is NULL");
                return null;
            }
            UPnPAVObject obj = info.getChild(index);

            if (obj != null) {
                if (obj.getThumbnailURL() == null) {
                    new StringBuilder("Position ").append(index).append(": ").append(obj.getTitle())
                            .append(" , ThumbnailURL is NULL");
                }
                return obj;
            }
        }

        return null;
    }

    /**
     * The raw child list from the info, or null if there is none.
     */
    @Override
    public Object getValue() {
        UPnPAVInfo info = (item != null) ? (UPnPAVInfo) item.getTag() : null;
        return (info != null) ? info.getChildList() : null;
    }

    @Override
    public String getTitle(int index) {

        if (item != null && item.getTag() != null) {
            UPnPAVObject uPnPAVObj = ((UPnPAVInfo) item.getTag()).getChild(index);
            if (uPnPAVObj != null) {
                return uPnPAVObj.getStringValue(14);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns whether fetching has completed, so true means loading is done, not that there are no
     * children.
     */
    @Override
    public boolean isEmpty() {
        if (item != null) {
            UPnPAVInfo info = (UPnPAVInfo) item.getTag();

            if (info != null) {
                return info.isFetchCompleted();
            }
            return false;
        }
        return false;
    }

    @Override
    public int getSelectedIndex() {
        return position;
    }

    /**
     * Wraps the child at position in a new node for the same device. Nothing is cached, so each
     * call returns a new object.
     */
    @Override
    public BrowseItem getChildAt(int position) {
        UPnPAVInfo info = (UPnPAVInfo) item.getTag();
        UPnPAVObject child = (info != null) ? info.getChild(position) : null;
        return (child != null) ? new ContentBrowseItem(services, child) : null;
    }

    /**
     * The root shows the device's friendly name. Other nodes show their own string value at index
     * 0, but only once info is attached.
     */
    @Override
    public String getPath() {
        if (item != null) {
            if (provider != null && item.equals(provider.rootObject)) {
                return services.getFriendlyName();
            }
            UPnPAVInfo info = (UPnPAVInfo) item.getTag();
            if (info != null) {
                return item.getStringValue(0);
            }
            return null;
        }
        return null;
    }


    /**
     * Both this method and getLevel return a fixed drawable resource whatever the index.
     */
    @Override
    public int getOffset(int index) {
        return R.drawable.mn_ic_contentbrowser;
    }

    @Override
    public int getLevel(int index) {
        return R.drawable.mn_ic_contentbrowser_hl;
    }

    /**
     * True when the child at position is loaded or the position is beyond the child count. With 5
     * children known, position 6 returns true at once, while an unloaded position 3 starts a
     * browse from 3 and returns false. A position equal to the count counts as not loaded.
     */
    @Override
    public boolean isSelectableAt(int position) {
        if (item != null) {
            UPnPAVObject child = null;
            int count = 0;
            UPnPAVInfo info = (UPnPAVInfo) item.getTag();
            if (info != null) {
                child = info.getChild(position);
                count = info.getChildCount();
            }
            if (child != null || position > count) {
                return true;
            }
            // Child not loaded yet: ask the provider to browse this item
            if (provider != null) {
                provider.browseItems(item, position);
            }
        }
        return false;
    }

    /**
     * Maps the info's item type to the framework type; no info or an unlisted type gives MIXED.
     */
    @Override
    public ItemType getType() {
        ItemType type = ItemType.MIXED;

        if (item != null && item.getTag() != null) {
            UPnPAVInfo.ObjectType itemType = ((UPnPAVInfo) item.getTag()).getItemType();
            switch (itemType) {
                case CONTAINER:
                    type = ItemType.FOLDER;
                    break;
                case AUDIOITEM:
                    type = ItemType.AUDIO;
                    break;
                case VIDEOITEM:
                    type = ItemType.VIDEO;
                    break;
                case IMAGEITEM:
                    type = ItemType.IMAGE;
                    break;
                case MIXED:
                    type = ItemType.MIXED;
                    break;
                default:
                    type = ItemType.MIXED;
                    break;
            }
        }
        return type;
    }

    /**
     * Data that is not a UPnPAVObject is ignored, and the previous selection is kept.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof UPnPAVObject) {
            selected = (UPnPAVObject) data;
        }
    }

    @Override
    public Object getTag() {
        return selected;
    }

    @Override
    public void setImage(HybridImageView thumbnail, int position) {
        Checks.check(TAG, false);
    }


    @Override
    public void setSelectedIndex(int selectedIndex) {
        position = selectedIndex;
    }

    /**
     * Requests a browse from index 0. Results arrive later through BROWSE_COMPLETED, not from this
     * call.
     */
    @Override
    public void setExpanded(boolean expanded) {
        if (item == null && provider != null) {
            item = provider.rootObject;
        }
        if (provider != null) {
            if (item == null) {
                return;
            }
            provider.browseItems(item, 0);
        } else {
            new StringBuilder("Content provider service null for ").append(services.getFriendlyName())
                    .append(" : ").append(services.getActiveIp());
        }
    }

    /**
     * Subscribes only when the first non-null listener is set and unsubscribes on null, so
     * replacing one listener with another keeps a single registration.
     */
    @Override
    public void setListener(ItemListener listener) {
        if (listener == null) {
            EventBus.unregister(handler, BROWSE_STATES);
        } else if (this.listener == null) {
            EventBus.register(handler, BROWSE_STATES);
        }
        this.listener = listener;
    }

    @Override
    public void setSelected(int index, boolean selected) {
    }

    /**
     * The completed object is compared with this item using equals, so only the node whose object
     * was browsed notifies. Returning false lets the Handler run its own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        EventType state = EventType.fromValue(msg.what);
        switch (state) {
            case BROWSE_COMPLETED:
                UPnPAVObject obj = (UPnPAVObject) msg.obj;

                if (item != null && obj != null  && item.equals(obj)) {
                    if (listener != null) {
                        listener.onItemChanged(this);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

}
