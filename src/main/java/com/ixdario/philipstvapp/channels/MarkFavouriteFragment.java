/*
 * Lets the user toggle channels as favourites in a grid, tracking changes in the data manager's
 * favourite sync object for a later update. onActivityCreated clears
 * favouriteManager.selectedChannels and fills it with every channel of the current list. It then
 * attaches a FavouriteChannelAdapter that reads that map through getChannelMap. Each tap moves a
 * channel in or out of selectedChannels, records its id in addedChannelIds or removedChannelIds so
 * that neither list also holds it, and asks for a favourite update 30 seconds later. Bus events
 * are handled exactly as on the reorder screen, between onStart and onStop.
 */
package com.ixdario.philipstvapp.channels;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.FavouriteChannelSync;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.ChannelGridView;

import java.util.List;
import java.util.Map;

public class MarkFavouriteFragment extends BaseMainFragment implements Handler.Callback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    private static final String logTag3 = MarkFavouriteFragment.class.getSimpleName();
    private static final EventType[] watchedMessages =  {
	EventType.TVC_CONTEXT_CHANGED,
	EventType.NM_NETWORK_CHANGED,
	EventType.ADM_TV_CAPABILITY_LOST,
    };
    private ChannelGridView mGridView = null;
    private JeevesLauncherActivity mActivity = null;
    private FavouriteChannelAdapter mAdapter = null;
    public String mChannelTitle = null;
    /**
     * Set from the selected device's TV_DATA_MANAGER capability in onActivityCreated;
     * getChannelMap and onItemClick use it without a null check.
     */
    public TvDataManager dataManager = null;
    private final Handler mHandler = new Handler(this);

    @Override
    public final ScreenId getScreenName()
    {
	return ScreenId.CHANNEL_FAV;
    }

    @Override
    public final boolean allowsBackNavigation()
    {
	return false;
    }

    @Override
    public final boolean isLoading()
    {
	return true;
    }

    @Override
    public final void onShown()
    {
	super.onShown();

	TopBar h = mActivity.topBar;
	h.setTitle(mChannelTitle);
	h.setupLeftButton(false);
    }

    @Override
    public final boolean hasActionBar()
    {
	boolean v = true;

	if (mAdapter != null && mGridView != null)
	{
	    View c = mGridView.getChildAt(0);
	    if (mAdapter.getCount() != 0 && (mGridView.getFirstVisiblePosition() != 0 || c == null || c.getTop() != 0))
	    {
		v = false;
	    }
	}
	return v;
    }

    @Override
    public boolean handleMessage(Message e)
    {
	EventType t = EventType.fromValue(e.what);
	boolean con = false;

	switch (t) {
	    case TVC_CONTEXT_CHANGED: {
		AppDevice d = getEngine().selectedDevice;
		if (d != null) {
		    com.ixdario.philipstvapp.tvdata.ScreenId s = d.settings.status;
		    new StringBuilder("tvContext ").append(s);
		    if (s != null) {
			switch (s) {
			    case WATCH_BC:
			    case WATCH_BC_PLAYSTATE:
			    case WATCH_BC_OPTIONS:
			    case WATCH_BC_AUTOSHARE:
			    case WATCH_BC_SETTINGS:
				con = true;
			}
		    }
		}
		if (!con) {
		    String message = getResources().getString(R.string.notify_fav_switch_watchtv);
		    BaseEventSource mEventSource = new BaseEventSource(message, AppEvent.CHANNEL_FAV_DEVICE_NOT_PAIRED);
		    EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, mEventSource);
		}
		break;
	    }
	    case NM_NETWORK_CHANGED: {
		AppDevice aDevice = null;
		AppEngine engine;
		if ((engine = AppEngine.getInstance()) != null) {
		    aDevice = engine.selectedDevice;
		}
		if (aDevice != null) {
		    con = aDevice.dbDevice.networkName.equals(AppUtils.getNetworkName((Context)mActivity));
		}
		if (!con) {
		    String message = getResources().getString(R.string.notify_fav_connect_device);
		    BaseEventSource mEventSource = new BaseEventSource(message, AppEvent.TV_NETWORK_CHANGED);
		    EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, mEventSource);
		}
		break;
	    }
	    case ADM_TV_CAPABILITY_LOST: {
		/* Disconnect case */
		if (getDeviceManager().hasCapability(ServiceType.JSON_NOTIFICATION) == false) {
		    String message = getResources().getString(R.string.notify_fav_switch_on_tv);
		    BaseEventSource mEventSource = new BaseEventSource(message, AppEvent.TV_STANDBY);
		    EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, mEventSource);
		}
		break;
	    }
	    default:
		break;
	}
	return false;
    }

    /**
     * Returns the favourite manager's live map itself, so the adapter sees each toggle as soon as
     * onItemClick changes it.
     */
    public final Map getChannelMap()
    {
	return dataManager.favouriteManager.selectedChannels;
    }
    @Override
    public void onActivityCreated(Bundle b)
    {
	super.onActivityCreated(b);
	mGridView.setOnItemClickListener(this);

	// The adapter gets the fragment's data manager, while the selection map comes from the device
	// capability stored in dataManager.
	TvDataManager m = getDataManager();
	AppEngine engine = getEngine();
	AppDevice aDevice = engine.selectedDevice;

	dataManager = (TvDataManager) aDevice.getCapability(ServiceType.TV_DATA_MANAGER);
	if (dataManager != null)
	{
	    // Emptied before seeding, so selections from an earlier visit do not carry over.
	    dataManager.favouriteManager.selectedChannels.clear();
	    List<Channel2> lst = dataManager.favouriteManager.dataManager.getChannelListOf(
		    dataManager.favouriteManager.dataManager.channelManager.getCurrentChannelType());

	    if (lst != null)
	    {
		int i, k;
		k = lst.size();
		for (i = 0; i < k; i++)
		{
		    new StringBuilder("ChannelItem ").append(lst.get(i));
		    // Keyed by channel id; a repeated id keeps only its last channel.
		    dataManager.favouriteManager.selectedChannels.put(lst.get(i).getId(), lst.get(i));
		}
	    }
	}
	mAdapter = new FavouriteChannelAdapter(m, this);
	mGridView.setAdapter(mAdapter);
	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity a)
    {
	super.onAttach(a);

	if (a instanceof JeevesLauncherActivity)
	{
	    mActivity = (JeevesLauncherActivity) a;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState)
    {
	View set = inflater.inflate(R.layout.channel_favourite_fragment, v, false);
	mGridView = (ChannelGridView) set.findViewById(R.id.channel_favourite_grid);
	return set;
    }

    @Override
    public void onDetach()
    {
	mGridView = null;
	mAdapter = null;
	super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	ImageView i = (ImageView) view.findViewById(R.id.select_indicator);

	// Requests a favourite update after 30 × 1000 = 30 000 ms on every tap.
	dataManager.scheduleFavouriteUpdate(30L * DateUtils.SECOND_IN_MILLIS);

	Channel2 c = (Channel2) mAdapter.getItem(position);
	String g = c.getId();
	// Toggle traced for channel id "5" that starts as a favourite. The first tap adds 5 to
	// removedChannelIds, drops it from addedChannelIds and from the map. A second tap puts it back
	// in the map, adds 5 to addedChannelIds and drops it from removedChannelIds.
	boolean isFavourite = dataManager.favouriteManager.selectedChannels.containsKey(g);
	if (isFavourite)
	{
	    FavouriteChannelSync fm = dataManager.favouriteManager;
	    // The string id is parsed with Integer.valueOf, so the change lists hold Integers.
	    Integer channelId = Integer.valueOf(((Channel2) fm.selectedChannels.get(g)).getId());
	    // If the id is already queued for removal, the map and both lists are left unchanged.
	    if (!fm.removedChannelIds.contains(channelId))
	    {
		fm.removedChannelIds.add(channelId);
		if (fm.addedChannelIds.contains(channelId))
		{
		    fm.addedChannelIds.remove(channelId);
		}
		fm.selectedChannels.remove(g);
	    }
	    new StringBuilder("After removing mAddedChannelList ").append(fm.addedChannelIds);
	    new StringBuilder("mRemovedChannelList ").append(fm.removedChannelIds);
	    isFavourite = false;
	}
	else
	{
	    FavouriteChannelSync fm = dataManager.favouriteManager;
	    // Guards against adding the same channel twice to addedChannelIds.
	    if (!fm.selectedChannels.containsKey(g))
	    {
		fm.selectedChannels.put(g, c);
		Integer channelId = Integer.valueOf(c.getId());
		fm.addedChannelIds.add(channelId);
		if (fm.removedChannelIds.contains(channelId))
		{
		    fm.removedChannelIds.remove(channelId);
		}
		new StringBuilder("After adding mRemovedChannelList ").append(fm.removedChannelIds);
		new StringBuilder(" mAddedChannelList ").append(fm.addedChannelIds);
	    }
	}
	//       Set the select status.
	i.setSelected(!isFavourite);

	// Redraws all rows so each indicator is rebuilt from the selection map.
	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
    {
	// nop
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1)
    {
	// nop
    }

    @Override
    public final boolean isPlayerVisible()
    {
	boolean r = false;

	if (mAdapter != null && mGridView != null)
	{
	    int p, n, k, f;
	    View v;

	    k = mAdapter.getCount();
	    f = mGridView.getFirstVisiblePosition();   // FPVP - first partial visible position
	    p = mGridView.getLastVisiblePosition();    // LPVP - last partial visible position
	    v = mGridView.getChildAt(p - f);
	    n = mGridView.getMeasuredHeight();

	    if (k - 1 == p && v != null && (v.getBottom() == n))
	    {
		r = true;
	    }
	}
	return r;
    }

    @Override
    public void onStart()
    {
	super.onStart();
	EventBus.register(mHandler, watchedMessages);
    }

    @Override
    public void onStop()
    {
	// Unregisters with the same array used in onStart.
	EventBus.unregister(mHandler, watchedMessages);
	super.onStop();
    }
}
