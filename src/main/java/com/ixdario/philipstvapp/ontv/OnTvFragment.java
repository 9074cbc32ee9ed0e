/*
 * Shows a grid of broadcasts recommended as on the selected TV, or an inline message explaining
 * why none can be shown. onCreateView finds the views, onActivityCreated takes the EPG manager,
 * recommender and TV data manager from the engine, onStart attaches the grid adapter and registers
 * the handler for EVENTS, and onResume runs updateContent. Network, TV and EPG events rerun
 * updateContent, which checks its preconditions in a fixed order and then shows either a message
 * or the recommendations. Clicking an item opens its details; long-pressing a broadcast that is on
 * air launches its channel on the TV.
 */
package com.ixdario.philipstvapp.ontv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.MessageCallback;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.epg.RecommendationManager;
import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

public class OnTvFragment extends BaseMainFragment implements
    Handler.Callback, //To get Event Bus
    View.OnClickListener, //Generic listener for click of all child
    AdapterView.OnItemClickListener, //To get click event on grid or item
    AdapterView.OnItemLongClickListener,
    MessageCallback {

  private static final String TAG = OnTvFragment.class.getSimpleName();
  /**
   * Events the handler receives between onStart and onStop; each one drives a case of
   * handleMessage.
   */
  private static final EventType[] EVENTS = {
      EventType.NEW_RECOMMENDATION_FETCHED,
      EventType.NM_NETWORK_CHANGED,
      EventType.NM_WIFI_ENABLED,
      EventType.NM_MOBILE_ENABLED,
      EventType.NM_WIFI_DISABLED,
      EventType.NM_MOBILE_DISABLED,
      EventType.TVC_EPG_SOURCE_UPDATED,
      EventType.AE_TV_SELECTION_CHANGE,
      EventType.TV_DATA_MANAGER_READY,
      EventType.ADM_TV_CAPABILITY_ADDED,
      EventType.ADM_TV_CAPABILITY_LOST,
      EventType.EPG_SIGN_ON_COMPLETED,
      EventType.CHANNEL_LIST_RECEIVED,
      EventType.DOWLOADING_RECOMMENDATIONS,
      EventType.RECOMMENDATION_FETCH_ERROR,
      EventType.GN_AUTH_TOKEN_FAILED,
      EventType.GN_AUTH_TOKEN_UPDATED
  };

  /**
   * Set on the grid in onStart and removed in onStop; its count bounds the positions bindItemView
   * accepts.
   */
  final OnTvGridAdapter adapter = new OnTvGridAdapter(this);

  private final Handler handler = new Handler(this);

  private GridView gridView = null; //Grid to hold recommendation data
  /**
   * Filled from the recommender in onActivityCreated and showRecommendations; the binding, click
   * and long-press handlers all index into it.
   */
  List<Broadcast> programs = null; //List of recommended program
  EpgManager epgManager = null; //Manager for EPG

  private RelativeLayout inlineMessage = null; //Layout for notify user
  private TextView alertText = null; //To show message when EPG content is not available
  private RelativeLayout ipEnableMessage = null; //Enable/Disable message In Action bar area
  private JeevesLauncherActivity activity = null; //Activity to launch TAD
  /**
   * TV data capability of the selected device, fetched once in onActivityCreated and used for
   * channel ids and logos.
   */
  TvDataManager mDataManager = null;
  private RelativeLayout loadingView = null;
  private Resources resources = null;
  private RecommendationManager recommendationLoader = null;

  /**
   * Binds the recommended program at the given position to a grid item view
   *
   * @param view Grid item view holding a ViewHolder tag
   * @param position Position in the program list
   */
  void bindItemView(View view, int position) {
    // The view must carry a ViewHolder tag; a null program list or a position outside the
    // adapter's count leaves the view untouched.
    ViewHolder holder = (ViewHolder) view.getTag();
    ProgressBar progressBar = holder.progressBar;
    TextView titleView = holder.titleView;
    HybridImageView imageView = holder.imageView;
    if (programs != null && position >= 0 && position < adapter.getCount()) {
      Broadcast broadcast = programs.get(position);
      // The image is reset to the placeholder with no URL before binding, so an item whose
      // broadcast is null keeps only the placeholder.
      imageView.setDefaultImageResId(R.drawable.go_video_ph);
      imageView.setErrorImageResId(R.drawable.go_video_ph);
      imageView.setImageUrl(null, getEngine().remoteManager.defaultImageLoader);
      if (broadcast != null) {
        long endMs = broadcast.endMs;
        long startMs = broadcast.startMs;
        long curTime = System.currentTimeMillis();
        imageView.setImageUrl(epgManager.getImageUrl(broadcast.imageUrl), getEngine().remoteManager.defaultImageLoader);
        Channel2 channelItem = broadcast.program;
        //Use the channel logo as fallback image
        if (channelItem != null && mDataManager != null) {
          // The logo replaces the error image only when a channel id is found and the bitmap
          // exists and is not recycled; the error resource id is then set to 0.
          String channelId = mDataManager.getChannelIdOf(channelItem.getId());
          if (channelId != null) {
            Bitmap logo = mDataManager.getChannelLogo(channelItem, channelId);
            if (logo != null && !logo.isRecycled()) {
              imageView.setErrorImageBitmap(logo);
              imageView.setErrorImageResId(0);
            }
          }
        }
        //Show progress in minutes for a program running now, else its start time
        if (startMs <= curTime && endMs >= curTime) {
          progressBar.setVisibility(View.VISIBLE);
          // The cast applies to the millisecond span before dividing, so max and progress are
          // whole minutes: a 90-minute program 30 minutes in gives max 5400000 / 60000 = 90 and
          // progress 1800000 / 60000 = 30.
          progressBar.setMax((int) (endMs - startMs) / 60000);
          progressBar.setProgress((int) (curTime - startMs) / 60000);
          titleView.setText(broadcast.title);
        } else {
          progressBar.setVisibility(View.INVISIBLE);
          // A broadcast not on air has its title prefixed with its start time as
          // AppUtils.formatTime renders it.
          titleView.setText(new StringBuffer().append(AppUtils.formatTime(startMs)).append(" ").append(broadcast.title));
        }
      }
    }
  }

  /**
   * Show message related to content availability
   *
   * @param message Message text
   */
  private void showMessage(String message) {
    // Hides the grid, the IP bar and the loading view and shows the inline message; any view that
    // is still null is skipped.
    if (null != this.gridView)
      this.gridView.setVisibility(View.GONE);

    if (null != this.ipEnableMessage)
      this.ipEnableMessage.setVisibility(View.GONE);

    if(null != this.loadingView)
      this.loadingView.setVisibility(View.GONE);

    if (null != this.inlineMessage)
      this.inlineMessage.setVisibility(View.VISIBLE);

    if (null != this.alertText) {
      alertText.setText(message);
    }
  }

  /**
   * Updates content area based on current state and data available to show content accordingly
   */
  private void updateContent() {

    // True when getDeviceManager returns null, which leads to the pairing message below.
    boolean isCPAvailable;
    {
      AppDevice deviceManager = getDeviceManager();
      isCPAvailable = (deviceManager == null);
    }

    boolean isRecommenderDataAvailable;
    {
      // Counts as available only when the config value is neither null nor empty.
      String recommenderData = (this.epgManager == null ? null : this.epgManager.getConfigValue("recommender_data"));
      isRecommenderDataAvailable = (recommenderData != null && !recommenderData.isEmpty());
    }

    boolean isChannelAvailable;
    {
      //Check for channels are available to launch TAD
	  TvDataManager mgr = getDataManager();
      int channelCount = mgr == null ? 0 : mgr.channelManager.getTotalChannelCount();
      isChannelAvailable = (channelCount != 0);
    }

    boolean isReady = isReady();

    //Get device manager
    AppDevice deviceManager = getDeviceManager();

    boolean isChannelCountAvailable;
    {
      TvDataManager mTadManager = getDataManager();
      // Also false when there is no data manager, so a missing manager shows the turn-on-TV
      // message.
      isChannelCountAvailable = mTadManager != null && (mTadManager.channelManager.getTotalChannelCount() > 0);
    }

    // A recommender that exists and has not expired bypasses every other check: recommendations
    // are loaded and no message is shown here.
    if(recommendationLoader != null && !recommendationLoader.isExpired())
    {
      recommendationLoader.loadRecommendations();
    }
    else if (!isChannelCountAvailable) //Check whether channels available for TV or not
    {
      // The checks run in this order, and only the first that fails shows its message: channels,
      // pairing, sign-on, IP EPG, recommender data, channel count.
      showMessage(resources.getString(R.string.player_turn_on_tv));
    }
    //To check whether a TV is paired or not
    else if (isCPAvailable)	{
        showMessage(resources.getString(R.string.pairing_page_message));
    }
    else if (!isReady) //check content manager object is ready or not
    {
      showMessage(resources.getString(R.string.notify_sign_on_tv));
    }
    //IP EPG not enabled on the TV
    else if (!(DeviceFunctionFactory.isIpEpgEnabled(getEngine()) || DeviceFunctionFactory.isEpgAvailable(getEngine())))
    {
      // With a supported network type, the IP bar follows the stored IP_ACTION_BAR_DONOT_ASK
      // value: it is shown when the value is true and hidden when false, and the do-not-ask button
      // in onClick stores false.
      if (DeviceFunctionFactory.isNetworkTypeSupported(deviceManager))
      {
        showMessage(resources.getString(R.string.notify_not_in_ipepg));
        boolean isDoNotAskSelected = Preferences.getBoolean(SettingKey.IP_ACTION_BAR_DONOT_ASK);
        if ((null != this.ipEnableMessage)) {
          if (isDoNotAskSelected)
            this.ipEnableMessage.setVisibility(View.VISIBLE);
          else
            this.ipEnableMessage.setVisibility(View.GONE);
        }
      } else {
        showMessage(resources.getString(R.string.notify_not_in_ipepg));
      }
    }
    //To check country is selected or not in IP setting screen
    else if (!isRecommenderDataAvailable)
    {
      showMessage(resources.getString(R.string.Ontv_country));
    }
    //To check whether channel exists or not
    else if (!isChannelAvailable)
    {
      showMessage(resources.getString(R.string.player_error_channel_installation));
    }
    else //Get all recommended program list and show to user
    {
      // Reaching this branch means every check passed; an expired recommender is refreshed and the
      // current list is shown.
      if(recommendationLoader != null)
      {
        recommendationLoader.refreshRecommendations();
      }
      showRecommendations();
    }
  }

  private void showRecommendations() {
    if (epgManager != null) {
      // Reads the list held by the recommender; when epgManager is null, the previous list is
      // kept.
      programs = epgManager.liveTvRecommender.recommendedPrograms;
      if(null!=programs)
        new StringBuilder("onRecommendedProgramsAvailable()==>mRecommendedProgList: ")
            .append(programs.size());
    }

    // A null or empty list shows the no-content message instead of the grid.
    if(null==programs || programs.isEmpty())
      showMessage(resources.getString(R.string.cop_no_content));
    else
    {
      if (null != this.ipEnableMessage)
        this.ipEnableMessage.setVisibility(View.GONE);
      inlineMessage.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
      // Notifies the adapter so the grid rebinds against the updated programs list.
      adapter.notifyDataSetChanged();
    }
  }

  private boolean isReady() {
    // Ready only once the EPG manager exists and reports that sign-on is completed.
    return epgManager != null && epgManager.isSignOnCompleted();
  }

  @Override
  public final ScreenId getScreenName() {
    return ScreenId.ONTV;
  }

  @Override
  public final void onMessage(String message) {

  }

  @Override
  public final void onShown() {
    super.onShown();

    //Set title for Top bar with enabling back button
    TopBar topBar = activity.topBar;
    // Uses the activity captured in onAttach, which is set only when the host is a
    // JeevesLauncherActivity.
    topBar.setTitle(getString(R.string.menu_now_on_tv));
    topBar.setupLeftButton(true);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Codes at or above 0x03E8 are not handled here and are ignored; lower codes are mapped to an
    // EventType.
    if (msg.what >= 0x03E8)
      return false;
    EventType messageType = EventType.fromValue(msg.what);
    switch (messageType) {
      // A new recommendation set is shown directly, without rerunning the precondition checks.
      case NEW_RECOMMENDATION_FETCHED:
        showRecommendations();
              break;
      case NM_WIFI_DISABLED:
      case NM_MOBILE_DISABLED:
      case NM_NETWORK_CHANGED:
      case NM_WIFI_ENABLED:
      case NM_MOBILE_ENABLED:
      case EPG_SIGN_ON_COMPLETED:
      case CHANNEL_LIST_RECEIVED:
      case AE_TV_SELECTION_CHANGE:
      case TV_DATA_MANAGER_READY:
      case ADM_TV_CAPABILITY_ADDED:
      case ADM_TV_CAPABILITY_LOST:
      case TVC_EPG_SOURCE_UPDATED:
      case GN_AUTH_TOKEN_UPDATED:
        // Any network, TV, capability, sign-on, EPG source or token change re-evaluates the whole
        // screen state.
        updateContent();
              break;
      case GN_AUTH_TOKEN_FAILED:
      case RECOMMENDATION_FETCH_ERROR:
        // On a fetch or token failure the loading view is hidden, and the no-content message
        // appears only when the adapter has no items left to show.
        loadingView.setVisibility(View.GONE);
        if(adapter.getCount() == 0)
        {
          showMessage(resources.getString(R.string.cop_no_content));
        }
              break;
      case DOWLOADING_RECOMMENDATIONS:
        // While downloading, the loading view replaces the inline message; the grid's visibility
        // is left unchanged.
        inlineMessage.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
              break;
    }
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    resources = getResources();
    // Relies on gridView having been set in onCreateView, which the fragment lifecycle runs before
    // this method.
    this.gridView.setOnItemLongClickListener(this);
    this.gridView.setOnItemClickListener(this);

    //Get Engine from activity
    final AppEngine appEngine = getEngine();
    if (appEngine != null) {
      epgManager = appEngine.epgManager;
        this.recommendationLoader = epgManager.liveTvRecommender;
        AppDevice deviceManager = getDeviceManager();
        // mDataManager stays null when there is no selected device, which turns off long-press
        // launching and the logo fallback.
        if (deviceManager != null)
          mDataManager = (TvDataManager) deviceManager.getCapability(ServiceType.TV_DATA_MANAGER);
        // Programs are preloaded only after EPG sign-on has completed.
        if (this.isReady()) {
          programs = epgManager.liveTvRecommender.recommendedPrograms;
          if (null != programs)
            new StringBuilder("onActivityCreated()==>mRecommendedProgList: ")
                .append(programs.size());
        }
    }
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ipEnableMessage.getLayoutParams();
    lp.topMargin = 0;
    ipEnableMessage.setLayoutParams(lp);
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);

    //Get activity to launch TAD
    if (context instanceof JeevesLauncherActivity) {
      // With any other host, activity stays null, and both item clicks and long-press launches
      // then do nothing.
      activity = (JeevesLauncherActivity) context;
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      //Don't ask action in IP Enable/Disable message
      case R.id.donot_ask_button:
        // Stores false, which updateContent reads as the signal to keep the IP bar hidden.
        Preferences.putBoolean(SettingKey.IP_ACTION_BAR_DONOT_ASK,false);
        if(null != ipEnableMessage)
          ipEnableMessage.setVisibility(View.GONE);
          break;
      //Enabling IP Action on user selection
      case R.id.enable_ip_button:
          //create device function factory object to enable IP settings
          DeviceFunctionFactory.createPhotoFunction(getDeviceManager(), this).onEnter();
        break;
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    //Inflate root layout
    View view = inflater.inflate(R.layout.now_on_tv_main_screen, container, false);
      this.gridView = (GridView) view.findViewById(R.id.Now_on_tv_grid);
      this.inlineMessage = (RelativeLayout) view.findViewById(R.id.inline_message);
      this.alertText = (TextView) this.inlineMessage.findViewById(R.id.epg_content_alert);
      this.ipEnableMessage = (RelativeLayout) view.findViewById(R.id.epg_ip_enable_message);
      this.loadingView = (RelativeLayout) view.findViewById(R.id.on_tv_loading);

      LinearLayout buttonBarL = (LinearLayout) ipEnableMessage.findViewById(R.id.enable_disable_message);
      Button donotAskBtn  = (Button) buttonBarL.findViewById(R.id.donot_ask_button);
      donotAskBtn.setOnClickListener(this);
      Button enableDisableBtn = (Button) buttonBarL.findViewById(R.id.enable_ip_button);
      AppDevice deviceManager = getDeviceManager();
      if(null != deviceManager) {
        // Only devices with apiVersion 5 or higher get a working enable button and older ones hide
        // it; with no device, the button stays visible but has no listener.
        if(deviceManager.dbDevice.apiVersion >= 5) {
          enableDisableBtn.setOnClickListener(this);
        } else {
          enableDisableBtn.setVisibility(View.GONE);
        }
      }
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    //Unregister all events from engine
    EventBus.unregister(handler, EVENTS);
    //clean all the references
    this.activity = null;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    //Get activity from fragment which is not null and data available in list
	 if (activity != null && programs != null && !programs.isEmpty()) {
        // The grid position is used directly as the index into programs.
        Broadcast broadcast = programs.get(position);
        activity.showBroadcastDetails(broadcast); }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    //check tad capability instance null, if not check program list data
    if(null == mDataManager)
      return false;

    // Without a data manager or any programs, the long press is not consumed.
    if (programs == null || programs.isEmpty())
      return false;

    long curTime = System.currentTimeMillis();
    Broadcast recommendedProg = programs.get(position);
    if(null != recommendedProg)
    {
      new StringBuilder("onItemLongClick() on recProgm :").append(recommendedProg.title)
          .append(" startTime")
          .append(recommendedProg.startTime)
          .append(" ,endTime:").append(recommendedProg.endTime)
          .append(" ,ChannelItem:").append(recommendedProg.program);
      // Launches only a broadcast that is on air now, with the end exclusive here, unlike the
      // inclusive end in bindItemView: a program ending exactly now shows progress but is not
      // launched.
      if (recommendedProg.startMs <= curTime && recommendedProg.endMs > curTime) {
        Channel2 channelItem = recommendedProg.program;
        //if channel item is not null launch TAD
        if (null != channelItem && activity != null)
        {
          String id1 = mDataManager.getChannelIdOf(channelItem.getId());
          new StringBuilder("Launch: id:").append(id1).append(", channel item:").append(channelItem);
          activity.launchRemoteTadChannel(id1, channelItem);
        }
      }
      // The press is consumed for any non-null broadcast, even when nothing is launched because it
      // is not on air.
      return true;
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    //Update content accordingly when Now On TV View gets visible
    updateContent();
  }

  @Override
  public void onStart() {
    super.onStart();
    //set adapter to grid
    this.gridView.setAdapter(this.adapter);
    //Register events
    EventBus.register(handler, EVENTS);
  }

  @Override
  public void onStop() {

    // Detaching the adapter and unregistering pairs with onStart, so no events reach the handler
    // while the fragment is stopped.
    this.gridView.setAdapter(null);
    EventBus.unregister(handler, EVENTS);
    super.onStop();
  }
}
