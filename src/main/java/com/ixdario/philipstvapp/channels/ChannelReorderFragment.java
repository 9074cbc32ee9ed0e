/*
 * Shows the current channel list in a draggable grid so the user can reorder it, and sends the new
 * order to the TV when the screen stops. The lifecycle sets things up in order: onCreateView finds
 * the grid, onAttach keeps the launcher activity, and onActivityCreated wires the listeners,
 * builds the adapter and captures mProxy. A long press starts a drag. The grid's drag listener
 * then calls onChange, which ends the drag and marks the order as changed. Between onStart and
 * onStop the handler gets three bus events and posts a user notification when the TV context,
 * network or capability no longer allows editing.
 */
package com.ixdario.philipstvapp.channels;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ListCallback;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.DraggableChannelGridView;
import com.ixdario.philipstvapp.widgets.LayoutListener2;

public class ChannelReorderFragment extends BaseMainFragment implements Handler.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LayoutListener2
{
    private static final String logTag2 = ChannelReorderFragment.class.getSimpleName();
    /**
     * Event types the handler is registered for in onStart; the same array must be passed to
     * unregister in onStop so every registration is removed.
     */
    private static final EventType[] watchedMessages =  {
	EventType.TVC_CONTEXT_CHANGED,
	EventType.NM_NETWORK_CHANGED,
	EventType.ADM_TV_CAPABILITY_LOST,
    };

    private DraggableChannelGridView mGridView = null;
    public ChannelReorderAdapter mAdapter = null;
    private JeevesLauncherActivity mActivity = null;
    /**
     * Set by onChange after a drag and cleared in onStop, so the order is sent at most once per
     * stop.
     */
    public boolean mHasPendingChanges = false;
    public String mChannelTitle = null;
    /**
     * Handler built with this fragment as its Callback, so posted bus events arrive in
     * handleMessage on the looper of the creating thread.
     */
    private final Handler mHandler = new Handler(this);
    /**
     * TV_DATA_MANAGER capability of the selected device, captured in onActivityCreated; while it
     * is null onStop sends nothing.
     */
    public TvDataManager mProxy;

    @Override
    public final ScreenId getScreenName()
    {
	return ScreenId.CHANNEL_REORDER;
    }

    @Override
    public final boolean allowsBackNavigation()
    {
	return false;
    }

    /**
     * True only when the grid is scrolled fully to the bottom: the last adapter item is the last
     * visible position and its view's bottom equals the grid's measured height. Example: 20 items
     * with positions 12 to 19 visible gives child index 19 - 12 = 7, and that child must end
     * exactly at the grid's height.
     */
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

    /**
     * Returns false once the grid has scrolled away from the top, meaning a non-empty list whose
     * first visible position is not 0 or whose first child is missing or not at top 0. It returns
     * true for an empty list or before the views exist.
     */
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
    public final void onShown() {

	super.onShown();

	// Depends on onAttach having stored a JeevesLauncherActivity; otherwise mActivity is null
	// here.
	TopBar h = mActivity.topBar;
	h.setTitle(mChannelTitle);
	h.setupLeftButton(false);
    }

    @Override
    public boolean handleMessage(Message e)
    {
	// Each handled event checks one condition and, when it fails, posts APP_NOTIFICATION_DATA_ADD
	// with a message and an AppEvent code. Unknown events fall through to default.
	EventType t = EventType.fromValue(e.what);
	boolean con = false;

	switch (t) {
	    // Counts as connected only when the selected device reports one of the five WATCH_BC
	    // states; a missing device or a null status posts the "switch to watch TV" notice.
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
		    // Connected only when the network name stored for the device equals the name of the
		    // phone's current network.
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
	// Returning false lets Handler run its own handleMessage as well, which does nothing on a
	// plain Handler.
	return false;
    }
    @Override
    public final void onChange()
    {
	// Undoes what onItemLongClick started: it clears the flag, lets parents intercept touches
	// again and stops the drag animation if that is enabled. Then it records that the order
	// changed.
	if (mGridView.isDragging) {
	    DraggableChannelGridView grid = mGridView;
	    grid.isDragging = false;
	    grid.requestDisallowInterceptTouchEvent(false);
	    if (DraggableChannelGridView.isDragAnimationEnabled()) {
		grid.stopDrag(true);
	    }
	}
	mHasPendingChanges = true;
    }

    @Override
    public void onActivityCreated(Bundle b) {

        super.onActivityCreated(b);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnDragListener(this);

        TvDataManager m = getDataManager();
        // The adapter is filled with the list for the current channel type, read from the
        // fragment's data manager.
        String listId = m.channelManager.getCurrentChannelType();
        mAdapter = new ChannelReorderAdapter(this, getActivity(), m.getChannelListOf(listId));
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
	AppEngine engine = getEngine();
	// Assumes a selected device exists; mProxy is later used by onStop to send the order.
	mProxy = (TvDataManager) engine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Any other host activity leaves mActivity null.
        if (!(a instanceof JeevesLauncherActivity)) {
        } else {
            mActivity = (JeevesLauncherActivity) a;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState) {
	View set = inflater.inflate(R.layout.channel_reorder_fragment, v, false);
	mGridView = (DraggableChannelGridView) set.findViewById(R.id.channel_reorder_grid);
	return set;
    }

    @Override
    public void onDetach() {
	// The views and adapter are dropped here; isPlayerVisible, hasActionBar and onStop check for
	// null before using them.
	mGridView = null;
	mAdapter = null;
	super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// NOP
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// Records the long press, then stops parent views from intercepting touches so the grid keeps
	// the gesture for the drag.
	Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_LONG_PRESS, "Channel Reorder", -1L);
	// enable drag
	DraggableChannelGridView grid = mGridView;
	grid.requestDisallowInterceptTouchEvent(true);
	if (DraggableChannelGridView.isDragAnimationEnabled()) {
	    grid.startDrag();
	}

	// A drag view is requested only for a real position and when the grid has a drag listener,
	// which onActivityCreated sets.
	if (position != -1 && grid.dragListener != null) {
	    grid.getDragView(position);
	}
	grid.isDragging = true;

	// Returning false leaves the long click unconsumed by the AdapterView.
	return false;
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
	EventBus.unregister(mHandler, watchedMessages);
	// the new order goes to the TV when the user leaves the screen; a failure is reported as the other favourite edits
	if (mHasPendingChanges && mProxy != null && mAdapter != null) {
	    // The returned callback can be null, in which case no order is sent.
	    ListCallback reorder = DeviceFunctionFactory.createVolumeFunction(mProxy.favouriteManager.device, mProxy.channelManager.getCurrentChannelType(), mProxy.favouriteManager);
	    if (reorder != null) {
		ArrayList order = new ArrayList();
		// Sends the ids in the adapter's current item order; each id is parsed with
		// Integer.valueOf, so a non-numeric id throws NumberFormatException.
		for (Object channel : mAdapter.items) {
		    order.add(Integer.valueOf(((Channel2) channel).getId()));
		}
		reorder.onList(order);
	    }
	    // Cleared even when no callback could be created, so those edits are not retried on a
	    // later stop.
	    mHasPendingChanges = false;
	}
	super.onStop();
    }
}
