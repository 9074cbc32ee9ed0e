/*
 * Shows one recording or programme from the selected TV device and decides which actions to offer:
 * play, watch or listen, delete and share. The choice depends on the recording status, where the
 * current time falls between the programme's start and end, and the device's capabilities and API
 * version. onActivityCreated registers the fragment as the EPG manager's listener and requests
 * programme info. Callbacks such as onProgramLoaded, onAdItemInfo and onSectionChanged then fill
 * recordingInfo and selectedProgram, and onItemSelected redraws the card from them. A Handler
 * carries a repeating five-second progress refresh and the event-bus messages received between
 * onStart and onStop.
 */
package com.ixdario.philipstvapp.epg;

import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.effects.BitmapBlur;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.services.AdItemListener;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.HorizontalListView;
import com.ixdario.philipstvapp.widgets.ItemListener;
import com.ixdario.philipstvapp.widgets.RecordingIndicator;
import com.ixdario.philipstvapp.widgets.Scroller;

import java.util.List;

public class RecordingDetails extends BaseMainFragment implements Handler.Callback, View.OnClickListener, EpgListener, RecordingListener, AdItemListener, ItemListener {
    /**
     * Android logging tag for this class
     */
    static final String TAG = RecordingDetails.class.getSimpleName();
    
    /**
     * Message code for the progress refresh. handleMessage tests for it before converting msg.what
     * to an EventType, so refresh ticks never reach the event switch.
     */
    private static final int MSG_UPDATE_PROGRESS_INDICATOR = 1000;
    /**
     * Event types this screen subscribes to. The same array is passed to EventBus.register in
     * onStart and EventBus.unregister in onStop, so the two calls always match.
     */
    private static final EventType[] eventTypes = new EventType[] {
        EventType.TVC_POWER_STATE_CHANGED 
    };
    
    private EpgManager dataHolder;
    public int recordingIndex;
    BitmapBlur activityHelper;
    private View titleView;
    /**
     * The handler uses this fragment as its callback, so both delayed progress ticks and bus
     * events end up in handleMessage.
     */
    private final Handler handler = new Handler(this);
    private TvDataManager tvDataManager;

    private Scroller scroller;
    
    final RecordingCardAdapter adapter = new RecordingCardAdapter(this);
    
    /**
     * Becomes true only in the else branch of showUnavailableState. onItemSelected uses it,
     * together with recordingInfo, to choose between its three rendering branches.
     */
    private boolean hasRecording=false;
    
    /**
     * Subtracted from measured heights in onItemSelected when deciding whether a card's text
     * overflows and needs the more/less controls.
     */
    private int moreButtonHeight;
    /**
     * The programme the progress indicator follows. onItemSelected copies it from selectedProgram;
     * the share text and onUnscheduleFailed also read it.
     */
    private ProgramInfo currentProgram;

    public Channel2 channel = null;

    public String channelId = null;
    
    private TextView timingText = null;
    private TextView titleText = null;
    private TextView airedOnText = null;
    private TextView channelNameText = null;
    private ImageView channelLogo = null;
    private Button recordButton = null;
    private Button deleteButton = null;
    private ImageView shareButton = null;
    public Recording recordingInfo;
    JeevesLauncherActivity activity;
    HorizontalListView listView;
    RelativeLayout fullContainer;
    private RecordingIndicator progressIndicator = null;
    RelativeLayout loadingLayout;
    ImageView blurImageView;
    public int channelNumber = -1;

    ProgramInfo selectedProgram = null;

    /**
     * 0 leaves the play button without an action, 1 (DMS_TAD device) opens the recording through
     * showRecording, and 2 (PVR device) plays it through playRecordingAt; see onClick.
     */
    private int recordingType = 0;

    RecordingScheduler imageManager;
    /**
     * Determines how recordings are played on the selected device and shows the play button when possible.
     * 
     */
    private void updateRecordingType() {
        // The value is recomputed only when the device supports JSON notifications and has auth
        // settings; otherwise the previous recordingType stays. The button is only ever made
        // visible here, never hidden.
        AppDevice currentDevice = getEngine().selectedDevice;
        if (currentDevice != null && currentDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            TvFeatures authSettings = currentDevice.getAuthSettings();
            if (authSettings != null ) {
                if(authSettings.hasDeviceType(DeviceType.DMS_TAD)){
                    recordingType = 1;
                }else if(authSettings.hasDeviceType(DeviceType.PVR)){
                    recordingType = 2;
                }else{
                    recordingType = 0;
                }
                
                // A type of 0 leaves the button's visibility as it is, so a button hidden by a
                // caller stays hidden.
                if(recordingType>0) {                   
                    recordButton.setVisibility(View.VISIBLE);                   
                }
            }
        }
    }
    
    private void updateShareVisibility(){
    	// Like updateRecordingType, this only reveals the share button. Hiding it is left to the
    	// callers that call setVisibility(GONE).
    	if(getEngine() != null){
    		AppDevice currentDevice = getEngine().selectedDevice;
    		if (currentDevice != null && currentDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
    			if(DeviceUtils.isShareEnabled()){
    				shareButton.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    }

    /**
     * Stops a running recording or deletes a finished one, then closes the screen and the dialog.
     */
    void onDeleteConfirmed(Dialog dialog) {
        // Times are in seconds. With start 1000, end 4600 and now 2000, the recording is still
        // running, so it is marked user-stopped and updated. At now 5000 it is unscheduled
        // instead. A now exactly equal to start or end also counts as not running. After onDetach,
        // imageManager is null and only the dialog closes.
        if (imageManager != null) {
            long progStartTime = recordingInfo.startTime;
            long progEndTime = recordingInfo.endTime;
            long currentTimeInSec = System.currentTimeMillis() / 1000;
            if (currentTimeInSec > progStartTime && currentTimeInSec < progEndTime) {
                recordingInfo.recordingType = "recording_user_stopped";
                imageManager.updateRecording(recordingInfo, this);
            } else {
                imageManager.unscheduleRecording(recordingInfo, this);
            }
            // The screen is left before the dialog is cancelled. The scheduler calls above report
            // back through this fragment as their listener.
            activity.onBackPressed();
        }
        dialog.cancel();
    }

    /**
     * Copies the loaded programme's title, description and series number into recordingInfo, then
     * reveals the card list. A null programme switches to the unavailable layout instead.
     */
    void onProgramLoaded(ProgramInfo program) {
        if (program != null) {
            selectedProgram = program;
            if (recordingInfo != null && selectedProgram != null) {
                // All four assignments share one try block, with the integer parse last. A missing
                // or non-numeric series number therefore skips only seriesNumber, and the title
                // and description are already applied.
                try {
                    recordingInfo.programTitle = selectedProgram.title;
                    recordingInfo.title = selectedProgram.title;
                    recordingInfo.description = selectedProgram.text;
                    recordingInfo.seriesNumber = Integer.parseInt(selectedProgram.seriesNumber);
                } catch (Exception e) {
                    // Series number is missing or not numeric
                }
            }
            // Each view is null-checked because this callback can arrive before onCreateView has
            // bound the views.
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                listView.setSelectedIndex(0);
            }
        } else {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            showUnavailableState();
        }
    }

    /**
     * Redraws the live-programme bar and schedules its own next run through the handler. At most
     * one refresh is pending at any time.
     */
    private void updateProgressIndicator() {
        // Always remove such that we avoid handling an obsolete update
        handler.removeMessages(MSG_UPDATE_PROGRESS_INDICATOR);
        
        // The chain stops on its own once the indicator is hidden or the device or programme is
        // gone, because no new message is posted then.
        if (progressIndicator.getVisibility() == View.VISIBLE && tvDataManager != null && currentProgram != null) {
            long progStartTime;
            long progEndTime;
                progStartTime = currentProgram.startTime;
                progEndTime = (currentProgram).endTime;
            long currentTimeInSec = System.currentTimeMillis() / 1000;
            
            // Values are in minutes. With start 3600, end 7200 and now 5400, max is (7200-3600)/60
            // = 60 and progress is (5400-3600)/60 = 30.
            progressIndicator.setMax((int) (progEndTime - progStartTime) / 60);
            progressIndicator.setProgress((int) ((currentTimeInSec - progStartTime) / 60));
            // Recorded intervals for the programme are drawn over the bar.
            progressIndicator.setIntervalList(tvDataManager.getRecordingsFor(currentProgram));
            
            // Should trigger another update?
            final long currentTimeInSeconds = System.currentTimeMillis() / 1000;
            // The refresh repeats while the programme's end is still at or after now. The first
            // tick after the end time stops it.
            if (currentProgram.endTime >= currentTimeInSeconds) {
                // Keep refreshing the progress indicator every 5 seconds while the program has not ended

                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS_INDICATOR, 5000);
            }
        }
    }
    
    
    
    /**
     * Handles two cases. A scheduled entry (status 0 or 1) with no positive channel number gets
     * only a delete action and its air time. Everything else sets hasRecording and shows the full
     * container with a play, watch or listen action suited to the device.
     */
    final void showUnavailableState() {        
        if(recordingInfo != null && (recordingInfo.status == 0 || recordingInfo.status == 1) && recordingInfo.channelNumber <= 0){
            recordButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            showDeleteButton();
            titleText.setText(getResources().getString(R.string.watch_action_available_in_recordings));
            if(channel != null){
                airedOnText.setText(String.format(getResources().getString(R.string.recordings_aired), channel.getName()));    
                    }else{
                    airedOnText.setText("");                    
                    }           
            
            // The start time in seconds is turned into milliseconds and formatted with date and
            // time. The end gets 30 seconds added and is formatted with time only, giving a
            // "start-end" range.
            String timing = AppUtils.formatTime((long)recordingInfo.startTime*1000,"MMMM dd yyyy hh:mm a") + "-"; 
            timing = timing + AppUtils.formatTime((long)(recordingInfo.endTime+30)*1000,"hh:mm aa");
            timingText.setText(timing);
        }else{
            // Captured before any view changes. A non-null recordingInfo means the action is play;
            // otherwise it is watch or listen.
            boolean recordingAvailable = recordingInfo != null;
            hasRecording = true;
            
            // Always reset position before change of focus noticeable
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
                listView.setSelectedIndex(0);
            }   
            fullContainer.setVisibility(View.VISIBLE);          
            
            // The cast requires the record button to sit inside a LinearLayout. The side margins
            // are applied only on non-tablet devices.
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) recordButton.getLayoutParams();
            linearParams.gravity = Gravity.CENTER;
            if (!DeviceUtils.isTablet()) {
                linearParams.setMargins((int)getResources().getDimension(R.dimen.wa_tab_padding_left), 0, (int)getResources().getDimension(R.dimen.wa_share_button_padding), 0);
            }
            recordButton.setLayoutParams(linearParams);
            
        	titleText.setText(getResources().getString(R.string.cop_no_content));
            
        	// Actions are configured only for devices with JSON notification support. On other
        	// devices the title keeps the no-content text.
        	AppDevice currentDevice = getEngine().selectedDevice;
        	if(currentDevice != null && currentDevice.hasCapability(ServiceType.JSON_NOTIFICATION)){
            	updateRecordingType();
            	updateShareVisibility();
            	if (recordingAvailable) {
                    recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);                    
                    recordButton.setText(R.string.watch_action_play);
                    
                    titleText.setText(getResources().getString(R.string.watch_action_available_in_recordings));
                   if(channel != null){
                        airedOnText.setText(String.format(getResources().getString(R.string.recordings_aired), channel.getName())); 
                       }else{
                        airedOnText.setText("");                    
                       }           
                    
                    String timing = AppUtils.formatTime((long)recordingInfo.startTime*1000,"MMMM dd yyyy hh:mm a") + "-"; 
                    timing = timing + AppUtils.formatTime((long)(recordingInfo.endTime+30)*1000,"hh:mm aa");
                    timingText.setText(timing);
                } else {
                    if(channel != null && channel.getMediaType()!=null ) {
                    	
                    	// Channels whose media type is "audio" get a listen label; any other or
                    	// missing type gets watch.
                    	if(channel.getMediaType().equals("audio"))
                    		recordButton.setText(R.string.watch_action_listen);                    	
                    	else
                    		
                            recordButton.setText(R.string.watch_action_watch);
                    }
                    else
                        recordButton.setText(R.string.watch_action_watch);
                    timingText.setText(null);
                }
                recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);
                
        	}
            // Hiding the indicator also ends the refresh chain at the next updateProgressIndicator
            // call.
            progressIndicator.setVisibility(View.GONE);
            
        }
    }

    /**
     * Only reveals the delete button, and only for devices supporting JSON notifications. Callers
     * add their own API-version gate.
     */
    private void showDeleteButton() {
        AppDevice currentDevice = getEngine().selectedDevice;
        if (currentDevice != null && currentDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.RECORD_DETAIL;
    }
    
    /**
     * Redraws the card whenever the list selects an item. The first branch handles a known
     * recording, the second handles a programme being browsed (hasRecording false), and the last
     * handles a live channel with no recording. It always ends by restarting the progress refresh.
     */
    @Override
    public final void onItemSelected(View view, int position) {
    	
    	if(loadingLayout != null){
			loadingLayout.setVisibility(View.GONE);
        } 

    	blurImageView.setBackgroundResource(android.R.color.transparent);
        
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_SWIPE,
                "Recordings Details", -1L);
        
        if(hasRecording && recordingInfo != null) {
            progressIndicator.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            // Statuses 2 and 6 are the ones this screen treats as playable. Every other status
            // hides the whole action container.
            if (recordingInfo.status == 2 || recordingInfo.status == 6) {
            	fullContainer.setVisibility(View.VISIBLE);
                updateRecordingType();
                updateShareVisibility();
                recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);                    
                recordButton.setText(R.string.watch_action_play);
                
                if (getEngine() != null) {
                    AppDevice currentDevice = getEngine().selectedDevice;
                    // Delete is offered only for devices reporting API version 6 or higher.
                    if (currentDevice != null && currentDevice.dbDevice != null && currentDevice.dbDevice.apiVersion >= 6) {
                    	showDeleteButton();
                    } 
                }
                
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) recordButton.getLayoutParams();
                linearParams.gravity = Gravity.CENTER;
                recordButton.setLayoutParams(linearParams);
                
                
            } else {
            	fullContainer.setVisibility(View.GONE);
            }            
        } else if (!hasRecording ) {
        	// This branch reads recordingInfo without a null check from here on, so it expects
        	// recordingInfo to be set when hasRecording is false.
        	if(selectedProgram != null) {
        		
        		currentProgram = selectedProgram;
        		channelNumber = currentProgram.channelNumber;
                
                long progStartTime;
                long progEndTime;
                progStartTime = currentProgram.startTime;
                progEndTime = (currentProgram).endTime;
                long currentTimeInSec = System.currentTimeMillis() / 1000;
                
                AppDevice currentDevice = getEngine().selectedDevice;
                // The time splits into three windows: strictly inside the programme (live), after
                // its end, and otherwise (not yet started, or exactly at a boundary). Each window
                // chooses between play and delete-only actions.
                if (currentTimeInSec > progStartTime && currentTimeInSec < progEndTime) {
                	if(fullContainer.getVisibility() != View.VISIBLE)
                		fullContainer.setVisibility(View.VISIBLE);
                	if(currentDevice != null && currentDevice.hasCapability(ServiceType.JSON_NOTIFICATION)){
                    	updateRecordingType();
                    	updateShareVisibility();
                    	if(channel != null && channel.getMediaType()!=null ) {
	                    	if(channel.getMediaType().equals("audio"))
	                    		recordButton.setText(R.string.watch_action_listen);                    	
	                    	else
	                            recordButton.setText(R.string.watch_action_watch);       
                    	}
                    	else
                    		recordButton.setText(R.string.watch_action_watch);   
                    	recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);
                	}
                	// The indicator is shown only for a programme that is on air. That makes the
                	// updateProgressIndicator call at the end of this method start the five-second
                	// refresh.
                	progressIndicator.setVisibility(View.VISIBLE);
                	
                	// Same minute arithmetic as updateProgressIndicator. A 90-minute programme
                	// that started 30 minutes ago gives max 90 and progress 30.
                	int maxProgress = (int) (progEndTime - progStartTime) / 60; 
                	int currentProgress = (int) ((currentTimeInSec - progStartTime) / 60);
                	progressIndicator.setMax(maxProgress);
                	progressIndicator.setProgress(currentProgress);
                	
                	// Play button depends on the recording status
                	if(recordingInfo.status == 2 || recordingInfo.status == 6) {
                		
                        updateRecordingType();
                        updateShareVisibility();
                        recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);                    
                        recordButton.setText(R.string.watch_action_play);
                        
                      if (currentDevice != null && currentDevice.dbDevice != null && currentDevice.dbDevice.apiVersion >= 6) {
                        	showDeleteButton();
                        } 

                	} else {
                		// Not playable yet, so the play and share actions are removed and only
                		// delete remains, subject to the device's JSON capability.
                		recordButton.setVisibility(View.GONE);
                		shareButton.setVisibility(View.GONE);
                        showDeleteButton();

                	}
                	
                } else if (currentTimeInSec > progEndTime) {
                	
                	if(recordingInfo.status == 2 || recordingInfo.status == 6) {
                		//show play button for recording
                        updateRecordingType();
                        updateShareVisibility();
                        recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);                    
                        recordButton.setText(R.string.watch_action_play);
                        
                      if (currentDevice != null && currentDevice.dbDevice != null && currentDevice.dbDevice.apiVersion >= 6) {
                        	showDeleteButton();
                        } 

                	} else {
                		recordButton.setVisibility(View.GONE);
                		shareButton.setVisibility(View.GONE);
                        showDeleteButton();
                	}                	
                } else {
                	recordButton.setVisibility(View.GONE);
                	shareButton.setVisibility(View.GONE);
                    showDeleteButton();
                }
        	}
        	
        	
        	// The same start-to-end text as showUnavailableState, with the 30-second end offset.
        	String timing = AppUtils.formatTime((long)recordingInfo.startTime*1000,"MMMM dd yyyy hh:mm a") + "-"; 
            timing = timing + AppUtils.formatTime((long)(recordingInfo.endTime+30)*1000,"hh:mm aa");
            	
            // Playable recordings show "available in recordings", the channel and the time range.
            // Others show the adapter's status text, with the range moved into the aired-on line.
            if(recordingInfo.status == 2 || recordingInfo.status == 6) {
            	titleText.setText(R.string.watch_action_available_in_recordings);
            	
            	if(channel != null){
                airedOnText.setText(String.format(getResources().getString(R.string.recordings_aired), channel.getName()));    
                 }
            	
            	timingText.setText(timing);
            	
            	
            } else {
            	// The adapter builds the status text from the recording's start, its end plus 30
            	// seconds and the current time in milliseconds.
            	titleText.setText(adapter.getDisplayString(recordingInfo.startTime, recordingInfo.endTime + 30, System.currentTimeMillis()));
            	
             
                airedOnText.setText(timing);
                
                timingText.setText("");
            } 
            
            
            titleText.requestFocus();
            
            //Reset scroller state
            final CardViewHolder viewHolder = (CardViewHolder) view.getTag();
            
            if (viewHolder != null) {
                scroller = viewHolder.scroller; 
                final View scrollParent = (View) scroller.getParent();
                // With a parent of 400px, a more button of 40px and a child of 500px:
                // visibleHeight is 360, the child minus the button is 460, and the card counts as
                // too tall, so the more/less controls appear.
                final int visibleHeight = scrollParent.getMeasuredHeight() - moreButtonHeight;
                final View scrollChild = viewHolder.scrollChild;
                
                scroller.scrollTo(0, 0);
                boolean childTooTall = visibleHeight < scrollChild.getMeasuredHeight() - moreButtonHeight;
                View showLess = viewHolder.lessContainer;
                View showMore = viewHolder.moreContainer;
                if (childTooTall) {
                    // Always update with correct visibility status
                    if (showMore.getVisibility() != View.VISIBLE) {
                        showMore.setVisibility(View.VISIBLE);
                        // Touch scrolling is enabled together with the more control, and disabled
                        // together with it below.
                        scroller.setTouchEnabled(true);
                    }
                    if (showLess.getVisibility() != View.VISIBLE) {
                        showLess.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Always update with correct visibility status
                    if (showMore.getVisibility() != View.GONE) {
                        showMore.setVisibility(View.GONE);
                        scroller.setTouchEnabled(false);
                    }
                    if (showLess.getVisibility() != View.GONE) {
                        showLess.setVisibility(View.GONE);
                    }
                }
                // Both containers are gone after the else branch, so this sets touch enabled
                // whenever the content fits.
                if (showMore.getVisibility() == View.GONE && showLess.getVisibility() == View.GONE) {
                    scroller.setTouchEnabled(true);
                }
            }
            
            // The status image is looked up only while a scheduler is attached. It is fetched
            // through the scheduler's request queue at the sampling dimensions, and the result is
            // delivered to a listener bound to this fragment.
            String mRecordingStatusImageUrl = "";
            if(imageManager != null) {
            	mRecordingStatusImageUrl = RecordingScheduler.getRecordingStatus(recordingInfo);    
            }
    	    if (mRecordingStatusImageUrl != null) {
	            final int width = getResources().getDimensionPixelSize(R.dimen.image_sampling_width);
	            final int height = getResources().getDimensionPixelSize(R.dimen.image_sampling_height);
	            
	            RecordingImageListener imageListener = new RecordingImageListener(this);
	            RecordingScheduler.getRequestQueue().get(mRecordingStatusImageUrl, imageListener,width, height);
            }
        } else {
        	// A recording screen with no recording info shows a live-watch action. The capability
        	// checks run only if the button is still hidden.
        	if (recordButton.getVisibility() != View.VISIBLE) {
                updateRecordingType();
                updateShareVisibility();
        	}
        	
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) recordButton.getLayoutParams();
            linearParams.gravity = Gravity.CENTER;
            if (!DeviceUtils.isTablet()) {
                linearParams.setMargins((int)getResources().getDimension(R.dimen.wa_tab_padding_left), 0, (int)getResources().getDimension(R.dimen.wa_share_button_padding), 0);
            }
            
            recordButton.setLayoutParams(linearParams);
            
            recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);                    
            recordButton.setText(R.string.watch_action_watch);
                
           
        }
        
        // Runs after every branch. It drops any stale pending refresh and reschedules only if the
        // indicator ended up visible.
        updateProgressIndicator();
        
        
    }
    

	@Override
	public final boolean isSelected() {
		return true;
	}	

	/**
	 * The top-bar title prefers the recording name, then the channel name, then a generic
	 * recordings label. Empty strings count as missing.
	 */
	@Override
	public final void onShown() {
		super.onShown();
		TopBar topBar = activity.topBar;
		if (recordingInfo != null && !TextUtils.isEmpty(recordingInfo.name)) {
			topBar.setTitle(recordingInfo.name);
		} else if (channel != null && !TextUtils.isEmpty(channel.getName())) {
			topBar.setTitle(channel.getName());
		} else {
			topBar.setTitle(getResources().getString(R.string.search_tv_rec));
		}
		topBar.setupLeftButton(false);
		// The title view is resized to the logo-bar height when it exists.
		if (titleView != null) {
			((RelativeLayout.LayoutParams) titleView.getLayoutParams()).height = getResources()
					.getDimensionPixelSize(R.dimen.cc_rec_logobar_logo_height);
		}
	}
	
	@Override
    public boolean handleMessage(Message msg) {
        // Progress ticks are handled first. Every other message is treated as an event-bus value.
        // Returning false lets the Handler run its own handleMessage afterwards.
        if (msg.what == MSG_UPDATE_PROGRESS_INDICATOR) {
            updateProgressIndicator();
        } else {
            switch (EventType.fromValue(msg.what)) {
            case TVC_POWER_STATE_CHANGED:
                // Power state changes need no handling on this screen
                break;
            
            default:
                break;
            }
        }
        return false;
    }

	@Override
	public final boolean allowsBackNavigation() {
		return false;
	}

	@Override
	public final boolean isFullscreen() {
		return true;
	}

	@Override
	public final boolean isDismissible() {
		return false;
	}

	@Override
	public final void onLoadStarted() {
		
	}

	@Override
	public final void onRefetchRequested() {
		
	}
	
    /**
     * Connects to the engine's EPG manager and recording scheduler, then fills in the channel
     * number and logo. onAttach must already have run, and the view must exist for the text and
     * logo updates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);      
        
        AppEngine appEngine = getEngine();
        if (appEngine != null) {
            dataHolder = appEngine.epgManager;
            imageManager = appEngine.recordingScheduler;
            // If the blur helper cannot be built, it is left null and the screen continues without
            // it.
            try{
            	activityHelper = new BitmapBlur(getActivity());
            } catch (Exception e) {
            	activityHelper = null;
            }
        	if (dataHolder != null) {
            	// Registers the fragment as the EPG manager's listener. onDetach unregisters it,
            	// so callbacks stop once the fragment detaches.
            	dataHolder.listener = this;
                tvDataManager = appEngine.selectedDevice != null ? (TvDataManager)appEngine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER) : null;
                if (tvDataManager != null) {
                    // Requests programme details for the recording; they arrive through the
                    // listener callbacks.
                    tvDataManager.requestProgramInfo(recordingInfo);
                }
        	}
        }

        // Get TV data manager
        tvDataManager = (appEngine != null && appEngine.selectedDevice != null) ? (TvDataManager)appEngine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER) : null;
        if (channel != null && channelNameText != null) {
            channelNameText.setText(String.valueOf(channel.getNumber()));
        }
        // With no channel type given, the device's current channel type is used for the logo
        // lookup.
        if (channelId == null && tvDataManager != null) {
            channelId = tvDataManager.channelManager.getCurrentChannelType();
        }
        if (tvDataManager != null && channel != null) {
            // The logo bitmap is fetched at the logo-bar dimensions and assigned to channelLogo
            // through AppUtils.
            final Bitmap bitmap = tvDataManager.getChannelLogo(channel, channelId, getResources().getDimensionPixelSize(R.dimen.cc_logobar_logo_width), getResources().getDimensionPixelSize(R.dimen.cc_logobar_logo_height));            
            AppUtils.setImageBitmap(channelLogo, bitmap);            
        }
        
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a JeevesLauncherActivity is kept. With any other host, activity stays null and
        // onClick does nothing.
        if (activity instanceof JeevesLauncherActivity) {
            this.activity = (JeevesLauncherActivity) activity;
        }
    }
    
    
    @Override
    public void onClick(View v) {
        // Every tap is logged before the view id is checked, including taps that end up doing
        // nothing.
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP,
                "Channel Details", -1L);

        if(activity != null) {
	        if(v.getId() == R.id.wa_record){
	        	if (recordingInfo != null) {
	                // Plays the entry at recordingIndex according to the device's recordingType.
	                // Type 0 ignores the tap.
	                if(recordingType == 1)
	                	activity.showRecording(recordingIndex);
	                else if(recordingType == 2)
	                	activity.playRecordingAt(recordingIndex);
	            }
	        } else if(v.getId() == R.id.wa_record_delete) {

        		// A title-less confirmation dialog. Its OK listener receives this fragment and the
        		// dialog, and its cancel listener receives the same pair.
        		final Dialog dialog = new Dialog(activity);

        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        		dialog.setContentView(R.layout.recordings_delete_dialog);
        		dialog.setTitle("");

        		Button delete_dialog_ok = (Button) dialog.findViewById(R.id.rec_delete_ok);
        		Button delete_dialog_cancel = (Button) dialog.findViewById(R.id.rec_delete_cancel);
        		delete_dialog_ok.setOnClickListener(new DialogConfirmListener(this, dialog));

        		delete_dialog_cancel.setOnClickListener(new DialogCancelListener(this, dialog));

        		dialog.show();

	        }else if(v.getId() == R.id.wa_share){
	            // The share text uses the recording's display name when it has one. Otherwise it
	            // uses the current programme title, or the recording name when no programme is
	            // loaded. With no recording at all, the channel template is formatted with an
	            // empty name.
	            String finalSearchURL;
	            
	            if(recordingInfo != null ) {
	            	if (currentProgram!= null)
	            		finalSearchURL = String.format(getResources().getString(R.string.share_default_recording),(recordingInfo.getDisplayName() != null)?recordingInfo.getDisplayName():currentProgram.title);
	            	else
	            		finalSearchURL = String.format(getResources().getString(R.string.share_default_recording1),(recordingInfo.getDisplayName() != null)?recordingInfo.getDisplayName():recordingInfo.name);
	            }else {
	            	finalSearchURL = String.format(getResources().getString(R.string.share_default_channel1),"");
	            }
	            
	            if (channel != null){      
	            	String.format(getResources().getString(R.string.share_default_channel1),channel.getName());
	            }
	            
	            // The chosen text is passed to the activity's shareText.
	            activity.shareText(finalSearchURL);
	        }
        }
        
    }
    
    /**
     * Binds every view the other methods use and wires the three action buttons to onClick. It
     * then sets the initial button state from the recording status and the device.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.program_details, container, false);
        
        listView = (HorizontalListView) rootView.findViewById(R.id.list);
        listView.setOnItemSelectedListener(this);
        
        ViewGroup.MarginLayoutParams listParam = (ViewGroup.MarginLayoutParams) listView.getLayoutParams(); 
        listParam.topMargin = getResources().getInteger(R.integer.rec_margin);
        listView.setLayoutParams(listParam);
        
        timingText = (TextView)rootView.findViewById(R.id.wa_timing);
        timingText.setVisibility(View.VISIBLE);
        
        titleView = rootView.findViewById(R.id.title);
        
        titleText = (TextView)rootView.findViewById(R.id.wa_title);
        // The title stays hidden here; this method never shows it.
        titleText.setVisibility(View.GONE);
        
        channelNameText = (TextView)rootView.findViewById(R.id.cc_channel_name);
        channelLogo = (ImageView)rootView.findViewById(R.id.cc_channellogo);
        
        airedOnText = (TextView)rootView.findViewById(R.id.wa_aired_on);
        airedOnText.setTypeface(Typeface.DEFAULT_BOLD);
        airedOnText.setPadding(0, getResources().getInteger(R.integer.rec_margin), 0, 0);
        
        progressIndicator = (RecordingIndicator)rootView.findViewById(R.id.cd_progressBar);
        fullContainer = (RelativeLayout) rootView.findViewById(R.id.wa_full_container);
        // The full container spans the screen width, measured from the attached activity, so
        // onAttach must have run before this.
        fullContainer.getLayoutParams().width = AppUtils.getScreenWidth(activity);
        
        recordButton = (Button)rootView.findViewById(R.id.wa_record);
        
        deleteButton = (Button)rootView.findViewById(R.id.wa_record_delete);
        
        shareButton = (ImageView) rootView.findViewById(R.id.wa_share);
        
        recordButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this); 
             
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);
        blurImageView = (ImageView) rootView.findViewById(R.id.blurr_image_view);
        
        listView.setAdapter(adapter);
        moreButtonHeight = getResources().getDimensionPixelSize(R.dimen.cc_more_button_height);
        
        updateShareVisibility();
        
        // Recordings with a playable status (2 or 6) get the play label at once, before any
        // programme data arrives.
        if(recordingInfo != null && (recordingInfo.status == 2 || recordingInfo.status == 6)) {
        			recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);                    
            		recordButton.setText(R.string.watch_action_play);
                    updateRecordingType();
        	}
        
        if (getEngine() != null) {
            AppDevice currentDevice = getEngine().selectedDevice;
            // Delete is offered only for devices with API version 6 or higher, the same gate used
            // in onItemSelected.
            if (currentDevice != null && currentDevice.dbDevice != null && currentDevice.dbDevice.apiVersion >= 6) {
            	showDeleteButton();
            } 
        }
        
        return rootView;
    }    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and callback so no refresh runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        // Stops the refresh loop and clears the listener and engine references. Later callbacks
        // then see null and skip their work.
        handler.removeMessages(MSG_UPDATE_PROGRESS_INDICATOR);
        activity = null;
        
        if (dataHolder != null) {
            dataHolder.listener = null;
            dataHolder = null;
        }
        tvDataManager = null;
        
        imageManager = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes to the bus for the visible lifetime only; onStop unsubscribes with the same
        // array.
        EventBus.register(handler, eventTypes);
    }

    @Override
    public void onStop() {
        EventBus.unregister(handler, eventTypes);
        super.onStop();
    }
    
    
    @Override
    public final void onSectionChanged(ProgramInfo program) {
        // Skipped when the view is gone. Otherwise the update is moved to the UI thread through a
        // RecordingUpdater that holds this fragment and the programme.
        if (getView() != null) {
    	    activity.runOnUiThread( new RecordingUpdater(this, program));    	
        }
    }

    @Override
    public final void onScheduleResult(ProgramInfo program, boolean success, boolean fetchSuccess, Recording recinfo) {
    }



	@Override
	public final void onAdItemInfo(ProgramInfo program, Recording recordingInfo) {
		// The recording is stored even when the channel below does not match.
		this.recordingInfo = recordingInfo;				
		String indexStr = Integer.toString(program.channelNumber);
		// The programme's channel number goes through a string and back before it is compared with
		// channelNumber. The UI update happens only for the shown channel and a non-null
		// recording.
		if( indexStr != null && Integer.parseInt(indexStr.trim()) == channelNumber) {
			
			final long progStartTime;
			final long progEndTime;
            if (recordingInfo != null) {
                progStartTime = recordingInfo.startTime;
                progEndTime = recordingInfo.endTime;
                final long currentTimeInSec = System.currentTimeMillis() / 1000;
                
                if (getView() != null) {
                	// The current time and the recording's start and end, all in seconds, are
                	// passed to a ProgramVisibilityUpdater posted on the view's message queue.
                	getView().post(new ProgramVisibilityUpdater(this, currentTimeInSec, progStartTime,
							progEndTime));
                }
			}
                
        }
	}
	@Override
	public final void onUnscheduleFailed(Recording recording) {
		// Hides the spinner. If the failure concerns the current programme's channel, the
		// recording is fed back through onAdItemInfo to redraw its state.
		if(loadingLayout != null){
			loadingLayout.setVisibility(View.GONE);
    	}
		if(currentProgram != null && currentProgram.channelNumber == recording.channelNumber){
			onAdItemInfo(currentProgram, recording);
		}
		
	}

	@Override
	public final void onAdItem(Recording recording, ProgramInfo program) {
	}

	@Override
	public final void onRecommendationsChanged(String paramString,
	    List programs) {
	}	    

	@Override
	public final void onProgramAdded(final Channel2 program) {
		// Refreshes the view on the UI thread only when the added channel has the same ccid as the
		// shown one. No action is taken without an attached activity or a known channel.
		if (activity != null) {
            if (program != null && channel != null) {
                if (program.getCcid().equals(channel.getCcid())) {
                    activity.runOnUiThread(new RecordingViewRefresher(this));
                }
            }
        }
	}
	
	@Override
	public final void onProgramRemoved(Channel2 program) {
		if (activity != null) {
            // A null shown channel counts as a match, so any removal then hides the progress views
            // through ProgressHider.
            if (channel == null || program.getCcid().equals(channel.getCcid())) {
                activity.runOnUiThread(new ProgressHider(this));
            }
        }
	}
    
}
