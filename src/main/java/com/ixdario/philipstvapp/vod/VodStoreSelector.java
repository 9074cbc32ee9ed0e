/*
 * Presents the VOD stores as a BrowseItem and starts data loading for the chosen store.
 * setExpanded clears the list and reloads it, from the local vod_store_table through
 * LoadVodStoresTask or, once the stored expiry time has passed, through a web request. While a
 * listener is set, the handler is registered on EventBus for VOD_STORE_LIST_RECIEVED.
 * handleMessage then stores the received list, notifies the listener and selects the first store.
 * setSelected picks a category and either loads that store's stored items or downloads them again
 * when they have expired.
 */
package com.ixdario.philipstvapp.vod;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.services.LoadVodStoresTask;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

public class VodStoreSelector
    implements BrowseItem, Handler.Callback
{
    private static final String        TAG            = VodStoreSelector.class
                                                              .getSimpleName();

    /**
     * stores holds Supplier entries. It is null until a store list event arrives and again after
     * setExpanded, and the size-based methods then report zero.
     */
    private List                 stores;

    private ItemListener               listener;

    /**
     * parent is set through addChild and read by getPath and getParent.
     */
    private BrowseItem                 parent;

    private int                        selectedIndex  = 0;

    /**
     * Handler(Callback) binds to the looper of the thread that creates this selector, so
     * handleMessage runs on that thread.
     */
    private final Handler              handler        = new Handler(this);

    private static final EventType[] MESSAGE_TYPES = new EventType[]{
            EventType.VOD_STORE_LIST_RECIEVED};

    /** {@inheritDoc} */
    @Override
    public final boolean isEmpty()
    {
        // Asks the loader to load genres, if it has none, before the child count is checked.
        AppEngine.getInstance().epgManager.vodRecommender.loadGenresIfEmpty();
        return getChildCount() != 0;
    }

    /** {@inheritDoc} */
    @Override
    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    /** {@inheritDoc} */
    @Override
    public final BrowseItem getChildAt(int index)
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public final void setSelectedIndex(int position)
    {
        selectedIndex = position;
    }

    /** {@inheritDoc} */
    @Override
    public final void setSelected(int index, boolean selected)
    {
        if (stores != null
            && selected)
        {
            selectedIndex = index;
            VodDataLoader vodMgr = AppEngine.getInstance().epgManager.vodRecommender;
            
            vodMgr.selectedSupplier = (Supplier) stores.get(index);

            VodCategory vodCategory = VodCategory.RECOMMENDED;
            Supplier selectedSupplier = vodMgr.selectedSupplier;
            
            boolean isDataExpired = false;
            String storeId = null;
            
            if (vodMgr.listener != null)
            {
                vodMgr.listener.resetSelection();
            }
            
            // Personal recommendations when enabled, otherwise the most popular items
            if (Preferences
                    .getBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION) && selectedSupplier != null && selectedSupplier.supplierId != null && selectedSupplier.supplierId.equals("-1"))
            {
                // Both personal-recommendation branches pick RECOMMENDED, whether the store id is
                // -1 or anything else; only a disabled preference gives POPULAR.
                vodCategory = VodCategory.RECOMMENDED;
            }
            else if (Preferences
                    .getBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION))
            {
                vodCategory = VodCategory.RECOMMENDED;
            }
            else
            {
                vodCategory = VodCategory.POPULAR;
            }
            
            if (selectedSupplier != null)
            {
                storeId = selectedSupplier.supplierId;
                // Expiry is checked per store and category value. With no selected supplier,
                // isDataExpired stays false and storeId stays null, so the stored items are
                // loaded.
                isDataExpired = vodMgr.isDataExpiredForFilter(selectedSupplier, vodCategory.value);
            }
            
            // Expired data is downloaded again, otherwise the stored items are loaded
            if (!isDataExpired)
            {
                vodMgr.loadCutvItems(storeId, vodCategory.value);
            }
            else
            {
                vodMgr.recordSelection(storeId, vodCategory.value);
                vodMgr.downloadVodData(selectedSupplier, vodCategory, null);
            }
        }
        else
        {
            // A deselect, or any call before stores arrive, loads nothing; the index resets to 0
            // only when stores exist.
            if (stores != null)
            {
                selectedIndex = 0;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int getChildCount()
    {
        return stores != null ? stores.size() : 0;
    }

    /** {@inheritDoc} */
    @Override
    public final String getName(int position)
    {
        // Returns null for a position at or past the list size, or when there is no list yet.
        String name = null;
        if (stores != null
            && stores.size() > position)
        {
            Supplier store = (Supplier) getItem(position);
            if (store != null)
            {
                // The supplier id -1 is shown with the localized vod_view_allstores string instead
                // of the store's own name.
                if (store.supplierId != null && store.supplierId
                        .equalsIgnoreCase("-1"))
                {
                    name = DeviceUtils.getContext().getString(R.string.vod_view_allstores);
                }
                else
                {
                    name = store.name;
                }
            }
        }
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public final String getPath()
    {
        if (parent != null)
        {
            // The path is the name the parent currently has selected, or an empty string when
            // there is no parent.
            return parent.getName(parent.getSelectedIndex());
        }
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSelectableAt(int position)
    {
        return stores != null
               && stores.size() > position;
    }

    /** {@inheritDoc} */
    @Override
    public final int getOffset(int position)
    {
        // getOffset and getLevel return fixed drawable resource ids, the same for every position.
        return R.drawable.mn_ic_cb_phone;
    }

    /** {@inheritDoc} */
    @Override
    public final int getSize()
    {
        return stores != null ? stores.size() : 0;
    }

    /** {@inheritDoc} */
    @Override
    public final ItemType getType()
    {
        return ItemType.VOD_ITEM;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getItem(int position)
    {
        // No null or range check is made here; isSelectableAt reports which positions are valid.
        return stores.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public final int getLevel(int position)
    {
        return R.drawable.mn_ic_cb_phone_hl;
    }

    /** {@inheritDoc} */
    @Override
    public final String getTitle(int position)
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getTag()
    {
        return null;
    }

    @Override
    public final Object getValue()
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public final void setListener(ItemListener itemListener)
    {
        // Registration follows the listener. A non-null listener registers the handler when none
        // was set before, null unregisters it, and replacing one listener with another keeps the
        // single registration.
        if (itemListener == null)
        {
            EventBus.unregister(handler, MESSAGE_TYPES);
        }
        else
        {
            if (listener == null)
            {
                EventBus.register(handler, MESSAGE_TYPES);
            }
        }
        this.listener = itemListener;
    }

    /** {@inheritDoc} */
    @Override
    public final void addChild(BrowseItem browseItem)
    {
        this.parent = browseItem;
    }

    /** {@inheritDoc} */
    @Override
    public final void setData(Object data)
    {

    }

    /** {@inheritDoc} */
    @Override
    public final void setExpanded(boolean expanded)
    {
        // stores is cleared first, so until a new list arrives the selector reports no children.
        stores = null;
        
        VodDataLoader vodMgr = AppEngine.getInstance().epgManager.vodRecommender;
        
        boolean isVodCardStale = false;
        
        if (vodMgr.vodService != null)
        {
            // Only the first row's RECOM_EXPIRY_TIME is read. An empty table leaves recomExpTime
            // at 0, which is before now, so the stores count as stale.
            String query = "SELECT RECOM_EXPIRY_TIME FROM vod_store_table";
            Cursor vodCursor = null;
            vodCursor = vodMgr.vodService.cutvVodDatabase.database.rawQuery(query, null);
            long recomExpTime = 0;
            if (vodCursor != null)
            {
                if (vodCursor.moveToFirst())
                {
                    recomExpTime = vodCursor.getLong(vodCursor
                            .getColumnIndex("RECOM_EXPIRY_TIME"));
                }
                vodCursor.close();
            }
            
            // The stored value is compared with System.currentTimeMillis as epoch milliseconds;
            // any value below the current time leads to the download branch.
            if (recomExpTime < System.currentTimeMillis())
            {   //fetch from source
                isVodCardStale = true;
            }
        }
        
        if (!isVodCardStale)
        {
            // Fresh stores are read from the local database by posting LoadVodStoresTask to
            // cutvVodDatabase.
            CutvService vodService = vodMgr.vodService;
            vodService.cutvVodDatabase.post(new LoadVodStoresTask(vodService, vodMgr));
        }
        else
        {
            // The stored token is preferred; when it is missing or empty, the EPG manager supplies
            // one.
            String userToken = Preferences.getString(SettingKey.GN_TOKEN);
            if (userToken == null || userToken.isEmpty())
            {
                userToken = vodMgr.epgManager.getGnAuthToken();
            }
            // ensureConfig runs before the URL is built, because the URL reads baseUrl, deviceId,
            // providersGroup and nettvVersion from the loader.
            vodMgr.ensureConfig();
            // The hash parameter is a random number below 1000000, so request URLs usually differ
            // between calls.
            String urlStores = vodMgr.baseUrl + "getvodsuppliers" + "?usertoken=" + userToken + "&deviceid=" + vodMgr.deviceId + "&providersgroup=" + vodMgr.providersGroup + "&nettvversion=" + vodMgr.nettvVersion + "&hash=" + DeviceUtils.randomInt(1000000);
            
            // The request is a high-priority GET, and its reply goes to a StoreListResponseHandler
            // tied to the loader and to this request.
            DownloadRunnable jsonRequest = new DownloadRunnable(vodMgr.requestQueue, Priority.HIGH,
                    urlStores, HttpMethod.GET, null, null, ContentEncoding.NONE, vodMgr.gnToken, 2, null, false);
            jsonRequest.listener = new StoreListResponseHandler(vodMgr, jsonRequest);
            jsonRequest
                    .submit();
        }
        vodMgr.loadGenresIfEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public final void setImage(HybridImageView view, int position)
    {

    }

    /** {@inheritDoc} */
    @Override
    public final BrowseItem getParent()
    {
        return this.parent;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Only VOD_STORE_LIST_RECIEVED is acted on, and only when msg.obj is a List; every message
        // returns false.
        EventType type = EventType.fromValue(msg.what);
        switch (type)
        {
            case VOD_STORE_LIST_RECIEVED:
            {
                if (msg.obj != null
                    && msg.obj instanceof List)
                {
                    stores = (List) msg.obj;
                    // The listener hears of the new list before the first store is selected, and
                    // that selection starts loading the store's items. A listener is present here
                    // because setting one is what registers the handler.
                    this.listener.onItemChanged(this);
                    setSelected(0, true);
                    selectedIndex = 0;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }
}
