/*
 * Drives a TV remote-control screen, building either a phone layout (a paged set of six basic
 * buttons with a dot indicator) or a tablet layout with individually wired keys, and turns taps
 * and trackpad swipes into RemoteKey commands sent through AppUtils.sendKey. A ContextualControl
 * widget shows volume, mute and, once a channel list exists, channel controls. It reads labels,
 * icons, hints and details back from this class through the OverlayDataProvider methods, and it
 * reports user changes through setValue, setOption and setChecked. Event-bus messages and a
 * delayed local message both arrive on one Handler, registered in onAttach and unregistered in
 * onDetach, and refresh those controls. The fields lastVolume and muted cache the TV state so that
 * only real changes are sent, and onMulti resynchronizes them.
 */
package com.ixdario.philipstvapp.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.contextualcontrol.AnimationPhase;
import com.ixdario.philipstvapp.contextualcontrol.SwipeDirection;
import com.ixdario.philipstvapp.contextualcontrol.SwipeListener;
import com.ixdario.philipstvapp.contextualcontrol.SwipeView;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.ContextualControlRegistry;
import com.ixdario.philipstvapp.tvdata.AbstractDeviceBase;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BeginListener;
import com.ixdario.philipstvapp.tvdata.DetailListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.MultiCallback;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.ResetProgressListener;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import com.ixdario.philipstvapp.utils.Checks;

import java.util.ArrayList;

/*
 * Provides a remote control interface for interacting with the currently
 * selected TV
 */
public class RemoteControlFragment extends BaseMainFragment implements Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener,
		DetailListener, MultiCallback, OverlayDataProvider, SwipeListener {

	/**
	 * Passed to Checks.check in onAttach together with the host-activity test.
	 */
	static final String TAG = RemoteControlFragment.class.getSimpleName();
	ViewPager pager;
	private LinearLayout pageIndicator;
	/**
	 * Looked up from the inflated layout in onCreateView; updateChannelControls and onMulti check
	 * it for null before use.
	 */
	ContextualControl contextualControl;
	/**
	 * Captured in onSaveInstanceState and handed back to applyData in onCreateView and on
	 * channel-list events. It is null until the first save.
	 */
	private ContextualControlRegistry contextualControlData;
	/**
	 * Last known mute state. setChecked sends the MUTE key only when the requested state differs
	 * from it, and onMulti overwrites it with the state the TV reports.
	 */
	private boolean muted;
	private JeevesLauncherActivity launcherActivity;
	/**
	 * Parallel to controlLabels: index i of each array describes the same button (info, power,
	 * options, back, exit, home). loadControlItems reads indices 0 to 5, so both arrays must keep
	 * six entries in matching order.
	 */
	private final int controlIcons[] = { R.drawable.icon_control_1_info_w, R.drawable.icon_control_2_power_r,
			R.drawable.icon_control_3_fab_w, R.drawable.icon_control_4_back_w, R.drawable.icon_control_5_exit_w,
			R.drawable.icon_control_6_home_w };
	private final int[] controlLabels = { R.string.control_info, R.string.control_power, R.string.control_options,
			R.string.control_back, R.string.control_exit, R.string.control_home };
	/**
	 * Chosen by getControlSet when the selected TV reports at least one channel; otherwise
	 * volumeMuteControls is used.
	 */
	private static final OverlayType[] volumeChannelMuteControls = new OverlayType[] { OverlayType.VOLUME, OverlayType.CHANNEL,
			OverlayType.MUTE };
	private static final OverlayType[] volumeMuteControls = new OverlayType[] { OverlayType.VOLUME, OverlayType.MUTE };
	/**
	 * Event types the handler subscribes to. handleMessage turns msg.what back into one of these
	 * with EventType.fromValue.
	 */
	private final static EventType[] refreshEvents = new EventType[] { EventType.NO_CHANNELS_DETECTED, EventType.CHANNEL_LIST_RECEIVED,
			EventType.TV_VOLUME_UPDATED, EventType.TVC_CHANNEL_CHANGED, };
	private ControlPagerAdapter pagerAdapter = null;
	/**
	 * RemoteButton entries filled by loadControlItems and handed to the pager adapter by
	 * reference.
	 */
	private ArrayList controlItems = new ArrayList();
	private ArrayList pageItems = new ArrayList();
	/**
	 * Uses this fragment as its callback, so event-bus messages and the local refresh message
	 * (what 1000) all end in handleMessage on the looper of the thread that constructs the
	 * fragment.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * -1 means no volume has been sent yet, so the first VOLUME change in setOption differs from
	 * it and is sent.
	 */
	private int lastVolume = -1;

	@Override
	public final boolean isReady() {

		return false;
	}

	/**
	 * Looks up the selected device's current channel (settings.credentials) in the data manager's
	 * list for the channel type held in settings.authToken, and returns that index. It returns -1
	 * when the engine, device, manager, channel or type is missing.
	 */
	private int getChannelPosition() {

		int channelPosition = -1;
		Channel2 channelD = null;
		TvDataManager dataManager;
		String channelType = null;
		AppEngine engine = getEngine();
		AppDevice dev;
		if (engine == null) {
			return channelPosition;
		}

		dev = engine.selectedDevice;
		dataManager = getDataManager();

		if (dev != null && dataManager != null) {
			channelD = dev.settings.credentials;
			channelType = dev.settings.authToken;
			if (channelD != null && channelType != null) {
				channelPosition = dataManager.getChannelIndex(channelType, channelD.getId());

				{
					new StringBuilder(" :").append(channelD).append(" ,channelType:").append(channelType).append(" ,channelPosition:")
							.append(channelPosition);
				}
			}
		}

		return channelPosition;
	}

	/**
	 * Tunes the selected TV to the channel at the given list position by starting the playback
	 * function from DeviceFunctionFactory with the channel type and the channel found there. It
	 * does nothing when the engine, device, manager or channel type is missing, or when the
	 * factory returns null. The channel passed on is whatever findChannel returns, which may be
	 * null.
	 */
	private void selectChannel(int channelPosition) {

		AppEngine engine = getEngine();

		if (engine == null) {
			return;
		}

		AppDevice selectedDevice = engine.selectedDevice;
		TvDataManager dataManager = getDataManager();
		if (selectedDevice == null || dataManager == null) {
			return;
		}
		String channelType = selectedDevice.settings.authToken;
		if (channelType != null) {
			{
				new StringBuilder(" :").append(channelPosition).append(" ,channelType:").append(channelType).append(" ,channelPosition:")
						.append(channelPosition);
			}
			BeginListener beginListener = DeviceFunctionFactory.createPlaybackFunction(selectedDevice, this);
			if (beginListener != null) {
				Channel2 channelD = dataManager.findChannel(channelType, channelPosition, false);
				beginListener.onBeginWith(channelType, channelD);
			}
		}

	}

	/**
	 * Pushes the channel count and the current channel index into the contextual control's CHANNEL
	 * item.
	 */
	private void updateChannelControls() {

		if (contextualControl != null) {
			// no channels known yet: refresh again after 30 seconds
			if (getChannelCount() == 0 && handler != null) {
				// Message 1000 leads handleMessage back to this method, so while the count stays 0
				// the refresh repeats every 30 seconds. The item update below still runs with a
				// count of 0.
				handler.sendEmptyMessageDelayed(1000, 30000);
			}
			// getChannelCount falls back to 1, not 0, when the engine, device settings, manager or
			// type is missing, so the retry above starts only when the manager itself reports
			// zero.
			contextualControl.setItemValue(OverlayType.CHANNEL, getChannelCount());
			contextualControl.updateItem(OverlayType.CHANNEL, getChannelPosition(), false);
		}

	}

	@Override
	public final void onPrepare() {
	}

	/**
	 * Only TRACK yields an icon: the logo of the channel at the given position, or the bundled
	 * pl_video_layer drawable when no channel or logo is found. Every other type, or a missing
	 * data manager, gives null.
	 */
	@Override
	public final Bitmap getIcon(OverlayType type, int position) {

		Bitmap icon = null;
		final AppEngine engine = getEngine();

		if (engine == null) {
			return null;
		}
		AppDevice selectedDevice = engine.selectedDevice;
		TvDataManager dataManager = getDataManager();

		switch (type) {
			case TRACK:
				if (dataManager != null) {
					String channelType = selectedDevice.settings.authToken;
					Channel2 channelD = dataManager.findChannel(channelType, position, false);
					if (channelD != null && channelType != null) {
						icon = dataManager.getChannelLogo(channelD, channelType);
					}
					if (icon == null) {
						icon = BitmapFactory.decodeResource(getResources(), R.drawable.pl_video_layer);
					}
				}

				break;
			default:
				// Not implemented.
				break;
		}

		return icon;
	}

	@Override
	public final int getSelection() {

		return 0;
	}

	@Override
	public final boolean allowsBackNavigation() {

		return false;
	}

	/**
	 * For TRACK the label is the channel number at the position, or the position itself when no
	 * channel is found. It stays "0" when the type is null or the position is negative. VOLUME
	 * shows the position as the level, other types give null, and a missing engine gives "".
	 * Example: position 4 holding channel number 5 gives "5"; with no channel at 4 it gives "4".
	 */
	@Override
	public final String getLabel(OverlayType type, int position) {

		final AppEngine engine = getEngine();

		if (engine == null) {
			return "";
		}

		String label = null;
		switch (type) {
			case TRACK:
				AppDevice selectedDevice = engine.selectedDevice;
				TvDataManager dataManager = getDataManager();
				if (dataManager != null) {
					label = "0";
					String channelType = selectedDevice.settings.authToken;
					if (channelType != null && position >= 0) {
						Channel2 channelD = dataManager.findChannel(channelType, position, false);

						if (channelD != null) {
							label = "" + channelD.getNumber();
						} else {
							label = String.valueOf(position);
						}
						if (true) {
							new StringBuilder("getButtonTitle() called,channelType:").append(channelType).append(",position:")
									.append(position).append(",channelItem:").append(channelD);
						}
					}
				}
				break;
			case VOLUME:
				label = String.valueOf(position);
				break;
			default:
				break;
		}
		return label;
	}

	/**
	 * For TRACK, returns the name of the channel at the position, or "0" when there is no manager
	 * or no channel. VOLUME gives the position as text, and other types or a missing engine give
	 * null.
	 */
	@Override
	public final String getSummary(OverlayType type, int position) {

		final AppEngine engine = getEngine();

		if (engine == null) {
			return null;
		}

		String summary = null;
		switch (type) {
			case TRACK:

				summary = "0";
				AppDevice selectedDevice = engine.selectedDevice;
				TvDataManager dataManager = getDataManager();
				if (dataManager != null) {
					Channel2 channelD = dataManager.findChannel(selectedDevice.settings.authToken, position, false);

					if (channelD != null) {
						summary = channelD.getName();
					}
				}
				break;
			case VOLUME:
				summary = Integer.toString(position);
				break;
			default:
				break;
		}
		return summary;
	}

	/**
	 * Uses the same number-or-position rule as getLabel for TRACK, but its fallback is "" instead
	 * of "0", and every other type also gives "".
	 */
	@Override
	public final String getHint(OverlayType type, int position) {

		final AppEngine engine = getEngine();

		if (engine == null) {
			return "";
		}

		AppDevice selectedDevice = engine.selectedDevice;
		TvDataManager dataManager = getDataManager();
		String subtitle = "";
		switch (type) {
			case TRACK:
				if (dataManager != null) {
					String channelType = selectedDevice.settings.authToken;
					if (channelType != null && position >= 0) {
						Channel2 channelD = dataManager.findChannel(channelType, position, false);

						if (channelD != null) {
							subtitle = "" + channelD.getNumber();
						} else {
							subtitle = String.valueOf(position);
						}
						if (true) {
							new StringBuilder("getSubtitle() called,channelType:").append(channelType).append(",position:")
									.append(position).append(",channelItem:").append(channelD);
						}
					}
				}
				break;
			default:
				break;
		}
		return subtitle;
	}

	/**
	 * Queries the selected device's TV_DATA_MANAGER capability directly, not getDataManager, and
	 * is true only when its channel manager counts more than zero channels.
	 */
	private boolean hasChannelList() {

		final AppEngine appEngine = getEngine();
		TvDataManager manager;
		AppDevice device;
		if (appEngine != null) {
			if ((device = appEngine.selectedDevice) != null && (manager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER)) != null) {
				return manager.channelManager.getTotalChannelCount() > 0;
			}
		}
		return false;
	}

	/**
	 * Decides whether the contextual control shows a channel item. handleMessage calls this again
	 * on channel-list events, so the set follows the current channel state.
	 */
	private OverlayType[] getControlSet() {

		return hasChannelList() ? volumeChannelMuteControls : volumeMuteControls;
	}

	/**
	 * On tablets, routes every key view to onClick and picks between the subtitle and
	 * closed-caption keys by the TV's country. On all devices it then resets the settings function
	 * and refreshes the channel controls.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		if (!DeviceUtils.isPhone()) {
			((TextView) getView().findViewById(R.id.power_key)).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.info_key)).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.back_key)).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.exit_key)).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.home_key)).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.options_key)).setOnClickListener(this);
			((TextView) getView().findViewById(R.id.source_key)).setOnClickListener(this);
			TextView tpSubTitle = (TextView) getView().findViewById(R.id.subtitle_key);
			TextView tpClosedCaption = (TextView) getView().findViewById(R.id.ClosedCaption_key);
			AppDevice device = AppEngine.getInstance().selectedDevice;
			if (device != null && device.dbDevice != null) {
				TvDevice tvDevice = device.dbDevice;
				{
					new StringBuilder("subtitle key click getCountry = ").append(tvDevice.country.toString());
				}
				// For Brazil, Argentina and Korea the closed-caption key replaces the subtitle
				// key. tpSubTitle is repointed so that the listener set below goes to whichever
				// key is visible. Without a device or dbDevice, visibilities stay as the layout
				// defines them.
				if (tvDevice.country.equals(Country.BRAZIL) || tvDevice.country.equals(Country.ARGENTINA) || tvDevice.country.equals(Country.KOREA)) {
					tpSubTitle.setVisibility(View.GONE);
					tpClosedCaption.setVisibility(View.VISIBLE);
					tpSubTitle = tpClosedCaption;
				} else {
					tpClosedCaption.setVisibility(View.GONE);
					tpSubTitle.setVisibility(View.VISIBLE);
				}
			}
			tpSubTitle.setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.rec_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.rewind_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.play_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.pause_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.forward_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.stop_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.red_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.green_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.yellow_key)).setOnClickListener(this);
			((ImageView) getView().findViewById(R.id.blue_key)).setOnClickListener(this);
		}

		// Register for notifications
		AppDevice appDevice;
		// When the device offers the JSON_NOTIFICATION capability, a settings function is created
		// with this fragment as its listener and then reset.
		appDevice = getDeviceManager();
		if (appDevice != null) {
			AbstractDeviceBase deviceNotificationListener = (AbstractDeviceBase) appDevice.getCapability(ServiceType.JSON_NOTIFICATION);
			if (deviceNotificationListener != null) {
				DeviceFunctionFactory.createSettingsFunction(appDevice, this).onReset();
			}
		}
		// Update channel controls
		if (hasChannelList()) {
			updateChannelControls();
		}
	}

	/**
	 * Subscribing here pairs with the unsubscribe in onDetach, so the handler receives events only
	 * while attached. The cast relies on the host being a JeevesLauncherActivity.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		EventBus.register(handler, refreshEvents);

		Checks.check(TAG, activity instanceof JeevesLauncherActivity);
		launcherActivity = (JeevesLauncherActivity) activity;
	}

	/**
	 * Maps each key view ID to one RemoteKey, and IDs not listed are ignored. It relies on
	 * launcherActivity, which is set in onAttach and cleared in onDetach.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.info_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.INFO);
				break;
			case R.id.power_key:
				// The power key sends both the STANDBY key and a wake-on-LAN request for the
				// selected device.
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.STANDBY);
				if(AppEngine.getInstance() != null){
					launcherActivity.sendWakeOnLan(AppEngine.getInstance().selectedDevice);
				}
				
				break;
			case R.id.back_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.BACK);
				break;
			case R.id.exit_key:
				// The exit key is mapped to WATCH_TV rather than to a separate exit key.
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.WATCH_TV);
				break;
			case R.id.home_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.HOME);
				break;
			case R.id.options_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.OPTIONS);
				break;
			case R.id.rec_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.RECORD);
				break;
			case R.id.rewind_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.REWIND);
				break;
			case R.id.play_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.PLAY);
				break;
			case R.id.pause_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.PAUSE);
				break;
			case R.id.forward_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.FAST_FORWARD);
				break;
			case R.id.stop_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.STOP);
				break;
			case R.id.red_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.RED_COLOUR);
				break;
			case R.id.green_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.GREEN_COLOUR);
				break;
			case R.id.yellow_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.YELLOW_COLOUR);
				break;
			case R.id.blue_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.BLUE_COLOUR);
				break;
			case R.id.source_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.SOURCE);
				break;
			case R.id.subtitle_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.SUBTITLE);
				break;
			case R.id.ClosedCaption_key:
				AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.CLOSED_CAPTION);
				break;
			default:
				break;
		}
	}

	/**
	 * Unsubscribes before clearing launcherActivity. setOption checks for that null to ignore late
	 * calls.
	 */
	@Override
	public void onDetach() {

		EventBus.unregister(handler, refreshEvents);

		launcherActivity = null;

		super.onDetach();
	}

	/**
	 * On tablets, reapplies the weights of the three key sections from integer resources, which
	 * Android resolves again for the new configuration. It returns early when resources or the
	 * view are not available.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (getResources() == null || getView() == null) {
			return;
		}

		if (!DeviceUtils.isPhone()) {
			LinearLayout layout1 = (LinearLayout) getView().findViewById(R.id.basic_keys_layout);
			LinearLayout.LayoutParams basicKeysLayoutParams = (LinearLayout.LayoutParams) layout1.getLayoutParams();
			basicKeysLayoutParams.weight = getResources().getInteger(R.integer.remote_control_top_section_weight);
			layout1.setLayoutParams(basicKeysLayoutParams);

			LinearLayout layout2 = (LinearLayout) getView().findViewById(R.id.track_pad_layout);
			LinearLayout.LayoutParams trackPadLayoutParams = (LinearLayout.LayoutParams) layout2.getLayoutParams();
			trackPadLayoutParams.weight = getResources().getInteger(R.integer.remote_control_swipe_view_weight);
			layout2.setLayoutParams(trackPadLayoutParams);

			LinearLayout layout3 = (LinearLayout) getView().findViewById(R.id.advanced_keys_layout);
			LinearLayout.LayoutParams adnedkeysLayoutParams = (LinearLayout.LayoutParams) layout3.getLayoutParams();
			adnedkeysLayoutParams.weight = getResources().getInteger(R.integer.remote_control_bottom_section_weight);
			layout3.setLayoutParams(adnedkeysLayoutParams);
		}

	}

	/**
	 * Stores the control's data in a field, not in the bundle, so it lives only as long as this
	 * fragment instance and is restored by applyData when the view is rebuilt.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		contextualControlData = contextualControl.getData();
	}

	/**
	 * Phones get a ViewPager of basic buttons with four indicator dots, and tablets get a fixed
	 * key layout. Both then set up the shared trackpad and contextual control.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int i;
		View rootView;

		if (DeviceUtils.isPhone()) {

			ControlPagerAdapter pagerAdapter;
			rootView = inflater.inflate(R.layout.remote_control_base_view, container, false);
			pager = (ViewPager) rootView.findViewById(R.id.remote_control_pages);
			pageIndicator = (LinearLayout) rootView.findViewById(R.id.controls_page_indicator);
			pagerAdapter = new ControlPagerAdapter(getActivity());
			this.pagerAdapter = pagerAdapter;
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(this);
			// ViewPager treats limits below 1 as 1, so neighbouring pages are still kept.
			pager.setOffscreenPageLimit(0);
			// Opens on page 1, matching the dot selected after the loop.
			pager.setCurrentItem(1, true);
			// Each dot is tagged with its page index (0 to 3), which onPageSelected compares
			// against the selected page.
			for (i = 0; i < 4; i++) {
				ImageView indicator;
				indicator = new ImageView(getActivity());
				indicator.setImageResource(R.drawable.page_indicator_dot);
				indicator.setTag(Integer.valueOf(i));
				Resources r = getResources();
				indicator.setPadding(r.getDimensionPixelSize(R.dimen.page_indicator_padding_left),
						r.getDimensionPixelSize(R.dimen.page_indicator_padding_top), r.getDimensionPixelSize(R.dimen.page_indicator_padding_right),
						r.getDimensionPixelSize(R.dimen.page_indicator_padding_bottom));
				indicator.setOnClickListener(new TabClickListener(this));
				pageIndicator.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			pageIndicator.getChildAt(1).setSelected(true);
			// Must run after this.pagerAdapter is assigned above, because it writes the items into
			// that adapter. On tablets the adapter stays null and this is not called.
			loadControlItems();
		} else
			rootView = inflater.inflate(R.layout.remote_player_base_view_tablet, container, false);
		// Swipes on the trackpad reach onSwipeDirection, and the end of a swipe reaches
		// onSwipeEnd.
		SwipeView trackPad = (SwipeView) rootView.findViewById(R.id.track_pad);
		trackPad.enabled = true;
		trackPad.updateBackground();
		trackPad.setOnTrackPadEvents(this);
		trackPad.setSwipeHoldAction(true);

		contextualControl = (ContextualControl) rootView.findViewById(R.id.cac_buttons);

		contextualControl.setLauncherId(R.id.jeeves_layout);
		// Uses the control set chosen from the channel state at view creation; later channel
		// events reapply it.
		contextualControl.applyData(contextualControlData, this, getControlSet());
		// Only an index above 0 triggers an update here, so a TV on index 0 or an unknown channel
		// (-1) waits for TVC_CHANNEL_CHANGED or a channel-list event.
		if (getChannelPosition() > 0) {
			updateChannelControls();
		}

		return rootView;
	}

	/**
	 * For TRACK, returns the text of the programme that the EPG manager reports for the channel at
	 * the position. The result is held in the variable channelType. It returns null when no
	 * channel or programme is found, or for other types, and "" when there is no engine.
	 */
	@Override
	public final String getDetail(OverlayType type, int position) {

		final AppEngine engine = getEngine();

		if (engine == null) {
			return "";
		}
		AppDevice selectedDevice = engine.selectedDevice;
		TvDataManager dataManager = getDataManager();
		String channelType = null;
		switch (type) {
			case TRACK:
				if (true) {
					new StringBuilder("getDescription:").append(type.name()).append(", Position:").append(position);
				}
				if (dataManager != null) {
					Channel2 channelD = dataManager.findChannel(selectedDevice.settings.authToken, position, false);
					if (channelD != null) {
						ProgramInfo program = engine.epgManager.getProgram(channelD);
						if (program != null) channelType = program.text;
					}
				}
				break;
			default:
				break;

		}

		return channelType;
	}

	/**
	 * Builds six RemoteButton entries by pairing controlIcons and controlLabels by index, then
	 * hands the list to the pager adapter.
	 */
	private void loadControlItems() {

		int position;
		for (position = 0; position < 6; position++) {
			RemoteButton button = new RemoteButton();
			button.iconRes = controlIcons[position];
			button.labelRes = controlLabels[position];
			controlItems.add(button);
		}
		pagerAdapter.items = controlItems;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

		// Do nothing
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		// Do nothing
	}

	/**
	 * Marks as selected only the dot whose index equals the page and clears the rest, skipping
	 * missing children. Example: page 2 selects dot 2 and clears dots 0, 1 and 3.
	 */
	@Override
	public void onPageSelected(int position) {

		// change page indicator icon
		if (pageIndicator != null) {
			for (int i = 0; i < 4; i++) {
				if (pageIndicator.getChildAt(i) != null) {
					pageIndicator.getChildAt(i).setSelected(i == position);
				}
			}
		}

	}

	/**
	 * Returns what the data manager's getChannelPosition gives for the device's channel type, or 1
	 * when the engine, settings, manager or type is missing.
	 */
	@Override
	public int getCount() {

		int channelPosition = 1;
		AppEngine engine = getEngine();
		if (engine == null) {
			return channelPosition;
		}
		AppDevice dev = engine.selectedDevice;
		TvDataManager dataManager = getDataManager();
		com.ixdario.philipstvapp.tvdata.ScreenId context = null;
		String channelType = null;
		if (dev != null && dev.settings != null) {
			context = dev.settings.status;
			channelType = dev.settings.authToken;

		}
		if (dataManager != null && channelType != null) {
			channelPosition = dataManager.getChannelPosition(channelType);
			if (true) {
				new StringBuilder("getCount()==>tvContext: ").append(context).append(", channelType: ").append(channelType).append(", itemsCount:")
						.append(channelPosition);
			}

		}
		return channelPosition;
	}

	/**
	 * Performs the same lookup as getCount with the same fallback of 1. updateChannelControls uses
	 * it both as the CHANNEL item's value and to decide on the 30-second retry.
	 */
	private int getChannelCount() {

		int channelCount = 1;
		TvDataManager dataManager;
		String channelType = null;
		com.ixdario.philipstvapp.tvdata.ScreenId context = null;
		AppEngine engine = getEngine();
		AppDevice dev;
		if (engine == null) {
			return channelCount;
		}

		dev = engine.selectedDevice;
		dataManager = getDataManager();

		if (dev != null && dev.settings != null) {
			{
				new StringBuilder("App device is :").append(dev);
			}
			context = dev.settings.status;
			channelType = dev.settings.authToken;
		} else {
			context = null;
			channelType = null;
		}

		if (dataManager != null && channelType != null) {
			channelCount = dataManager.getChannelPosition(channelType);
			if (true) {
				new StringBuilder("getChannelsCount()==>tvContext: ").append(context).append(", channelType: ").append(channelType)
						.append(", itemsCount:").append(channelCount);
			}
		}

		return channelCount;
	}

	@Override
	public boolean handleMessage(Message msg) {

		int what = msg.what;
		// values from 1000 on are local messages, lower ones are event types
		if (what >= 1000) {
			switch (what) {
				case 1000:
					updateChannelControls();
					break;
				default:
					break;
			}
		} else {
			// Any other value is an event-bus message whose what field encodes one of
			// refreshEvents.
			EventType event = EventType.fromValue(msg.what);
			switch (event) {
				case NO_CHANNELS_DETECTED:
				case CHANNEL_LIST_RECEIVED:
					if (true) {
						new StringBuilder("handleMessage()==> mCACControl setData: ").append(event);
					}
					// Reapplies the saved data with a freshly chosen control set, so the channel
					// item follows whether the TV has channels.
					contextualControl.applyData(contextualControlData, this, getControlSet());
					break;
				case TV_VOLUME_UPDATED:
					// This event carries the volume as an Integer in msg.obj, and it is unboxed
					// here.
					int mVolume = (Integer) msg.obj;
					contextualControl.updateItem(OverlayType.VOLUME, mVolume, true);
					break;
				case TVC_CHANNEL_CHANGED:
					updateChannelControls();
					break;
			}

		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * Clears the host activity's isRemoteControlIntent flag when the fragment stops inside
	 * JeevesLauncherActivity.
	 */
	@Override
	public void onStop() {

		FragmentActivity activity = getActivity();
		if (activity instanceof JeevesLauncherActivity)
			((JeevesLauncherActivity) activity).isRemoteControlIntent = false;

		super.onStop();
	}

	@Override
	public final void onDetail(String dataId, String rootEntity, Channel2 channel) {

		// Do nothing
	}

	/**
	 * Maps the four swipe directions to cursor keys; any other direction sends nothing.
	 */
	@Override
	public final void onSwipeDirection(SwipeDirection direction) {

		RemoteKey remoteKey;

		switch (direction) {
			case TOP:
				remoteKey = RemoteKey.CURSOR_UP;
				break;
			case BOTTOM:
				remoteKey = RemoteKey.CURSOR_DOWN;
				break;
			case LEFT:
				remoteKey = RemoteKey.CURSOR_LEFT;
				break;
			case RIGHT:
				remoteKey = RemoteKey.CURSOR_RIGHT;
				break;
			default:
				remoteKey = null;
		}
		if (remoteKey != null) {
			AppUtils.sendKey(launcherActivity.getApplicationContext(), remoteKey);
		}
	}

	/**
	 * Each completed swipe sends CONFIRM, so the trackpad both moves the cursor and selects.
	 */
	@Override
	public final void onSwipeEnd() {

		AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.CONFIRM);
	}

	@Override
	public final void onSwipeProgress(int dx, int dy) {

		// Do nothing
	}

	@Override
	public final void onSwipePhase(AnimationPhase phase) {

		// Do nothing
	}

	@Override
	public final void onIndexChanged(int index) {

		// Do nothing
	}

	/**
	 * Only TRACK acts, and it tunes to the chosen position as setOption does.
	 */
	@Override
	public final void setValue(OverlayType type, Object data, int value) {

		switch (type) {
			case TRACK:
				selectChannel(value);
				break;

			default:
				break;
		}

	}

	/**
	 * Returns at once after onDetach. VOLUME sends a new level only when it differs from
	 * lastVolume. Example: slider at 12 sends 12 and stores it; a second 12 is ignored. TRACK
	 * tunes to the position.
	 */
	@Override
	public final void setOption(OverlayType type, Object data, int value) {

		if (true) {
			new StringBuilder("type: ").append(type).append(" ,tag: ").append(data).append(" ,volume: ").append(value);
		}
		if (launcherActivity == null)
			return;
		switch (type) {
			case VOLUME:
				if (true) {
					new StringBuilder("volume: ").append(value).append(" ,mLastSelectedTVVolume: ").append(this.lastVolume);
				}
				AppDevice appDevice;
				final AppEngine appEngine = getEngine();
				if (true) {
					new StringBuilder("activity: ").append(getActivity()).append(" ,appEngine: ").append(appEngine);
				}
				if (getActivity() == null || appEngine == null)
					return;

				appDevice = appEngine.selectedDevice;

				if (true) {
					new StringBuilder("appDevice: ").append(appDevice).append(" ,isInRemotePlayer: ").append(launcherActivity.rightContainer.isInRemotePlayer());
				}
				if (appDevice == null) {
					return;
				}
				// A new settings function with this fragment as listener is created on each volume
				// change.
				ResetProgressListener settingsListener = DeviceFunctionFactory.createSettingsFunction(appDevice, this);

				if (this.lastVolume != value) {
					settingsListener.onProgressChanged(value);
					this.lastVolume = value;
				}

				break;
			case TRACK:
				selectChannel(value);

				break;
			default:
				break;
		}

	}

	/**
	 * MUTE sends the MUTE key only when the requested state differs from muted. Because one key is
	 * sent for both directions, the result is right only while muted matches the TV, which onMulti
	 * keeps in step.
	 */
	@Override
	public final void setChecked(OverlayType type, Object tag, boolean value) {

		switch (type) {
			case MUTE:
				AppDevice appDevice;
				if (true) {
					new StringBuilder("isMute: ").append(value).append(" ,mLastTVVolumeMuteValue: ").append(this.muted);
				}
				final AppEngine appEngine = getEngine();
				if (true) {
					new StringBuilder("appEngine: ").append(appEngine);
				}
				if (appEngine == null)
					return;
				appDevice = appEngine.selectedDevice;
				if (true) {
					new StringBuilder("appDevice: ").append(appDevice).append(" ,isInRemotePlayer: ").append(launcherActivity.rightContainer.isInRemotePlayer());
				}
				if (appDevice == null) {
					return;
				}
				if (this.muted != value) {
					AppUtils.sendKey(launcherActivity.getApplicationContext(), RemoteKey.MUTE);
					this.muted = value;
				}
				break;

			default:
				break;

		}

	}

	/**
	 * Stores the TV's reported mute state and last volume in the fields (the parameter shadows the
	 * lastVolume field), then posts VolumeSyncRunnable to the UI thread with the current and last
	 * volume, but only while the control and activity exist.
	 */
	@Override
	public final void onMulti(boolean muteState, int lastVolume, int lastChannel, int currentVolume) {

		this.lastVolume = lastVolume;
		this.muted = muteState;
		if (contextualControl != null) {
			if (launcherActivity != null) {
				launcherActivity.runOnUiThread(new VolumeSyncRunnable(this,currentVolume,lastVolume));

			}
		}
	}

	@Override
	public final ScreenId getScreenName() {

		return ScreenId.REMOTE_CONTROL;
	}
	
	/**
	 * When attached, shows the top bar's left button and the remote-control title.
	 */
	@Override
	public final void onShown() {
		
		super.onShown();
		if(this.launcherActivity != null){
			TopBar topBar = this.launcherActivity.topBar;
			topBar.setupLeftButton(true);
			topBar.setTitle(Screen.REMOTE_CONTROL);
		}
	}
}
