package com.ixdario.philipstvapp.framework;

import com.opensource.widgets.HybridImageView;

/**
 * A node of the menus and result lists (home menu, devices, folders, playlists, search results):
 * it has a parent, children, indexed entries with names and icons, and a selected entry.
 */
public interface BrowseItem {

    BrowseItem getParent();

    /** Stores the node this one was opened from. */
    void addChild(BrowseItem parent);

    int getChildCount();

    BrowseItem getChildAt(int index);

    /** True once the entries are there. */
    boolean isEmpty();

    int getSize();

    Object getItem(int index);

    String getName(int index);

    String getTitle(int index);

    String getPath();

    boolean isSelectableAt(int index);

    /** Icon of an entry. */
    int getOffset(int index);

    /** Highlighted icon of an entry. */
    int getLevel(int index);

    ItemType getType();

    Object getValue();

    Object getTag();

    void setData(Object data);

    int getSelectedIndex();

    void setSelectedIndex(int index);

    void setSelected(int index, boolean selected);

    void setExpanded(boolean expanded);

    void setImage(HybridImageView image, int index);

    void setListener(ItemListener listener);
}
