/*
 * Shows the channels of the active list in a grid whose header is a sort bar holding a list picker
 * and add, rename and reorder buttons. Bus events reach handleMessage through the handler. List
 * and data events rebuild the picker and grid, while context, capability and network events go to
 * handleNotification, which greys the buttons and posts an explanatory notification. updateSortBar
 * decides whether the buttons appear, from the device model and the current list's modifiable
 * flag. The three buttons act only when the device has JSON notification capability, is watching
 * broadcast and shares the phone's network. Views are built in onCreateView and wired in
 * onActivityCreated, and bus registration lasts from onStart to onStop.
 */
package com.ixdario.philipstvapp.channels;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.ChannelGridView;
import com.ixdario.philipstvapp.widgets.IndexListener;
import com.ixdario.philipstvapp.widgets.ListPicker;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends BaseMainFragment implements Handler.Callback, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IndexListener {
	
	private static final String TAG = ChannelListFragment.class.getSimpleName();

	/**
	 * Registered in onStart and unregistered in onStop with this same array, so any event handled
	 * in handleMessage must also be listed here.
	 */
	private static final EventType[] NOTIFICATION_EVENTS = new EventType[] {
		EventType.CHANNEL_LIST_RECEIVED,
 		EventType.USER_ACTIVE_CHANNEL_LIST_CHANGED,
		EventType.CHANNEL_LOGO_FETCHED, 
 		EventType.CHANNEL_MASTER_TABLE_UPDATED,
 		EventType.TV_DATA_MANAGER_READY,
 		EventType.TVC_CONTEXT_CHANGED,
 		EventType.NM_NETWORK_CHANGED,
 		EventType.ADM_TV_CAPABILITY_LOST,
 		EventType.CHANNEL_FAV_SYNC_FAILED,
 		EventType.ADM_TV_CAPABILITY_ADDED,
 		EventType.CURRENT_PROGRAMS_UPDATED
	};
	
	/**
	 * Kept parallel: position i of channelNames is the text the picker shows, and position i of
	 * channelIds is the list id activated when that entry is picked.
	 */
	private final List channelIds = new ArrayList();
	private final List channelNames = new ArrayList();

	/**
	 * Read from dimension resources in onCreateView; updateSortBar applies the default height when
	 * the edit buttons are hidden and the favourite height when they are shown.
	 */
	private int defaultSortBarHeight;
	private int favSortBarHeight;

	/**
	 * Uses this fragment as the callback, so every bus message posted to it ends up in
	 * handleMessage.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * A single dialog instance per fragment, shown again on each rename click.
	 */
	private final ChannelFavouriteRenameDialog renameDialog = new ChannelFavouriteRenameDialog();
	
	private ListPicker sortPicker = null;
	private ChannelListAdapter adapter = new ChannelListAdapter(this);
	private ChannelGridView channelGrid = null;
	private RelativeLayout inlineMessage = null;
	private TextView emptyMessageView = null;
	/**
	 * Updated by onScrollStateChanged and reported by isSearchable.
	 */
	private boolean isScrolling = false;
	
	/**
	 * Recomputed by every updateSortBar call; while false, handleNotification ignores all events.
	 */
	private boolean canEditChannels = false;
	
	private Button addButton = null;
	private Button renameButton = null;
	private Button reorderButton = null;
	private RelativeLayout sortBar = null;
	
	/**
	 * Filled once in onStart from the engine, and only when still null.
	 */
	EpgManager channelData = null;

	/**
	 * True only for the five watch-broadcast states of the selected device; a missing device or a
	 * null status gives false.
	 */
	private boolean isWatchingBroadcast() {
        AppDevice selectedDevice = getEngine().selectedDevice;
        if (selectedDevice != null) {
            com.ixdario.philipstvapp.tvdata.ScreenId tvContext = selectedDevice.settings.status;
            new StringBuilder("tvContext ").append(tvContext);
            if (tvContext != null) {
                switch (tvContext) {
                case WATCH_BC_PLAYSTATE:
                case WATCH_BC_AUTOSHARE:
                case WATCH_BC_OPTIONS:
                case WATCH_BC_SETTINGS:
                case WATCH_BC:
                    return true;
                default:
                    break;
                }
            }
        }
        return false;
    }
	
	/**
	 * Each case re-checks its own condition and greys the buttons and posts a notification only
	 * when the condition really fails. Entering broadcast again is the only path here that turns
	 * the button text black again.
	 */
	private void handleNotification(EventType msgType) {
		if(canEditChannels){
			switch (msgType) {
			case TVC_CONTEXT_CHANGED:
				if (isWatchingBroadcast()) {
					enableSortButtons();
					
				}else{
					disableSortButtons();
					
					String message = getResources().getString(R.string.notify_fav_switch_watchtv);
					
					BaseEventSource notification = new BaseEventSource(message, AppEvent.CHANNEL_FAV_DEVICE_NOT_PAIRED);
					EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, notification);
				}
				return;
			case ADM_TV_CAPABILITY_LOST:
				// Asks the device manager, not the selected device, whether JSON notification
				// capability is still present.
				if (!getDeviceManager().hasCapability(ServiceType.JSON_NOTIFICATION)) {
					disableSortButtons();
					
					String message = getResources().getString(R.string.notify_fav_switch_on_tv);
					
					BaseEventSource notification = new BaseEventSource(message, AppEvent.TV_STANDBY);
					EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, notification);
				}
				return;
			case NM_NETWORK_CHANGED:
				if (!isSameNetworkAsDevice()) {
					disableSortButtons();
					
					String message = getResources().getString(R.string.notify_fav_connect_device);
					BaseEventSource notification = new BaseEventSource(message, AppEvent.TV_NETWORK_CHANGED);
					EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, notification);
				}
				return;
			default:
				return;
			}
		}
	}
	
	/**
	 * Picks one of four states: active channels present shows the grid; an empty active list with
	 * other channels available shows a no-content message; no channels at all hides the grid; no
	 * data manager asks the user to switch on the TV.
	 */
	private void refreshContent() {
    	TvDataManager tvData = getDataManager();
    	if(tvData != null){
    		 if (tvData.getActiveChannelCount() > 0) {
		    	 inlineMessage.setVisibility(View.GONE);
		    	 channelGrid.setVisibility(View.VISIBLE);
		    	 adapter.notifyDataSetChanged();
    		   } else {
			    	 inlineMessage.setVisibility(View.VISIBLE);
			    	 // The grid stays visible because the sort bar is its header, so the picker
			    	 // remains reachable to switch to a non-empty list.
			    	 channelGrid.setVisibility(View.VISIBLE);
			    	 
			    	 if(tvData.channelManager.getTotalChannelCount() > 0){
		    			 emptyMessageView.setText(getResources().getString(R.string.cop_no_content));
		    			 emptyMessageView.setOnClickListener(null);
		    		 }else{
		    		 
		    	     // No channels available		
		    	     channelGrid.setVisibility(View.GONE);
		
		    	     if(getEngine().selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION)){
		    	    	 emptyMessageView.setText(getResources().getString(R.string.pairing_no_channel));
		    	    	 emptyMessageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tb_ic_now_playing); 
		    	    	 // emptyMessageView has the id epg_content_alert, so a tap goes to
		    	    	 // onClick, which expands the launcher's right container.
		    	    	 emptyMessageView.setOnClickListener(this);
		    	     
		    	     }else{
		    	    	 emptyMessageView.setText(getResources().getString(R.string.player_turn_on_tv));
		    	    	 emptyMessageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    	    	 emptyMessageView.setOnClickListener(null);
		    	     }
		    	   }    		  
    	   }
    	}else {
           channelGrid.setVisibility(View.GONE);
           inlineMessage.setVisibility(View.VISIBLE);
           emptyMessageView.setText(getResources().getString(R.string.player_turn_on_tv));
           emptyMessageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
           emptyMessageView.setOnClickListener(null);
         }
    }
	
	/**
	 * Compares the selected device's stored network name with the phone's current one; a missing
	 * engine or device counts as a different network.
	 */
	private boolean isSameNetworkAsDevice() {
		AppEngine engine = AppEngine.getInstance();
		if (engine != null) {
			AppDevice appDevice = engine.selectedDevice;
			if (appDevice != null) {
				return appDevice.dbDevice.networkName.equals(AppUtils.getNetworkName((Context) getActivity()));
			}
		}
		return false;
	}
	
	private void enableSortButtons(){
		addButton.setTextColor(Color.BLACK);
		reorderButton.setTextColor(Color.BLACK);
		renameButton.setTextColor(Color.BLACK);
	}
	
	private void disableSortButtons(){
		addButton.setTextColor(Color.DKGRAY);
		reorderButton.setTextColor(Color.DKGRAY);
		renameButton.setTextColor(Color.DKGRAY);
	}

	/**
	 * i stays -1 when there is no data manager. A found index is range-checked against channelIds
	 * before that list is activated, and the picker then gets the names and the same index.
	 */
	private void refreshChannelPicker() {
        int i = -1;
        TvDataManager dataManager = getDataManager();
        if (dataManager != null) {
            i = dataManager.compareChannelLists(this.channelIds, this.channelNames);
            if (i >= 0 && i < this.channelIds.size()) {
            	dataManager.setActiveChannelList((String) this.channelIds.get(i), false);
            }
        }
        sortPicker.setItemsList(this.channelNames);
        sortPicker.setSelectedItem(i);
        new StringBuilder("mButtonShowDropDown 1").append(channelNames);
        updateSortBar();
    }
	
	/**
	 * canEditChannels is cleared first, so every early return leaves editing off. A device that is
	 * not model six returns before any view, height or layout is touched.
	 */
	private void updateSortBar(){
		canEditChannels = false;
		ChannelList2 channelList = null;
		
		 AppEngine engine = getEngine();
	        if (engine != null) {
	           AppDevice appDevice = engine.selectedDevice;
	           if (appDevice == null || !DeviceFunctionFactory.isModelSix(appDevice)) {
	               return;
	           }
	           	TvDataManager dataManager = getDataManager();
	           	if(dataManager != null){
	           		channelList = dataManager.channelManager.getCurrentChannelTableItem();
	           		if(channelList != null){
	           			// The modifiable flag of the current list table alone decides whether the
	           			// edit buttons appear.
	           			canEditChannels = channelList.config.modifiable;
	           		}
	           	}
	           	
	           	ViewGroup.LayoutParams params = sortBar.getLayoutParams();
	           	if(canEditChannels){
	           		addButton.setVisibility(View.VISIBLE);
	           		renameButton.setVisibility(View.VISIBLE);
	           		reorderButton.setVisibility(View.VISIBLE);
	           		
	           		enableSortButtons();
	           		
	           		// With no channels in any list, all three buttons are greyed and disabled;
	           		// otherwise they are enabled even where the colour is grey.
	           		if(dataManager.channelManager.getTotalChannelCount() > 0){
	           			enableSortButtons();
		           		if (dataManager.getActiveChannelCount() > 0) {
		           			// The add button reads as edit once the active list holds channels,
		           			// and as add while it is empty.
		           			addButton.setText(getResources().getString(R.string
									.chfav_edit));
							// Reordering needs at least two channels, so one channel leaves the
							// reorder text grey. The button is still enabled below, and onClick
							// re-checks the count.
							if (dataManager.getActiveChannelCount() > 1) {
								reorderButton.setEnabled(true);
								reorderButton.setTextColor(Color.BLACK);
							} else {
								reorderButton.setTextColor(Color.DKGRAY);
							}
							
		          	    } else {
		          	    	 addButton.setText(getString(R.string.chfav_add));
		          	    	 reorderButton.setTextColor(Color.DKGRAY);
		        	    }
		           		addButton.setEnabled(true);
		           		reorderButton.setEnabled(true);
						renameButton.setEnabled(true);
	        	    }else{
	        	    	disableSortButtons();
	        	    	addButton.setEnabled(false);
	            		reorderButton.setEnabled(false);
						renameButton.setEnabled(false);
	        	    }
	           		
	           		params.height = favSortBarHeight;	
	           		
	           		// A final override: even an editable list shows grey buttons when any onClick
	           		// precondition fails. The buttons stay enabled, so a tap still reaches
	           		// onClick, which explains the reason through handleNotification.
	           		if (!appDevice.hasCapability(ServiceType.JSON_NOTIFICATION) || !isWatchingBroadcast() || !isSameNetworkAsDevice()) { 
	           			disableSortButtons();
	 	        	}
	           	} else {
	           		addButton.setVisibility(View.GONE);
	           		renameButton.setVisibility(View.GONE);
	           		reorderButton.setVisibility(View.GONE);
	           		params.height = defaultSortBarHeight;		
	           	}
	             // The changed height is written back, and the grid is asked to lay out again so
	             // the header's new size takes effect.
	             sortBar.setLayoutParams(params);
	             channelGrid.requestLayout();
	            // Update the launcher's overscroll state after the sort bar changed
	            FragmentActivity activity = getActivity();
	            // The sort bar height changes the grid's top region, so the launcher's overscroll
	            // state is reset afterwards.
	            if (activity instanceof JeevesLauncherActivity) {
	               ((JeevesLauncherActivity) activity).resetOverScroll();
	            }
	        }
	        else{
        		// Without an engine the buttons are hidden, but the header height is left as it
        		// was.
        		addButton.setVisibility(View.GONE);
           		renameButton.setVisibility(View.GONE);
           		reorderButton.setVisibility(View.GONE);
	        }
	}
	
	@Override
	public final ScreenId getScreenName() {
		return ScreenId.CHANNEL_OVERVIEW;
	}

	/**
	 * Scrolling up moves to the last adapter item; otherwise the grid returns to the first item.
	 */
	@Override
	public final void setPlayerVisible(boolean scrollUp) {
		if (scrollUp) {
			channelGrid.smoothScrollToPosition(adapter.getCount() - 1);
		} else {
			channelGrid.smoothScrollToPosition(0);
		}
	}

	@Override
	public final void onIndexChanged(int index) {
		// Records in preferences that the user has changed the channel list at least once; it is
		// only written while still false.
		if(!Preferences.getBoolean(SettingKey.BOOL_CHANNELS)){
			Preferences.putBoolean(SettingKey.BOOL_CHANNELS, true);
		}
		
		TvDataManager dataManager = getDataManager();
        // The picker index is range-checked before it is used on channelIds, and updateSortBar
        // runs even when no list was activated.
        if (dataManager != null && index >= 0 && index < channelIds.size()) {
            dataManager.setActiveChannelList((String) channelIds.get(index), true);
        }
		updateSortBar();
	}

	@Override
	public final boolean allowsBackNavigation() {
		return true;
	}

	@Override
	public final void onShown() {
		super.onShown();
		FragmentActivity activity = getActivity();
		if (activity instanceof JeevesLauncherActivity) {
			TopBar bar = ((JeevesLauncherActivity) activity).topBar;
			bar.setTitle(Screen.CHANNELS);
			bar.setupLeftButton(true);
		}
	}

	/**
	 * Before the views exist, or when the grid is empty, the action bar is allowed. Otherwise the
	 * first child must be position 0 with its top exactly at 0, so a grid scrolled by even one
	 * pixel hides it.
	 */
	@Override
	public final boolean hasActionBar() {
		if (adapter != null && channelGrid != null) {
			// Show action bar only if at the top of the grid
			View topItem = channelGrid.getChildAt(0);
			return adapter.getCount() == 0 || (channelGrid.getFirstVisiblePosition() == 0 && topItem != null && topItem.getTop() == 0);
		}
		return true;
	}

	/**
	 * Reports loading in every case.
	 */
	@Override
	public final boolean isLoading() {
			return true;
	}
	
	// Handles messages of the registered events
	@Override
	public boolean handleMessage(Message msg) {
		
		// msg.what carries the numeric value of the EventType posted on the bus.
		EventType msgType = EventType.fromValue(msg.what);
		
		switch (msgType) {
		
		// All five list and data events rebuild the picker and the content the same way and report
		// the message as handled. The other cases fall through to return false.
		case CHANNEL_LIST_RECEIVED:
		case CHANNEL_LOGO_FETCHED:
		case USER_ACTIVE_CHANNEL_LIST_CHANGED:
		case TV_DATA_MANAGER_READY:
		case CHANNEL_MASTER_TABLE_UPDATED:
			
			new StringBuilder("CHANNEL_MASTER_TABLE_UPDATED: ").append(msgType);
			refreshChannelPicker();
			refreshContent();
			adapter.notifyDataSetChanged();
			return true;

		case TVC_CONTEXT_CHANGED:
			handleNotification(EventType.TVC_CONTEXT_CHANGED);
			break;
		case ADM_TV_CAPABILITY_LOST:
			handleNotification(EventType.ADM_TV_CAPABILITY_LOST);
			break;
		case NM_NETWORK_CHANGED:
			handleNotification(EventType.NM_NETWORK_CHANGED);
			break;
		
       // msg.obj is cast to String and filled into the template's placeholder, for example a list
       // name; a null object posts nothing.
       case CHANNEL_FAV_SYNC_FAILED:
				String template = getResources().getString(R.string.notify_fav_sync_failed);
				String obj = (String) msg.obj;
				if (obj != null) {
					String body = String.format(template, obj);
					BaseEventSource notification = new BaseEventSource(body, AppEvent.CHANNEL_FAV_MARK_FAILED);
					EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, notification);
				}
				break;
       // Only the button colours are restored; the enabled state and canEditChannels are not
       // recomputed here.
       case ADM_TV_CAPABILITY_ADDED:
			final AppEngine engine = getEngine();
			AppDevice selectedDevice = engine.selectedDevice;
			if(selectedDevice != null && selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION)){	
				enableSortButtons();
			}
			break;
			
       // Only grid rows change, so the picker and sort bar are left alone.
       case CURRENT_PROGRAMS_UPDATED:
    	    adapter.notifyDataSetChanged();
    	    break;
    	    
		default:
			break;
	   }
		return false;
	}

	/**
	 * Returns 0; the view hierarchy is inflated directly in onCreateView.
	 */
	@Override
	public final int getLayoutId() {
		return 0;
	}

	/**
	 * Runs after onCreateView, so the grid, picker and buttons exist here. The picker is filled
	 * before the sort bar is added as the grid header and the adapter is set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		channelGrid.setOnItemLongClickListener(this);
		channelGrid.setOnItemClickListener(this);
		
		sortPicker.setLpEventListener(this);
		reorderButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		renameButton.setOnClickListener(this);
		
		refreshChannelPicker();
		
		channelGrid.addHeaderView(sortBar);
		channelGrid.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * The three sort bar buttons share one precondition. When it fails, the reasons are tested in
	 * a fixed order (broadcast context, then capability, then network) and only the first failing
	 * one is sent to handleNotification, which does nothing while canEditChannels is false.
	 */
	@Override
	public void onClick(View v) {
		
		AppEngine engine = null;
		AppDevice currDev = null;
		FragmentActivity activity = null;
		
		switch (v.getId()) {
		case R.id.epg_content_alert:
			activity = getActivity();
			if (activity instanceof JeevesLauncherActivity) {
				((JeevesLauncherActivity) activity).expandRightContainer();
			}
			break;
			
		case R.id.channel_mode_rename:
			engine = getEngine();
			currDev = engine.selectedDevice;
			if(currDev != null && currDev.hasCapability(ServiceType.JSON_NOTIFICATION) && isWatchingBroadcast() && isSameNetworkAsDevice()){
				
				renameDialog.show(getFragmentManager(), "dialog");
			}else{
				// A missing device makes isWatchingBroadcast false, so a null currDev always ends
				// in the context branch.
				if (!isWatchingBroadcast()) {
					handleNotification(EventType.TVC_CONTEXT_CHANGED);
				}else if (currDev != null && !currDev.hasCapability(ServiceType.JSON_NOTIFICATION)) {
					handleNotification(EventType.ADM_TV_CAPABILITY_LOST);
				}else if (!isSameNetworkAsDevice()) {
					handleNotification(EventType.NM_NETWORK_CHANGED);
				}
			}
			break;
			
		case R.id.channel_mode_reorder:
			engine = getEngine();
			currDev = engine.selectedDevice;
			if(currDev != null && currDev.hasCapability(ServiceType.JSON_NOTIFICATION) && isWatchingBroadcast() && isSameNetworkAsDevice()){
				TvDataManager tvData = getDataManager();
				if(tvData != null) {
					// Reordering needs at least two active channels; with fewer, the button is
					// only greyed and nothing opens.
					if (tvData.getActiveChannelCount() > 1) {
						reorderButton.setTextColor(Color.BLACK);							
					
						// The index of the active list selects its display name, which becomes the
						// title of the reorder screen; -1 or an out-of-range index opens nothing.
						int index = tvData.compareChannelLists(channelIds, channelNames);
						activity = getActivity();
						if (activity instanceof JeevesLauncherActivity && index >= 0 && index < channelNames.size()) {
				        	 JeevesLauncherActivity jActivity = (JeevesLauncherActivity) activity;
				        	 String name = (String) channelNames.get(index);
				        	 // The launcher's overscroll is reset before the new fragment is
				        	 // pushed onto the main container.
				        	 jActivity.overScrollView.resetImmediately();
				        	 	             
				        	 ChannelReorderFragment channelFragment = new ChannelReorderFragment();
							 channelFragment.mChannelTitle = name;
							 // Fragments are stacked in the main frame
				        	 jActivity.addFragmentToBackStack(channelFragment, R.id.main_container, Screen.MAIN.name());
				        	 jActivity.threePanel.closePanels();
						 }
					} else {
						reorderButton.setTextColor(Color.DKGRAY);
					}
				}
			}else{
				if (!isWatchingBroadcast()) {
					handleNotification(EventType.TVC_CONTEXT_CHANGED);
				}else if (currDev != null && !currDev.hasCapability(ServiceType.JSON_NOTIFICATION)) {
					handleNotification(EventType.ADM_TV_CAPABILITY_LOST);
				}else if (!isSameNetworkAsDevice()) {
					handleNotification(EventType.NM_NETWORK_CHANGED);
				}
			}
			break;
			
		case R.id.channel_mode_add:
			engine = getEngine();
			currDev = engine.selectedDevice;
			if(currDev != null && currDev.hasCapability(ServiceType.JSON_NOTIFICATION) && isWatchingBroadcast() && isSameNetworkAsDevice()){
				TvDataManager tvData = getDataManager();
				// Unlike reorder, adding needs no channels; index stays -1 without a data manager,
				// so nothing opens.
				int index = -1;
				if(tvData != null) {
					index = tvData.compareChannelLists(channelIds, channelNames);
				}
				activity = getActivity();
				if (activity instanceof JeevesLauncherActivity && index >= 0 && index < channelNames.size()) {
		        	 JeevesLauncherActivity jActivity = (JeevesLauncherActivity) activity;
		        	 String name = (String) channelNames.get(index);
		        	 jActivity.overScrollView.resetImmediately();
		        	 	             
		        	 MarkFavouriteFragment markFavEditFragment = new MarkFavouriteFragment();
		        	 markFavEditFragment.mChannelTitle = name;                                 
		        	 // Fragments are stacked in the main frame
		        	 jActivity.addFragmentToBackStack(markFavEditFragment, R.id.main_container, Screen.MAIN.name());
		        	 jActivity.threePanel.closePanels();
				 }
			}else{
				if(!isWatchingBroadcast()){
					handleNotification(EventType.TVC_CONTEXT_CHANGED);
				}else if (currDev != null && !currDev.hasCapability(ServiceType.JSON_NOTIFICATION)) {
					handleNotification(EventType.ADM_TV_CAPABILITY_LOST);
				}else if (!isSameNetworkAsDevice()) {
					handleNotification(EventType.NM_NETWORK_CHANGED);
				}
			}
			break;

		default:
			break;
		}
	}

	// Initializes what comes into view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		
            // Inflate channel grid
            View v = inflater.inflate(R.layout.channel_list_fragment, container, false);
            
            // Initialize channel grid
            channelGrid = (ChannelGridView) v.findViewById(R.id.channel_grid);
            // Scroll state changes feed isScrolling, which isSearchable reports.
            channelGrid.setOnScrollListener(this);
            inlineMessage = (RelativeLayout) v.findViewById(R.id.inline_message);
            emptyMessageView = (TextView) v.findViewById(R.id.epg_content_alert);
            
            // Inflated on its own with attachToRoot false, because onActivityCreated later adds it
            // to the grid as a header view.
            sortBar = (RelativeLayout) inflater.inflate(R.layout.sort_bar_layout, container, false);
			sortPicker = (ListPicker) sortBar.findViewById(R.id.ListPickerDropDown);
			
			addButton = (Button) sortBar.findViewById(R.id.channel_mode_add); 
            renameButton = (Button) sortBar.findViewById(R.id.channel_mode_rename);
            reorderButton = (Button) sortBar.findViewById(R.id.channel_mode_reorder);
            
            // Pixel sizes used by updateSortBar for the sort bar height with the edit buttons
            // hidden or shown.
            defaultSortBarHeight = getResources().getDimensionPixelSize(R.dimen.sf_bg_height);
            favSortBarHeight = getResources().getDimensionPixelSize(R.dimen.fav_list_sf_bg_height);
            
            return v;
    }

	/**
	 * Grid and adapter are dropped here, which is why hasActionBar, isPlayerVisible and the player
	 * callbacks check them for null.
	 */
	@Override
	public void onDetach() {
		channelGrid = null;
		adapter = null;
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentActivity activity = getActivity();
		if (activity instanceof JeevesLauncherActivity) {
			// Analytics
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "ChannelOverview", -1L);
            // Grid positions include the sort bar header row, so the column count is subtracted:
            // with 4 columns, position 6 maps to channel index 2.
            int channelNumberIndex = position - channelGrid.getNumColumns();
            JeevesLauncherActivity.initStatics(); 
            
            TvDataManager dataManager = getDataManager();
            if (dataManager != null) {
                String listId = dataManager.channelManager.getCurrentChannelType();
                // Get channel for selected item
                Channel2 channelToStart = dataManager.findChannel(listId, channelNumberIndex, false);
                ((JeevesLauncherActivity) activity).launchRemoteTadChannel(listId, channelToStart);
               
            }
        }
	}

	/**
	 * Long press acts only when the device has JSON notification capability. It consumes the event
	 * whenever a data manager exists, even if no channel is found at that index.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppEngine engine = getEngine();
        AppDevice currDev = engine.selectedDevice;
        if (currDev != null && currDev.hasCapability(ServiceType.JSON_NOTIFICATION)) {
        	// Analytics
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_LONG_PRESS, "ChannelOverview", -1L);
            TvDataManager dataManager = getDataManager();
            // Same header-row offset as onItemClick: position minus the column count gives the
            // channel index.
            int index = position - channelGrid.getNumColumns();
            if (dataManager != null) {
            	String listId = dataManager.channelManager.getCurrentChannelType();
            	// Get channel for selected item
                 Channel2 channelToStart = dataManager.findChannel(listId, index, false);
                 if (channelToStart != null) {
                     FragmentActivity activity = getActivity();
                     if (activity instanceof JeevesLauncherActivity) {
                         ((JeevesLauncherActivity) activity).showChannelProgramDetails(listId, channelToStart, -1, false);
                     }
                 }
                 return true;
            }
        }
        return false;
	}

	/**
	 * Content and sort bar are recomputed on every resume, since device state may have changed
	 * while the fragment was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshContent();
		updateSortBar();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle scroll state counts as scrolling
		isScrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Registration here is paired with the unregister call in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Register to notifications
		EventBus.register(handler, NOTIFICATION_EVENTS);
		
		// Set channel data
		if (channelData==null && getEngine() != null)
			channelData = getEngine().epgManager;
	}

	/**
	 * Unregistering before the superclass call stops further bus messages from reaching
	 * handleMessage once the fragment is stopping.
	 */
	@Override
	public void onStop() {
		// Unregister from notifications
		EventBus.unregister(handler, NOTIFICATION_EVENTS);
		super.onStop();
	}

	/**
	 * Visible only when the last adapter item is on screen and its bottom sits exactly at the
	 * grid's measured height. For example, with 20 items, first visible 12 and last visible 19,
	 * child 7 must end at the grid's bottom edge.
	 */
	@Override
	public final boolean isPlayerVisible() {
		if (adapter != null && channelGrid != null) {
			int itemCount = adapter.getCount();
			int topVisiblePosition = channelGrid.getFirstVisiblePosition();
			int bottomVisiblePosition = channelGrid.getLastVisiblePosition();
			View bottomItem = channelGrid.getChildAt(bottomVisiblePosition - topVisiblePosition);
			int measuredHeight = channelGrid.getMeasuredHeight();
			// Visible if bottom is reached
			return itemCount - 1 == bottomVisiblePosition && bottomItem != null && bottomItem.getBottom() == measuredHeight;
		}
		return false;
	}

	@Override
	public final void onPlayerShown() {
		// Let grid know about the player
		if (channelGrid != null)
			channelGrid.setTouchBlocking(true);
	}

	@Override
	public final void onPlayerHidden() {
		// Let grid know about the player
		if (channelGrid != null)
			channelGrid.setTouchBlocking(false);
	}

	/**
	 * Reports searchable only while the grid is in a non-idle scroll state.
	 */
	@Override
	public final boolean isSearchable() {
		return isScrolling;
	}
}
