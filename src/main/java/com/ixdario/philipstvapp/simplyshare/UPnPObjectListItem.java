/*
 * Wraps a fixed array of media objects as a flat BrowseItem that has no parent and no children.
 * The key passed in is returned as its path. Per-index title and name come from string fields 14
 * and 0 of each object. The type comes from the media class that all objects share. Most tree
 * operations are empty or return fixed values. The selected index and a data tag are simply stored
 * and returned.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UPnPObjectListItem implements BrowseItem
{
    private static final String TAG = UPnPObjectListItem.class.getSimpleName();
    private final String key;
    private Object tag;
    private int position;

    /**
     * Starts as an empty list, so a null array still gives size 0.
     */
    private List<UPnPAVObject> items = new ArrayList<UPnPAVObject>();

    // Shared media class of all items, or -1 when they differ
    private int mediaClass = -1;

    public UPnPObjectListItem(final UPnPAVObject[] items, final String key)
    {
        this.key = key;
        if (items == null)
            return;

        // Arrays.asList gives a fixed-size view backed by the caller's array, so later writes to
        // that array show up here.
        this.items = Arrays.asList(items);
        if (this.items.size() <= 0)
            return;

        // Field 9 of the first item is compared with every item; for example, classes 3, 3, 3 keep
        // 3 (VIDEO), while 3, 4 drop to -1 (MIXED).
        mediaClass = this.items.get(0).getIntegerValue(9);
        for (int i = 0; i < this.items.size(); i++)
        {
            if (mediaClass != this.items.get(i).getIntegerValue(9))
            {
                mediaClass = -1;
                return;
            }
        }
    }

    @Override
    public BrowseItem getParent()
    {
        return null;
    }

    @Override
    public BrowseItem getChildAt(int index)
    {
        return null;
    }

    @Override
    public void setSelectedIndex(int index)
    {
        position = index;
    }

    @Override
    public int getChildCount()
    {
        return 0;
    }

    @Override
    public void setSelected(int childIndex, boolean selected)
    {

    }

    @Override
    public void addChild(BrowseItem item)
    {

    }

    @Override
    public String getTitle(int index)
    {
        // index must lie within 0 to getSize() - 1, or the list throws IndexOutOfBoundsException.
        return items == null ? null : items.get(index).getStringValue(14);
    }

    @Override
    public String getName(int index)
    {
        return items == null ? null : items.get(index).getStringValue(0);
    }

    @Override
    public String getPath()
    {
        return key;
    }

    @Override
    public int getSize()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index)
    {
        return items == null ? null : items.get(index);
    }

    @Override
    public Object getValue()
    {
        // Each call returns a new array in the current item order.
        return items.toArray(new UPnPAVObject[items.size()]);
    }

    @Override
    public Object getTag()
    {
        return tag;
    }

    @Override
    public void setData(Object object)
    {
        // Whatever is stored here is what getTag returns.
        tag = object;
    }

    @Override
    public void setExpanded(boolean extended)
    {

    }

    @Override
    public int getOffset(int index)
    {
        return 0;
    }

    @Override
    public void setListener(ItemListener listener)
    {

    }

    @Override
    public int getSelectedIndex()
    {
        // Returns the value last passed to setSelectedIndex, unchecked against the size; it is 0
        // before any call.
        return position;
    }

    @Override
    public boolean isSelectableAt(int index)
    {
        return true;
    }

    @Override
    public ItemType getType()
    {
        ItemType type;
        switch (mediaClass)
        {
            case 2:
                type = ItemType.AUDIO;
                break;
            case 3:
                type = ItemType.VIDEO;
                break;
            case 4:
                type = ItemType.IMAGE;
                break;
            case -1:
                type = ItemType.MIXED;
                break;
            default:
                type = ItemType.MIXED;
                break;
        }

        return type;
    }

    @Override
    public boolean isEmpty()
    {
        return true;
    }

    @Override
    public void setImage(HybridImageView image, int orientation)
    {

    }

    @Override
    public int getLevel(int itemLevel)
    {
        return 0;
    }
}
