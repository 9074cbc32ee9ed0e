/*
 * Holds now-on-tv Broadcast results as one BrowseItem group in the search list. Callers fill the
 * public items list after construction, because it starts empty and nothing here adds to it.
 * getItem, getName and getTitle read the list through getEpgItem: names come from the broadcast
 * title and subtitles from its program's name. Thumbnails come from the engine's EPG manager,
 * keyed by clid, and the header text comes from the now-on-tv menu string. Tree and selection
 * methods do nothing except store the selected index.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Search results group for now on tv results
 */
public final class NowOnTvAdapter implements BrowseItem {
    /**
     * List of results
     */
    public final List items = new ArrayList();
    /**
     * App engine
     */
    private final AppEngine engine;
    /**
     * Context used for resources
     */
    private final Context context;
    /**
     * Current active item
     */
    private int selectedPosition = 0;
    /**
     * EPG data for now on tv
     */
    private final EpgManager epgImageCache;

    @Override
    public void addChild(BrowseItem item) {
    }

    /**
     * Constructor
     * 
     * @param context Activity context
     * @param engine App engine
     */
    public NowOnTvAdapter(Context context, AppEngine engine) {
        this.context = context;
        this.engine = engine;

        // The EPG manager is read once at construction and reused by setImage for every row.
        this.epgImageCache = this.engine.epgManager;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public BrowseItem getChildAt(int position) {
        return null;
    }

    @Override
    public int getLevel(int position) {
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public int getOffset(int position) {
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public ItemType getType() {
        return ItemType.NOW_ON_TV;
    }

    @Override
    public BrowseItem getParent() {
        return null;
    }

    @Override
    public String getPath() {
        return context.getResources().getString(R.string.menu_now_on_tv);
    }

    @Override
    public String getName(int position) {
        final Broadcast item = getEpgItem(position);
        // A null element gives a null name instead of throwing.
        if (item != null) {
            return item.title;
        }
        return null;
    }

    @Override
    public String getTitle(int position) {
        Broadcast eptItem = getEpgItem(position);
        if (eptItem != null && eptItem.program != null) {
            // A broadcast without a program gets a null subtitle.
            return eptItem.program.getName();
        }
        return null;
    }

    @Override
    public int getSize() {
        // Counts the raw broadcasts. SearchExpandableAdapter uses this count to choose between
        // four rows plus a more row and the full list.
        return items.size();
    }

    @Override
    public Object getItem(final int index) {
        return getEpgItem(index);
    }

    @Override
    public void setSelectedIndex(final int index) {
        selectedPosition = index;
    }

    @Override
    public int getSelectedIndex() {
        return selectedPosition;
    }

    @Override
    public void setSelected(int index, boolean selected) {
    }

    @Override
    public boolean isSelectableAt(int index) {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
    }

    @Override
    public void setListener(final ItemListener listener) {
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Sets corresponding thumbnail image of epg item
     */
    @Override
    public void setImage(final HybridImageView imageView, final int position) {
        final Broadcast infoItem = getEpgItem(position);
        // position must refer to a non-null Broadcast, since clid is read without a check.
        imageView.setImageUrl(epgImageCache.getThumbnailUrl(infoItem.clid), engine.remoteManager.defaultImageLoader);
    }

    @Override
    public boolean isEmpty() {
        // Reports false even when there are no items; emptiness is read from getSize.
        return false;
    }

    @Override
    public void setData(Object data) {

    }

    /**
     * Get epg item at position
     * @return Epg item
     */
    private Broadcast getEpgItem(final int index) {
        // Throws IndexOutOfBoundsException outside 0..getSize()-1, and ClassCastException for
        // elements that are not Broadcast.
        return (Broadcast) items.get(index);
    }
}
