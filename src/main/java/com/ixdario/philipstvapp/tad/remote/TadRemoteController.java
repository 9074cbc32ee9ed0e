/*
 * Shows the TV's current screen on the phone by switching between two child panels: a broadcast
 * panel (channel logo or name, program or recording title, a device line) and an app panel (app
 * icon, app name, device line). Callers store the device, data manager, channel, program,
 * recording and screen state through setters and public fields, and nothing is redrawn until the
 * next render. A render happens when the view is attached and on each TVC_APPLICATION_CHANGED
 * event from the EventBus. That event re-reads device.settings.status as the new screen state.
 * Every render relies on the child views looked up in onFinishInflate, so the view must be
 * inflated from a layout that has those ids. Tapping the program title opens recording or channel
 * details in the launcher activity.
 */
package com.ixdario.philipstvapp.tad.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ScreenId;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

/**
 * Handler.Callback lets messageHandler deliver EventBus messages to handleMessage on the looper of
 * the thread that built the view.
 */
public class TadRemoteController extends RelativeLayout implements Handler.Callback,View.OnClickListener
{
	private static final String TAG = TadRemoteController.class.getSimpleName();

	/** The broadcast context view */
	private RelativeLayout broadcastContextLayout;

	/** The app context view */
	private RelativeLayout appContextLayout;

	/**
	 * This handler receives the messages from the {@link EventBus}. The
	 * messageHandler is unregistered from the {@link EventBus} in
	 * {@link #onDetachedFromWindow()}.
	 */
	private final Handler messageHandler = new Handler(this);

	/**
	 * The event bus message types that this class listens to.
	 */
	private static final EventType[] watchedMessageTypes =
			{
					EventType.TVC_APPLICATION_CHANGED,

			};

	/**
	 * Filled in onFinishInflate and reused for every render.
	 */
	private TextView channelNameView, programNameView, deviceNameView, appNameView;
	private ImageView channelLogoView;
	private HybridImageView appLogoView;
	private TvDataManager tvDataManager;

	/**
	 * Public state written directly by callers and read only when updateTVContextViews or onClick
	 * runs, so changing it shows nothing until the next render.
	 */
	public Channel2 currentChannel;
	public String currentChannelId;
	/**
	 * Last known screen state; onClick uses it to choose recording details (PVR) or channel
	 * details.
	 */
	private ScreenId tvContext;
	private ProgramInfo currentProgram = null;
	private AppDevice device;
	public Recording currentRecording = null;
	/**
	 * Passed unchanged to showRecordingDetails; -1 while no recording index has been assigned.
	 */
	public int currentRecordingIndex = -1;
	/**
	 * Captured once in init; onClick casts it to JeevesLauncherActivity only after an instanceof
	 * check.
	 */
	private Context context;

	private TextView appDeviceNameView;

	public TadRemoteController(Context context)
	{
		super(context);
		init();
	}

	public TadRemoteController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TadRemoteController(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		context = getContext();
	}

	public void setDevice(AppDevice device)
	{
		this.device = device;
	}

	public void setTvDataManager(TvDataManager tvDataManager)
	{
		this.tvDataManager = tvDataManager;
	}

	/**
	 * Only stores the state; it is drawn on the next attach or application-changed event.
	 */
	public void setTVContext(ScreenId tvState)
	{
		tvContext = tvState;
	}

	/**
	 * Maps a screen state to one of the two panels and fills it in. A null state, or a state with
	 * no case here, leaves the views as they were. Most states go through showAppContext with a
	 * fixed label and icon; for example EPG shows the app panel with player_context_epg and
	 * pc_wt_ic. PVR and the WATCH_BC states fill the broadcast panel instead, and NA_NA and
	 * NETTV_BROWSESTATE show the app the TV reports.
	 */
	private void updateTVContextViews(ScreenId tvState)
	{
		new StringBuilder("updateTVContextViews() called,  ,tvState:").append(tvState);
		if (tvState != null)
		{
			// This is the device id, or an empty string when there is no device or no database
			// record, so it is never null.
			String deviceName = getSelectedDeviceName();

			switch (tvState)
			{
			case INSTALLATION:

				showAppContext(deviceName, getResources().getString(R.string.player_context_install),
						AppUtils.getDrawable(getResources(), R.drawable.pc_imenu_ic));
				break;

			case EPG:

				showAppContext(deviceName, getResources().getString(R.string.player_context_epg),
						AppUtils.getDrawable(getResources(), R.drawable.pc_wt_ic));
				break;

			case SKYPE:

				showAppContext(deviceName, getResources().getString(R.string.player_context_skype),
						AppUtils.getDrawable(getResources(), R.drawable.pc_skype_ic));
				break;

			case SETTINGS:

				showAppContext(deviceName, getResources().getString(R.string.player_context_settings),
						AppUtils.getDrawable(getResources(), R.drawable.pc_imenu_ic));
				break;

			case DASHBOARD:

				showAppContext(deviceName, getResources().getString(R.string.player_context_dashboard),
						AppUtils.getDrawable(getResources(), R.drawable.pc_db_ic));
				break;

			case NETTV:
			case NETTV_PLAYSTATE:
				showAppContext(deviceName, getResources().getString(R.string.player_context_nettv),
						AppUtils.getDrawable(getResources(), R.drawable.pc_nt_ic));
				break;

			case BROWSEUSB_BROWSESTATE:
				showAppContext(deviceName, getResources().getString(R.string.player_context_browse),
						AppUtils.getDrawable(getResources(), R.drawable.pc_usb_ic));
				break;
			// The broadcast panel shows the recording's image in place of a channel logo, and the
			// channel name text stays hidden on both branches.
			case PVR:
			{
				// First lets hide app Layout
				appContextLayout.setVisibility(View.GONE);

				broadcastContextLayout.setVisibility(View.VISIBLE);

				Bitmap logoBitmap;

				if (tvDataManager != null && currentRecording != null)
				{
					logoBitmap = tvDataManager.recordingManager.getRecordItemImage(currentRecording);
					channelNameView.setVisibility(View.GONE);
					channelLogoView.setVisibility(View.VISIBLE);

					// Set logo for current recording.
					if (logoBitmap != null)
					{
						channelLogoView.setImageBitmap(logoBitmap);
					}
					else
					{
						// No image is stored for this recording, so the generic record icon stands
						// in.
						channelLogoView.setImageResource(R.drawable.pc_wt_record_ic);
					}
				}
				else
				{

					channelNameView.setVisibility(View.GONE);
					channelLogoView.setImageResource(R.drawable.pc_wt_record_ic);
					channelLogoView.setVisibility(View.VISIBLE);

				}

				new StringBuilder("mCurrentRecordItem:").append(currentRecording);
				// With no recording, the info icon is replaced by a transparent one and the "no
				// program" text is shown.
				if (currentRecording != null)
				{
					programNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pl_ic_detail_info, 0, 0, 0);
					programNameView.setText(currentRecording.title);
				}
				else
				{
					programNameView.setCompoundDrawablesWithIntrinsicBounds(android.R.color.transparent, 0, 0, 0);
					programNameView.setText(context.getResources().getString(R.string.cop_tg_no_program));

				}

				// This makes the title tappable; onClick then opens recording details because
				// tvContext is PVR.
				programNameView.setOnClickListener(this);

				// In PVR mode the device line shows the PVR label in place of the device name.
				String pvrContext = context.getResources().getString(R.string.player_context_pvr);

				deviceNameView.setText(pvrContext);

			}

				break;

			case NETTV_ONLINETV:
			case NETTV_VOD:
				showAppContext(deviceName, getResources().getString(R.string.player_context_vod),
						AppUtils.getDrawable(getResources(), R.drawable.pc_vod_ic));
				break;

			case WATCHEXT_OPTIONS:
				showAppContext(deviceName, getResources().getString(R.string.player_context_options),
						AppUtils.getDrawable(getResources(), R.drawable.pc_we_ic));
				break;

			case WATCH_BC_SETTINGS:
			case WATCH_BC_OPTIONS:
			case WATCH_BC_AUTOSHARE:
			case WATCH_BC_PLAYSTATE:
			case WATCH_BC:
			{
				// First lets hide app Layout
				appContextLayout.setVisibility(View.GONE);

				broadcastContextLayout.setVisibility(View.VISIBLE);

				Bitmap logoBitmap;

				// A logo lookup needs the data manager, the channel and the channel id; if any is
				// missing, the generic watch icon is shown.
				if (tvDataManager != null && currentChannel != null && currentChannelId != null)
				{
					logoBitmap = tvDataManager.getChannelLogo(currentChannel, currentChannelId);
					if (logoBitmap != null)
					{
						channelNameView.setVisibility(View.GONE);
						channelLogoView.setImageBitmap(logoBitmap);
						channelLogoView.setVisibility(View.VISIBLE);
					}
					else
					{
						// The data manager has no logo for this channel, so the channel's name is
						// shown as text in the logo's place.
						channelLogoView.setVisibility(View.GONE);
						String channelName = currentChannel.getName();
						channelNameView.setText(channelName);
						channelNameView.setVisibility(View.VISIBLE);
					}
				}
				else
				{

					channelNameView.setVisibility(View.GONE);
					channelLogoView.setImageResource(R.drawable.pc_wt_ic);
					channelLogoView.setVisibility(View.VISIBLE);

				}

				new StringBuilder("mCurrentProgram:").append(currentProgram);
				if (currentProgram != null)
				{
					programNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pl_ic_detail_info, 0, 0, 0);
					programNameView.setText(currentProgram.title);
				}
				else
				{
					programNameView.setCompoundDrawablesWithIntrinsicBounds(android.R.color.transparent, 0, 0, 0);
					programNameView.setText(context.getResources().getString(R.string.cop_tg_no_program));

				}

				programNameView.setOnClickListener(this);

				String broadcastContext = context.getResources().getString(R.string.player_mobile_playing_on_tv);

				// The resource string is used as a format, with the device name as its only
				// argument.
				deviceNameView.setText(String.format(broadcastContext, deviceName));

				break;
			}

			case WATCHEXT:
				showAppContext(deviceName, getResources().getString(R.string.player_context_extension),
						AppUtils.getDrawable(getResources(), R.drawable.pc_we_ic));
				break;

			case WATCHEXT_PLAYSTATE:
				showAppContext(deviceName, getResources().getString(R.string.player_context_extension),
						AppUtils.getDrawable(getResources(), R.drawable.pc_imenu_ic));
				break;

			case WATCH_BC_RECORDINGSTATE:
				showAppContext(deviceName, getResources().getString(R.string.player_context_record),
						AppUtils.getDrawable(getResources(), R.drawable.pc_wt_record_ic));
				break;

			case BROWSEUSB_PLAYSTATE:
				showAppContext(deviceName, getResources().getString(R.string.player_context_usbplay),
						AppUtils.getDrawable(getResources(), R.drawable.pc_usb_ic));
				break;

			case BROWSEDLNA_PLAYSTATE:
			case BROWSEDLNA_PLAYSTATE_DMP:
			case BROWSEDLNA_PLAYSTATE_DMR_LOADING:
				showAppContext(deviceName, getResources().getString(R.string.player_context_dlnaplay),
						AppUtils.getDrawable(getResources(), R.drawable.pc_dlna_ic));
				break;

			case BROWSEDLNA_BROWSESTATE:
				showAppContext(deviceName, getResources().getString(R.string.player_context_dlna_browse),
						AppUtils.getDrawable(getResources(), R.drawable.pc_dlna_ic));
				break;

			// The panels change only when a device is set; otherwise this case leaves every view
			// untouched.
			case NA_NA:
			case NETTV_BROWSESTATE:
			{
				// Show the current app of the TV if it is known; otherwise
				// show the default context
				String response = context.getResources().getString(R.string.player_context_default);

				if (device != null)
				{

					// Show app Layout, hide broadcast Layout
					appContextLayout.setVisibility(View.VISIBLE);

					broadcastContextLayout.setVisibility(View.GONE);

					String iconPath = null;

					// device.settings is dereferenced without a check here, so it must be set
					// whenever device is.
					TvApplication application = device.settings.pairingSession;

					new StringBuilder("response:TV is in DLNA application,Device Name:").append(deviceName).append(" currentApp:").append(application);

					int drawable = -1;
					int defDrawable = -1;
					String format = null;

					// There are three outcomes. An app with an image URL supplies its label, an
					// icon path and pc_app_ic as the fallback image. Otherwise a non-empty default
					// string is kept as the label, and the icon is left alone. If the default
					// string is empty, menu_apps is shown with pl_app_layer.
					if (application != null && application.imageUrl != null)
					{
						// Put app icon path
						iconPath = com.ixdario.philipstvapp.utils.DeviceHelper.getIconPath(application.imageUrl, device);

						drawable = R.drawable.pc_app_ic;

						response = application.label;

						format = context.getResources().getString(R.string.player_open_app);

					}
					else if (response != null && !response.isEmpty())
					{
						format = context.getResources().getString(R.string.player_open_app);

					}

					else
					{
						response = context.getString(R.string.menu_apps);

						format = context.getResources().getString(R.string.player_open_app);

						defDrawable = R.drawable.pl_app_layer;

					}

					if (iconPath != null)
					{
						// The icon is loaded from its URL only while an AppEngine instance exists;
						// otherwise the logo keeps its previous image.
						if (AppEngine.getInstance() != null)
						{
							appLogoView.setImageUrl(iconPath, AppEngine.getInstance().remoteManager.defaultImageLoader);
						}
					}

					if (response != null)
					{
						appNameView.setText(response);
					}

					// -1 marks "no resource chosen", so each image setter runs only on the branch
					// that picked one.
					if (-1 != drawable)
					{
						appLogoView.setDefaultImageResId(drawable);
					}

					if (-1 != defDrawable)
					{
						appLogoView.setImageResource(defDrawable);
					}

					if (format != null && deviceName != null)
					{
						appDeviceNameView.setText(String.format(format, deviceName));
					}

				}

			}
				break;

			case TAD_PVR:
				showAppContext(deviceName, getResources().getString(R.string.player_context_pvr),
						AppUtils.getDrawable(getResources(), R.drawable.pc_wt_record_ic));
				break;
			case APP:
			case TELETEXT:
			case NA_SOURCE:
			case NA_NETWORK_INSTALLATION:
			case NA_GREEN_ECO:
			case NA_EXPERIENCE_SETTINGS:
			case NA_AV_SETTINGS:
			case NA_SETUP:
				showAppContext(deviceName, context.getResources().getString(R.string.menu_apps),
						AppUtils.getDrawable(getResources(), R.drawable.pc_app_ic));
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Fills the app panel with a label and icon and hides the broadcast panel. A null drawable
	 * leaves the current image and only sets the go_image_ph placeholder as the default.
	 */
	private void showAppContext(String deviceName, String appName, Drawable iconPath)
	{
		// Show app Layout, hide broadcast Layout
		appContextLayout.setVisibility(View.VISIBLE);

		broadcastContextLayout.setVisibility(View.GONE);

		String format = context.getResources().getString(R.string.player_open_app);

		// Put app icon

		if (iconPath != null)
		{
			appLogoView.setImageDrawable(iconPath);
		}
		else
		{
			appLogoView.setDefaultImageResId(R.drawable.go_image_ph);
		}

		if (appName != null)
		{
			appNameView.setText(appName);
		}

		// deviceName is never null from getSelectedDeviceName, so this line is filled whenever the
		// format resource resolves.
		if (format != null && deviceName != null)
		{
			appDeviceNameView.setText(String.format(format, deviceName));
		}
	}

	private String getSelectedDeviceName()
	{
		if (this.device != null)
		{
			return device.dbDevice != null ? device.dbDevice.deviceId : "";
		}
		return "";
	}

	/**
	 * Ids below 1000 are EventBus types. An application change stores the device's reported status
	 * in tvContext before rendering it, so later clicks follow the new state. Returns true for
	 * every message, including ignored ones.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{

		// Event bus messages use ids below 1000
		if (msg.what < 1000)
		{
			EventType eventType = EventType.fromValue(msg.what);

			switch (eventType)
			{

			case TVC_APPLICATION_CHANGED:
				// Without a device or its settings, the event is dropped and tvContext keeps its
				// old value.
				if (device != null && device.settings != null)
				{
					ScreenId contextScreen = device.settings.status;
					tvContext = contextScreen;
					new StringBuilder("APPLICATION CHANGED  context: ").append(contextScreen);
					updateTVContextViews(contextScreen);
				}
				break;

			default:

				new StringBuilder("Unhandled message:").append(eventType);
			}

		}
		return true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Registering before the first render means no application-change event after attach is
		// missed; the first render uses whatever setTVContext stored.
		EventBus.register(messageHandler, watchedMessageTypes);
		new StringBuilder("onAttachedToWindow()==> ").append(tvContext);
		updateTVContextViews(tvContext);

	}

	/**
	 * Handles only the program title. In PVR state it opens the recording, if one is set, with
	 * currentRecordingIndex. Otherwise it opens the channel's program details with -1 and false,
	 * if a channel is set. When the context is not the launcher activity, control falls into
	 * default, which does nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.broadcast_cxt_program_name:

			if (context != null && context instanceof JeevesLauncherActivity)
			{

				if (tvContext == ScreenId.PVR)
				{

					if (currentRecording != null)
					{
						((JeevesLauncherActivity) context).showRecordingDetails(null, null, currentRecording, currentRecordingIndex);
					}
				}

				else
				{

					if (currentChannel != null)
					{
						((JeevesLauncherActivity) context).showChannelProgramDetails(currentChannelId, currentChannel, -1, false);
					}
				}

				break;
			}

		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Unregistering before super's detach stops bus events from reaching a view that has left
		// the window.
		EventBus.unregister(messageHandler, watchedMessageTypes);

		super.onDetachedFromWindow();
	}

	/**
	 * Read by the WATCH_BC branch on the next render.
	 */
	public void setCurrentProgram(ProgramInfo info)
	{
		currentProgram = info;
	}

	/**
	 * Looks up every child view that rendering uses. The channel layout is found from the whole
	 * view, and its logo and name are found inside it. The other views are found inside their own
	 * panel.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		broadcastContextLayout = (RelativeLayout) findViewById(R.id.broadcast_cxt);
		programNameView = (TextView) broadcastContextLayout.findViewById(R.id.broadcast_cxt_program_name);
		RelativeLayout channelLayout = (RelativeLayout) findViewById(R.id.broadcast_cxt_channel_layout);
		channelLogoView = (ImageView) channelLayout.findViewById(R.id.broadcast_cxt_channel_logo);
		channelNameView = (TextView) channelLayout.findViewById(R.id.broadcast_cxt_channel_name);
		deviceNameView = (TextView) broadcastContextLayout.findViewById(R.id.broadcast_cxt_device_name);
		appContextLayout = (RelativeLayout) findViewById(R.id.app_cxt);
		appLogoView = (HybridImageView) appContextLayout.findViewById(R.id.app_cxt_app_logo);
		appNameView = (TextView) appContextLayout.findViewById(R.id.app_cxt_app_name);
		appDeviceNameView = (TextView) appContextLayout.findViewById(R.id.app_cxt_device_name);
	}
}
