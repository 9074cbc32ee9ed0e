/*
 * Browse-menu node listing catch-up broadcasters as Channel objects. Expanding clears the list and
 * asks the CutvManager to load broadcasters; the list comes back as a BROADCASTERS_LIST_RECIEVED
 * event in handleMessage, which stores it, notifies the listener and selects the first
 * broadcaster. Selecting one makes it the manager's selected broadcaster, resets the filter to
 * index 0 and shows cached programs or loads them. Event-bus registration follows setListener,
 * starting with the first non-null listener and ending when it is set to null.
 */
package com.ixdario.philipstvapp.cutv;

import android.os.Handler;
import android.os.Message;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Channel;
import com.ixdario.philipstvapp.epg.CutvManager;
import com.ixdario.philipstvapp.epg.ProgramCategory;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

public class CutvItemProvider implements Handler.Callback, BrowseItem
{
    private static final String TAG = CutvItemProvider.class.getSimpleName();

    private ItemListener listener;
    private final Handler handler = new Handler(this);
    private List items;
    private BrowseItem parent;
    /**
     * Events received while a listener is set; handleMessage acts only on the broadcaster list and
     * a TV selection change.
     */
    private static final EventType[] eventTypes =
        {
            EventType.BROADCASTERS_LIST_RECIEVED, EventType.ADM_DMS_CAPABILITY_ADDED, EventType.BM_BACKGROUND,
            EventType.AE_TV_SELECTION_CHANGE
        };
    private int selectedIndex = 0;

    @Override
    public final boolean isEmpty()
    {
        return getChildCount() != 0;
    }

    @Override
    public final BrowseItem getChildAt(int index)
    {
        return null;
    }

    @Override
    public final int getChildCount()
    {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the channel name, or null when the list is missing or index is past its end.
     */
    @Override
    public final String getName(int index)
    {
        return items != null && items.size() > index ? ((Channel) items.get(index)).name : null;
    }

    @Override
    public final BrowseItem getParent()
    {
        return parent;
    }

    @Override
    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    @Override
    public final void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    @Override
    public final int getSize()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int index)
    {
        return items.get(index);
    }

    /**
     * With active true and a valid index, makes that channel the manager's selected broadcaster,
     * has the manager's listener clear old content through showNoData, and switches to filter 0.
     * Unexpired cached data is redisplayed, otherwise programs for filter 0 are loaded. With
     * active false the selection falls back to 0; an index past the end only updates
     * selectedIndex.
     */
    @Override
    public final void setSelected(int index, boolean active)
    {
        if(items != null && active)
        {
            selectedIndex = index;
            CutvManager controller = AppEngine.getInstance().epgManager.todRecommender;
            if(index < items.size())
            {
                Channel c = (Channel) items.get(index);

                // Request data

                if(controller.selectedBroadcaster != null)
                {
                    controller.selectedBroadcaster = null;
                }

                controller.selectedBroadcaster = c;
                controller.listener.showNoData();// Hide all the previous filter content

                // Request data for filter
                controller.selectedFilterIndex = 0; // Recommended
                int position = controller.selectedFilterIndex;
                ProgramCategory categoryType = ProgramCategory.values()[position];

                // selectedBroadcaster was just set to c, so it is null only for a null list entry,
                // which is then treated like cached data.
                boolean refreshCached = controller.selectedBroadcaster == null ? true : !controller
                    .isDataExpired(categoryType.ordinal());
                if(refreshCached)
                {
                    controller.refreshItems(position);
                }
                else
                {
                    controller.loadPrograms(controller.selectedBroadcaster, categoryType, null);
                }
            }
        }
        else if(items != null)
        {
            selectedIndex = 0;
        }
    }

    @Override
    public final void setImage(HybridImageView image, int index)
    {
    }

    @Override
    public final void addChild(BrowseItem parent)
    {
        this.parent = parent;
    }

    /**
     * Registers on the event bus only when going from no listener to one, so replacing a listener
     * does not register twice; a null listener unregisters.
     */
    @Override
    public final void setListener(ItemListener listener)
    {

        if(listener == null)
        {
            EventBus.unregister(handler, eventTypes);
        }
        else if(this.listener == null)
        {
            EventBus.register(handler, eventTypes);
        }
        this.listener = listener;
    }

    @Override
    public final void setData(Object data)
    {
    }

    /**
     * Path is the name of the parent's selected entry, or an empty string without a parent.
     */
    @Override
    public final String getPath()
    {
        return parent != null ? parent.getName(parent.getSelectedIndex()) : "";
    }

    @Override
    public final Object getValue()
    {
        return null;
    }

    @Override
    public final boolean isSelectableAt(int index)
    {
        return items != null && items.size() > index;
    }

    /**
     * Drops the current list; the new one arrives later as a BROADCASTERS_LIST_RECIEVED event.
     */
    @Override
    public final void setExpanded(boolean expand)
    {
        items = null;
        CutvManager cutvManager = AppEngine.getInstance().epgManager.todRecommender;
        cutvManager.loadBroadcasters();
    }

    @Override
    public final int getOffset(int level)
    {
        return R.drawable.mn_ic_cb_phone;
    }

    @Override
    public final ItemType getType()
    {
        return ItemType.CUTV_ITEM;
    }

    @Override
    public final String getTitle(int level)
    {
        return null;
    }

    @Override
    public final int getLevel(int level)
    {
        return R.drawable.mn_ic_cb_phone_hl;
    }

    @Override
    public final Object getTag()
    {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        EventType event = EventType.fromValue(msg.what);
        switch(event)
        {
        case BROADCASTERS_LIST_RECIEVED:
            // msg.obj must be a List of Channel; after storing it the listener redraws and the
            // first broadcaster is selected, which starts loading its programs.
            if(msg.obj != null && msg.obj instanceof List)
            {
                items = (List) msg.obj;
                if(listener != null)
                {
                    listener.onItemChanged(this);
                }
                setSelected(0, true);
                selectedIndex = 0;
            }
            break;
        case AE_TV_SELECTION_CHANGE:
            listener.onItemChanged(this);
            break;
        default:
            // No default clause
            break;
        }

        return false;
    }
}
