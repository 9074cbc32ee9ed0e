/*
 * Exposes TV channel search hits as a flat BrowseItem backed by a public list that callers fill
 * after construction. Names come from the channel name, and titles come from the channel number as
 * text. Logos are not URLs. setImage asks the selected device's TV data manager for a channel key
 * and then a bitmap sized to the search icon dimensions. It replaces the image only when every
 * lookup succeeds. Focus starts at -1, meaning no row is focused until setSelectedIndex is called.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class ChannelResultsAdapter implements BrowseItem {

    private final static String TAG = ChannelResultsAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Public and filled directly by callers. Each element must be a Channel2, because getChannel
     * casts it.
     */
    public final List channels = new ArrayList();

    /**
     * -1 marks no focused row, and getSelectedIndex returns it unchanged.
     */
    private int focusedIndex = -1;

    public ChannelResultsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setImage(HybridImageView imageView, int position) {
        Channel2 ch = getChannel(position);
        // Any null along the chain (channel, engine, device, data manager, key or bitmap) leaves
        // the view's current image as it is.
        if (ch != null) {
            AppEngine engine = AppEngine.getInstance();
            if (engine != null && engine.selectedDevice != null) {
                TvDataManager dataManager = (TvDataManager) engine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                if (dataManager != null) {
                    // The channel id is first mapped to a key for the logo lookup. Without a key,
                    // no logo is requested.
                    String key = dataManager.getChannelIdOf(ch.getId());
                    if (key != null) {
                        // Width and height are read from dimension resources in pixels, so the
                        // bitmap fits the search icon slot.
                        Bitmap bitmap = dataManager.getChannelLogo(ch, key, context.getResources().getDimensionPixelSize(R.dimen.search_item_icon_width), context.getResources().getDimensionPixelSize(R.dimen.search_item_icon_height));
                        if (bitmap != null) {
                            // The URL source is cleared first, leaving the bitmap as the view's
                            // only image source.
                            imageView.setImageUrl(null, null);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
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
        Channel2 ch = getChannel(index);
        return ch != null ? ch.getName() : null;
    }

    @Override
    public int getSize() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public String getTitle(int index) {
        Channel2 ch = getChannel(index);
        // Concatenating with "" turns the number into text; for example, channel number 12 becomes
        // "12".
        return ch != null ? "" + ch.getNumber() : null;
    }

    @Override
    public boolean isEmpty() {
        // False even when the channel list is empty.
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

    private Channel2 getChannel(int index) {
        return (Channel2) channels.get(index);
    }

    @Override
    public String getPath() {
        // The section label comes from a string resource.
        return context.getResources().getString(R.string.cop_filter_tv_channels);
    }

    @Override
    public boolean isSelectableAt(int position) {
        return false;
    }

    @Override
    public int getOffset(int index) {
        // Constant placeholder, whatever the index.
        return R.drawable.lo_video_placeholder;
    }

    public static int getHeaderIcon() {
        return R.drawable.mn_ic_search_channels;
    }

    @Override
    public ItemType getType() {
        return ItemType.CHANNEL_ITEM;
    }

    @Override
    public int getLevel(int index) {
        // Same constant placeholder as getOffset.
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
