/*
 * Exposes a list of Broadcast search hits as one flat BrowseItem group in the search results list.
 * getName gives the broadcast title, getTitle gives its program's name, setImage loads a thumbnail
 * looked up by the broadcast's clid, and getPath labels the group with the TV guide string. The
 * list is kept by reference, so changes the caller makes to it show through getSize and getItem.
 * Child, expansion, listener and data hooks do nothing; only the selected index is stored.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.List;

public class EpgSearchAdapter implements BrowseItem {
    private final static String TAG = EpgSearchAdapter.class.getSimpleName();
    /**
     * Broadcast objects in display order; getEpgItem casts each element, so anything else in the
     * list fails with ClassCastException when it is read.
     */
    private final List items;
    private final EpgManager epgImageCache;
    private final AppEngine engine;
    private final Context context;
    private int selectedPosition;

    public EpgSearchAdapter(Context context, final List items, AppEngine engine ) {
        this.context = context;
        this.items = items;
        this.engine = engine;
        // The EPG manager is captured once here, so setImage keeps using this instance even if
        // engine.epgManager is later replaced.
        epgImageCache = engine.epgManager;
    }
    @Override
    public final void addChild(final BrowseItem item) {
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    public final BrowseItem getChildAt(final int index) {
        return null;
    }

    @Override
    public final int getLevel(int index) {
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public final int getOffset(int index) {
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public final ItemType getType() {
        return ItemType.EPG_ITEM;
    }

    @Override
    public final BrowseItem getParent() {
        return null;
    }

    @Override
    public final String getPath() {
        final StringBuilder path = new StringBuilder();
        path.append(context.getString(R.string.menu_tv_guide));

        return path.toString();
    }

    @Override
    public final String getName(int index) {
        Broadcast item = getEpgItem(index);
        // A null element in the list yields a null name rather than an exception.
        if (item != null) {
            return item.title;
        }
        return null;
    }

    @Override
    public final String getTitle(final int index) {
        Broadcast eptItem = getEpgItem(index);
        // The broadcast and its program may each be null; either case gives a null subtitle.
        if (eptItem != null && eptItem.program != null) {
            return eptItem.program.getName();
        }
        return null;
    }

    @Override
    public final void setData(Object item) {
    }

    @Override
    public final int getSize() {
        return items.size();
    }

    @Override
    public final boolean isEmpty() {
        // Returns false whatever the list holds; whether there are hits is read from getSize.
        return false;
    }

    @Override
    public final Object getItem(final int index) {
        return getEpgItem(index);
    }

    @Override
    public final void setSelectedIndex(final int index) {
        selectedPosition = index;
    }

    @Override
    public final int getSelectedIndex() {
        return selectedPosition;
    }

    @Override
    public final void setSelected(final int position, final boolean selected) {
       
    }

    @Override
    public final boolean isSelectableAt(int index) {
        return false;
    }

    @Override
    public final void setExpanded(boolean expanded) {
    }

    @Override
    public final void setListener(final ItemListener listener) {
    }

    @Override
    public final void setImage(final HybridImageView imageView, final int index) {
        Broadcast infoItem = getEpgItem(index);
        // index must point at a non-null Broadcast, because clid is read without a null check.
        imageView.setImageUrl(epgImageCache.getThumbnailUrl(infoItem.clid), engine.remoteManager.defaultImageLoader);
    }

    @Override
    public final Object getTag() {
        return null;
    }

    @Override
    public final Object getValue() {
        return null;
    }

    private Broadcast getEpgItem(final int index) {
        // Valid indices are 0 to getSize() - 1; List.get throws IndexOutOfBoundsException outside
        // that range.
        return (Broadcast)items.get(index);
    }

    /**
     * Called statically by SearchExpandableAdapter.getGroupView to set this group's header icon.
     */
    public static int getIconResId() {
        return R.drawable.mn_ic_tvguide;
    }
}
