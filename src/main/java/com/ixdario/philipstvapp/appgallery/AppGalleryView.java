/*
 * Fragment that shows a grid of TV apps, games or smart info entries. A list type, set from a
 * string key and saved across recreation, chooses which one. Items come from the matching list in
 * the paired TV's data manager, and the grid adapter reads the items field on every call. Bus
 * events arrive through a handler registered in onAttach and removed in onDetach. Each event
 * either refreshes the list or replaces the grid with an error message. Tapping a tile launches
 * that entry on the TV through an app launcher, then tells the host activity.
 */
package com.ixdario.philipstvapp.appgallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.LaunchListener;
import com.ixdario.philipstvapp.tvdata.AppLauncher;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.List;

public class AppGalleryView extends BaseMainFragment implements Handler.Callback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LaunchListener {

	/**
	 * The TAG.
	 */
	static final String TAG = AppGalleryView.class.getSimpleName();
	
	/**
	 * The activity.<br/>
	 */
	private JeevesLauncherActivity activity;

	/**
	 * The grid of items.<br/>
	 */
	private GridView gridView;

	/**
	 * The error layout.
	 */
	private RelativeLayout errorLayout;


	/**
	 * The error text.
	 */
	private TextView errorText;

	/**
	 * The adapter.
	 */
	private GalleryAdapter adapter;

	/**
	 * List of items to display on this {@link AppGalleryView}.<br/>
	 */
	List items = new ArrayList();

    /**
	 * All the subscribed message types.
	 */
    private final EventType[] messageTypes = new EventType[]{
            EventType.APPS_LIST_RECEIVED,
            EventType.ADM_TV_CAPABILITY_LOST,
            EventType.NM_WIFI_DISABLED,
            EventType.NM_WIFI_ENABLED,
            EventType.NM_NETWORK_CHANGED
    };

    /**
     * Handler of this {@link AppGalleryView}.
     */
    private final Handler handler = new Handler(this);

	/**
	 * type of list
	 */
	private ScreenId listType;

	/**
	 * Error kinds for showError. Any value other than NO_CONTENT, PAIRING_FAILED and WIFI_LOST,
	 * including CONTENT_FAILED, shows the retry message.
	 */
	final static int NO_CONTENT 		= 0;
	final static int CONTENT_FAILED 	= 1;
	final static int PAIRING_FAILED 	= 2;
	final static int WIFI_LOST 			= 3;

	/**
	 * Swaps the grid for the error layout, with text chosen by kind. It does nothing while
	 * activity is null, which is before onAttach and after onDetach.
	 */
	private void showError(final int type) {
		if(activity != null) {
			if (type == NO_CONTENT) {
				errorText.setText(getResources().getString(R.string.cop_no_content));
			} else if (type == PAIRING_FAILED) {
				errorText.setText(getResources().getString(R.string.pairing_page_message));
			} else if (type == WIFI_LOST) {
				errorText.setText(getResources().getString(R.string.wifi_lost));
			} else {
				errorText.setText(getResources().getString(R.string.pairing_failed_retry));
			}

			errorLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Points items at the data manager list that matches the list type. Without a device, a data
	 * manager or a known type, items keeps its previous list.
	 */
	private void refreshItems() {
		final AppDevice tv = this.getDeviceManager();
		if (tv != null) {
			TvDataManager tvDataManager = ((TvDataManager) tv.getCapability(ServiceType.TV_DATA_MANAGER));
			if (tvDataManager != null) {
				if (ScreenId.APP_OVERVIEW.equals(listType)) {
					items = tvDataManager.appList;
				} else if (ScreenId.GAMES_OVERVIEW.equals(listType)) {
					items = tvDataManager.gameList;
				} else if (ScreenId.SMART_INFO_OVERVIEW.equals(listType)) {
					items = tvDataManager.smartInfoList;
				}
			}
		}
	}
	
	 @Override
	    public final ScreenId getScreenName() {
	        // Falls back to the app overview while no list type is set.
	        return listType == null ? ScreenId.APP_OVERVIEW : listType;
	    }
	 
	 /**
	  * Unrecognised strings, including the saved "unknown", leave the current list type as it was.
	  */
	 public final void setListType(final String value) {
		 if ("app".equals(value)) {
			 listType = ScreenId.APP_OVERVIEW;
		 } else if ("game".equals(value)) {
			 listType = ScreenId.GAMES_OVERVIEW;
		 } else if ("smartinfo".equals(value)) {
			 listType = ScreenId.SMART_INFO_OVERVIEW;
		 }
	 }
    
	 @Override
	 public final void onShown() {

        super.onShown();
        
        // The title follows the list type; with no type set, only the left button is set up.
        final TopBar topBar = this.activity.topBar;
		if (ScreenId.APP_OVERVIEW.equals(listType)) {
			topBar.setTitle(Screen.APPS);
		} else if (ScreenId.GAMES_OVERVIEW.equals(listType)) {
			topBar.setTitle(Screen.GAMES);
		} else if (ScreenId.SMART_INFO_OVERVIEW.equals(listType)) {
			topBar.setTitle(Screen.SMART_INFO);
		}
        topBar.setupLeftButton(true);
    }
	 
    @Override
    public boolean handleMessage(final Message msg) {

        // Update our view based on changes in the engine:
        final EventType type = EventType.fromValue(msg.what);

        // Each case either refreshes the grid or shows one error kind; NM_NETWORK_CHANGED only
        // posts a new event.
        switch (type) {

            case APPS_LIST_RECEIVED:

                // This is the same object GalleryAdapter.getView locks. After the refresh, an
                // empty list shows the no-content error, and an existing adapter is told to
                // redraw.
                synchronized (this.items) {
                    refreshItems();
					if (this.items.isEmpty()) {
						showError(this.NO_CONTENT);
					}
					if (this.adapter != null) {
						this.adapter.notifyDataSetChanged();
					}
                }

				break;

            case APPS_LIST_ERROR:
				showError(this.CONTENT_FAILED);
                break;

			case ADM_TV_CAPABILITY_LOST:

				final AppDevice device = this.getDeviceManager();

				// A capability loss shows an error only when the notification capability is gone,
				// which is the same one onCreateView requires before loading items.
				if (device != null && !device.hasCapability(ServiceType.JSON_NOTIFICATION)) {

					showError(this.NO_CONTENT);
				}

				break;

			case NM_WIFI_DISABLED:
				showError(this.WIFI_LOST);
				break;

			case NM_WIFI_ENABLED:
				// Restores the grid when Wi-Fi returns by refreshing items and hiding the error
				// layout. This relies on adapter and gridView having been set in onCreateView.
				if (this.getDeviceManager() != null) {

					refreshItems();
					this.adapter.notifyDataSetChanged();
					this.gridView.setVisibility(View.VISIBLE);
					((RelativeLayout) this.getView().findViewById(R.id.errorLayout)).setVisibility(View.GONE);
				}
				break;
			
			case NM_NETWORK_CHANGED:
				
				// A network change is passed on to the bus as a request to disable unsupported
				// features, and the grid is left as it is.
				EventBus.post(EventType.DISABLING_UNSUPPORTED_FEATURE);
				break;
        }

        // False reports the message as unhandled, so the Handler's own handleMessage also runs;
        // that method is not overridden here and does nothing.
        return false;
    }
    
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reads the key that onSaveInstanceState writes; onCreateView, which runs earlier, already
		// restored the same value.
		if (savedInstanceState != null) {
			this.setListType(savedInstanceState.getString("app_list_type", "unknown"));
		}
	}

	@Override
	public void onAttach(final Activity context) {
		super.onAttach(context);

		// onDetach unregisters with this same handler and type array.
		EventBus.register(this.handler, this.messageTypes);

		// Only the instanceof result is passed to the check; for any other host, the cast on the
		// next line throws ClassCastException.
		Checks.check(TAG, context instanceof JeevesLauncherActivity);
		this.activity 			= (JeevesLauncherActivity) context;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			this.setListType(savedInstanceState.getString("app_list_type", "unknown"));
		}
		final View view = inflater.inflate(R.layout.app_gallery, container, false);
		final AppDevice tv = this.getDeviceManager();
		this.gridView	= (GridView) view.findViewById(R.id.app_gallery_gridview);
		// The adapter reads gallery.items on every call, so the refresh below and later refreshes
		// show up without handing it the list.
		this.adapter	= new GalleryAdapter(this);
		this.errorLayout = (RelativeLayout)view.findViewById(R.id.errorLayout);
		this.errorText = (TextView)view.findViewById(R.id.errorText);

		this.gridView.setOnItemClickListener(this);
		this.gridView.setOnScrollListener(this);
		this.gridView.setAdapter(this.adapter);

		// Items load only when the paired TV reports the notification capability; otherwise the
		// pairing message replaces the grid.
		if (tv != null && tv.hasCapability(ServiceType.JSON_NOTIFICATION)) {
			refreshItems();
			if (items.isEmpty()) {
				showError(NO_CONTENT);
			}
        } else {
			new StringBuilder().append("Tv not paired,appDevice TV: ").append(tv);
			showError(PAIRING_FAILED);
		}

		return view;
	}

	@Override
	public void onDetach() {

		// With activity null, any later showError call does nothing.
		this.activity = null;
		EventBus.unregister(this.handler, this.messageTypes);

		super.onDetach();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(final AdapterView parent, final View clickedView, final int position, final long id) {

		final AppDevice device = this.getDeviceManager();
		// The position indexes items directly, which holds TvApplication entries.
		final TvApplication application = (TvApplication)this.items.get(position);
        new StringBuilder().append("launch app on TV: ").append(application.label);

        if (device != null) {

            // This fragment is passed as the LaunchListener that receives the launch outcome. The
            // launch is attempted only when both a device and a launcher exist.
            final AppLauncher cb = DeviceFunctionFactory.getAppLauncher(device, this);

            if (cb != null) {

                cb.launch(application);
            }
        }

		// The analytics event and onTvAppLaunched run even when no launch happened, and the label
		// is "APPS" for every list type.
		Analytics.trackEvent(EventCategory.INTENT_PUSH, EventAction.IP_APP, "APPS", -1L);
		this.activity.onTvAppLaunched();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, so coming back without Wi-Fi shows the Wi-Fi message even if no
		// bus event arrived.
		if (!DeviceUtils.isWifiConnected()) {
			showError(WIFI_LOST);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Uses the same strings setListType accepts. With no type, "unknown" is saved, which
		// restore ignores, so the screen falls back to the app overview.
		if (ScreenId.APP_OVERVIEW.equals(listType)) {
			outState.putString("app_list_type", "app");
		} else if (ScreenId.GAMES_OVERVIEW.equals(listType)) {
			outState.putString("app_list_type", "game");
		} else if (ScreenId.SMART_INFO_OVERVIEW.equals(listType)) {
			outState.putString("app_list_type", "smartinfo");
		} else {
            outState.putString("app_list_type", "unknown");
		}
	}

	/**
	 * Both scroll callbacks are left empty.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

}
