/*
 * Presents a caller-supplied list of EPG Program objects as a flat, single-level BrowseItem for
 * catch-up TV search results. Each row reads its name, title and thumbnail URL from the Program at
 * that position. The focused position is only stored and reported back. Children, listeners, data,
 * selection and expansion are no-ops, so the adapter never nests.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.List;

public class CatchUpResultsAdapter implements BrowseItem {

    private final static String TAG = CatchUpResultsAdapter.class.getSimpleName();

    private final Context context;
    private final AppEngine engine;
    /**
     * Kept as passed in. getProgram casts each element to Program, so any other element type
     * throws ClassCastException, and positions outside 0..size-1 throw from List.get.
     */
    private final List items;

    /**
     * Defaults to 0, so position 0 reads as focused until setSelectedIndex is called.
     */
    private int focusedIndex;

    public CatchUpResultsAdapter(Context context, List items, AppEngine engine) {
        this.context = context;
        this.items = items;
        this.engine = engine;
    }

    private Program getProgram(int position) {
        return (Program) items.get(position);
    }

    @Override
    public void setImage(HybridImageView imageView, int position) {
        // With a null engine the loader is null, and setImageUrl receives null for it.
        ImageLoader imageLoader = engine != null ?
                engine.remoteManager.defaultImageLoader : null;

        imageView.setImageUrl(getProgram(position).thumbnailUrl, imageLoader);
    }

    @Override
    public BrowseItem getParent() {
        return null;
    }

    @Override
    public void setSelectedIndex(int index) {
        this.focusedIndex = index;
    }

    @Override
    public void setSelected(int index, boolean selected) {

    }


    @Override
    public void addChild(BrowseItem item) {

    }

    @Override
    public void setListener(ItemListener listener) {

    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public void setExpanded(boolean expanded) {

    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public String getName(int index) {
        Program program = getProgram(index);
        // A null list element gives a null name rather than an exception.
        return program != null ? program.title : null;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getProgram(position);
    }

    @Override
    public String getTitle(int index) {
        Program program = getProgram(index);
        // A null element gives an empty string here, while getName gives null.
        return program != null ? program.description : "";
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when the list has no elements, so callers must check getSize.
        return false;
    }

    @Override
    public int getSelectedIndex() {
        return focusedIndex;
    }

    @Override
    public BrowseItem getChildAt(int index) {
        return null;
    }

    @Override
    public String getPath() {
        // The section label is resolved from a string resource against the stored context on every
        // call.
        return context.getString(R.string.menu_catch_up_tv);
    }

    @Override
    public boolean isSelectableAt(int position) {
        return false;
    }

    @Override
    public int getOffset(int index) {
        // The same placeholder drawable is returned for every index.
        return R.drawable.lo_video_placeholder;
    }

    /**
     * Static, so the icon is available without an adapter instance.
     */
    public static int getHeaderIcon() {
        return R.drawable.mn_ic_search_catchuptv;
    }

    @Override
    public ItemType getType() {
        return ItemType.CUTV_ITEM;
    }

    @Override
    public int getLevel(int position) {
        // Ignores position and returns the same placeholder as getOffset.
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }
}
