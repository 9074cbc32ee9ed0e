/*
 * Holds the applications found by a search as a flat BrowseItem: one level with no parent or
 * children, whose rows are the TvApplication objects in items. Row text comes from each
 * application's label and description. Images load by URL through the engine's default image
 * loader, and the icons are fixed drawable resources. The focused index is the only state kept;
 * selection, expansion, listener and data setters do nothing.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result group of the TV's applications and games whose label matches the query
 * ({@link TvDataSearchTask} finds them, SearchManager adds them to {@link #items}).
 */
public class AppResultsAdapter implements BrowseItem {

    private static final String TAG = AppResultsAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Raw list whose elements are all cast to TvApplication by getApplication, so any other object
     * added fails with ClassCastException when read.
     */
    public final List items = new ArrayList();

    private int focusedIndex;

    public AppResultsAdapter(Context context) {
        this.context = context;
    }

    private TvApplication getApplication(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from List.get.
        return (TvApplication) items.get(position);
    }

    public static int getIconResId() {
        return R.drawable.mn_ic_apps;
    }

    @Override
    public void setImage(HybridImageView imageView, int position) {
        AppEngine engine = AppEngine.getInstance();
        // Without an engine the URL is still set, with a null loader.
        ImageLoader imageLoader = engine != null ? engine.remoteManager.defaultImageLoader : null;
        imageView.setImageUrl(getApplication(position).imageUrl, imageLoader);
    }

    @Override
    public BrowseItem getParent() {
        return null;
    }

    @Override
    public void addChild(BrowseItem item) {
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public BrowseItem getChildAt(int index) {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getApplication(position);
    }

    @Override
    public String getName(int index) {
        return getApplication(index).label;
    }

    @Override
    public String getTitle(int index) {
        String description = getApplication(index).description;
        // A missing description shows as empty text rather than null.
        return description != null ? description : "";
    }

    @Override
    public String getPath() {
        // The group heading is the apps menu string, the same for every row.
        return context.getString(R.string.menu_apps);
    }

    @Override
    public boolean isSelectableAt(int position) {
        return true;
    }

    @Override
    public int getOffset(int index) {
        // Returns the same drawable as getIconResId for every index; getLevel likewise returns one
        // fixed resource whatever the index.
        return R.drawable.mn_ic_apps;
    }

    @Override
    public int getLevel(int index) {
        return R.drawable.mn_ic_apps_hl;
    }

    @Override
    public ItemType getType() {
        return ItemType.APP_ITEM;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public int getSelectedIndex() {
        return focusedIndex;
    }

    @Override
    public void setSelectedIndex(int index) {
        // Only stored for getSelectedIndex; it is not checked against the size of items.
        focusedIndex = index;
    }

    @Override
    public void setSelected(int index, boolean selected) {
    }

    @Override
    public void setExpanded(boolean expanded) {
    }

    @Override
    public void setListener(ItemListener listener) {
    }
}
