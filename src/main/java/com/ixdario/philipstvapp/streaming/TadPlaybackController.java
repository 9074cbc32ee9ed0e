/*
 * Shows a TV channel stream from a TadPlayerControl and switches between three looks: the video
 * surface with a channel-name overlay, a waiting view, and a notification with error text and an
 * optional retry button. Player callbacks and event-bus events are turned into messages on one
 * Handler, and handleMessage changes the views from there. The state field records whether the
 * player or a notification owns the screen. Timed messages cover a 5 s wait for the display
 * capability, a 30 s startup limit and a repeating 30 s display release. onFinishInflate must find
 * the child views, and setDevice and setPlaybackView must be called, before playback is started.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelEventListener;
import com.ixdario.philipstvapp.tvdata.Service2;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.AspectRatioSurfaceView;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.AnalyticsMetric;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.utils.Checks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TadPlaybackController extends RelativeLayout
        implements Handler.Callback, View.OnClickListener, Animation.AnimationListener, TadEventListener {

    /**
     * Used as the tag for Checks.check in startPlayback.
     */
    static final String TAG = TadPlaybackController.class.getSimpleName();

    /**
     * Registered with the handler on attach and unregistered on detach; these events reach the
     * else branch of handleMessage.
     */
    private static final EventType[] watchedMessages = {EventType.TAD_CURRENT_CHANNEL_ANALOG,
            EventType.TAD_TV_NOCHANNELS, EventType.TAD_GENERIC_ERROR,
            EventType.ADM_TAD_CAPABILITY_ADDED, EventType.ADM_TAD_CAPABILITY_LOST,
            EventType.ADM_TV_CAPABILITY_LOST, EventType.TAD_STREAM_NO_ROUTE_ERROR};

    /**
     * Local message codes start at 1000 so that handleMessage can tell them apart from event-bus
     * values with a single comparison.
     */
    private static final int showPlaybackMessage = 1000;

    private static final int playerStartedMessage = 1002;
    private static final int playerStoppedMessage = 1003;
    private static final int playerCompletedMessage = 1004;

    private static final int showFeedbackTextMessage = 1005;
    private static final int showNoDMSMessage = 1006;
    private static final int streamPlayBackFailedMessage = 1007;
    /**
     * Sent 30 s after releaseDisplay, and handling it calls releaseDisplay again, so it repeats
     * every 30 s until cancelTakeAwayTimeout or cancelPendingMessages removes it.
     */
    private static final int REVALIDATE_CURRENT_CHANNEL_MESSAGE = 4000;

    /**
     * Set in startPlayback only when the player was already playing; playerStartedMessage
     * subtracts it from the current time for analytics.
     */
    private long playbackStartTime;

    /**
     * Built with this as its callback, so every message and every registered bus event is handled
     * by handleMessage on the constructing thread's Looper.
     */
    final Handler handler = new Handler(this);

    /**
     * startPlayback sets PLAYER and showNotification sets NOTIFICATION; the stopped, completed and
     * feedback messages change views only while this is PLAYER.
     */
    private PlaybackOutput state = PlaybackOutput.UNSET;

    TextView channelNameView;
    ProgressBar progressBar;
    private Button retryButton;
    private TextView errorView;
    private RelativeLayout notificationView;
    private TextView waitText;
    /**
     * Becomes true only when playerStartedMessage is handled; the 30 s failure timeout and
     * BUFFERING_ENDED both check it.
     */
    private boolean playbackVisible = false;
    TadPlayerControl player = null;
    private AspectRatioSurfaceView surfaceView = null;
    /**
     * Set by onSaveInstanceState and cleared on attach; while it is true, detaching keeps the
     * player bound to the surface.
     */
    private boolean savingState = false;
    /**
     * Makes the setup in onAttachedToWindow run once for each attach and detach pair.
     */
    private boolean attached = false;
    private boolean autoRetry = false;
    private String channelId = null;
    private AppDevice device;
    private PlaybackCallbacks mediaListener = null;
    /**
     * Read only in showNotification for TAD_STREAMING_FAILURE, to choose between the recording
     * text and the live text.
     */
    RecordingPlaybackStatus tadInfo = null;
    /**
     * Put into the scrambled-channel text unless it is null, empty, or "none" in any letter case.
     */
    private String channelOperator = null;

    public TadPlaybackController(Context context) {
        super(context);
    }

    public TadPlaybackController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TadPlaybackController(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Keeps the text of the last <h1> in the proxy's response and maps "503.n" codes to a
     * TadErrorCode. Returns null when there is no <h1>, when the code is unknown, when the player
     * is stopped (503.7) and when playback is restarted (503.0, 503.18). A null result makes
     * onTadError show nothing.
     */
    private TadErrorCode parseProxyError(String responsecode) {

        // The proxy reports its error code inside the last <h1> element.
        String patString = "<h1>([^<]*)</h1>";
        Pattern paThePattern =
                Pattern.compile(patString, Pattern.MULTILINE);
        Matcher paTheMatcher = paThePattern.matcher(responsecode);

        String Text = null;
        int FindStartPos = 0;

        // Each search starts where the last match ended, so Text ends up holding the last match; a
        // body with <h1>Error</h1> followed by <h1>503.2</h1> gives "503.2".
        while (paTheMatcher.find(FindStartPos)) {
            Text = paTheMatcher.group(1);
            FindStartPos = paTheMatcher.end();
        }

        if (Text != null) {
            Text = Text.trim();

            // Report the part after the dot of the error code to analytics.
            int pos = Text.indexOf(".");
            // pos > 0 needs a dot after at least one character. For "503.2" pos is 3 and subCode
            // is "2", which is tracked as value 2. Text with no dot is not tracked, and subCode
            // must be numeric for Integer.parseInt.
            boolean hasSubCode = pos > 0;
            String subCode = hasSubCode ? Text.substring(pos + 1, Text.length()) : Text;


            // The analytics label is "Low" when the selected video-quality position is 1 and
            // "High" for any other position.
            if (Preferences.getInt(SettingKey.INT_VIDEO_QUALITY_SELECTED_POS) == 1) {
                if (hasSubCode && !subCode.isEmpty())
                    Analytics.trackEvent(EventCategory.TAD, EventAction.TAD_FAILURE, "Low", Integer.parseInt(subCode));
            } else if (hasSubCode && !subCode.isEmpty())
                Analytics.trackEvent(EventCategory.TAD, EventAction.TAD_FAILURE, "High", Integer.parseInt(subCode));

            // Start the player again
            if (Text.equals("503.0")) {
                // Returning null after the restart means onTadError posts no notification and no
                // stopped callback.
                startPlayback();
                return null;
            }

            if (Text.equals("503.1")) {
                return TadErrorCode.GENERIC;
            }

            if (Text.equals("503.2")) {
                return TadErrorCode.MAX_CLIENT;
            }

            if (Text.equals("503.3")) {
                return TadErrorCode.CAM;
            }

            if (Text.equals("503.4")) {
                return TadErrorCode.PVR_RECORDING;
            }

            if (Text.equals("503.5")) {
                return TadErrorCode.MULTIVIEW;
            }

            if (Text.equals("503.6")) {
                return TadErrorCode.NO_SIGNAL;
            }

            // This case returns no code, so the comparisons below fail and the method ends with
            // null, leaving the current view in place.
            if (Text.equals("503.7")) {
                if (player != null) {
                    player.pause();
                    player.stop();
                }
            }

            if (Text.equals("503.8")) {
                return TadErrorCode.URI_RESTRICTED;
            }

            if (Text.equals("503.9")) {
                return TadErrorCode.PVR_RECORDING_UNSUPPORTED;
            }

            if (Text.equals("503.10")) {
                return TadErrorCode.HD_NOT_CONNECTED;
            }

            if (Text.equals("503.11")) {
                return TadErrorCode.FORBIDDEN_CONTENT;
            }

            if (Text.equals("503.12")) {
                return TadErrorCode.PVR_RECORDING_EXPIRED;
            }

            if (Text.equals("503.13")) {
                return TadErrorCode.STREAMING_NOT_ALLOWED;
            }

            if (Text.equals("503.14")) {
                return TadErrorCode.PVR_PLAYBACK_COMPLETED;
            }

            // Codes that are not listed, such as 503.15, reach the final return null.
            if (Text.equals("503.16")) {
                return TadErrorCode.UHD_UNSUPPORTED;
            }

            if (Text.equals("503.17")) {
                return TadErrorCode.TV_USER_PERMISSION_DENIED;
            }

            // Retry later: start the player again
            if (Text.equals("503.18")) {
                startPlayback();
                return null;
            }
        }
        return null;
    }

    /**
     * Gives the screen to the player and shows the surface with the channel name over it, or shows
     * the waiting view when the views or the player are missing. Without the TAKE_AWAY_DISPLAY
     * capability it waits and schedules the no-DMS notice after 5 s, which
     * ADM_TAD_CAPABILITY_ADDED cancels. Otherwise it arms the 30 s failure timeout. The player
     * itself is not told to play here.
     */
    private void startPlayback() {
        state = PlaybackOutput.PLAYER;

        // channelNameView is null until onFinishInflate has run.
        if (channelNameView != null && player != null) {

                channelNameView.clearAnimation();
                channelNameView.setVisibility(View.VISIBLE);

                // Cleared so that the 30 s timeout judges this new attempt until
                // playerStartedMessage sets it again.
                playbackVisible = false;

                notificationView.setVisibility(View.GONE);
                waitText.setVisibility(View.GONE);
                surfaceView.setVisibility(VISIBLE);

                player.setEventListener(this);
                // setDevice must have been called; the next line dereferences device.
                Checks.check(TAG, device != null);
                if (!device.hasCapability(ServiceType.TAKE_AWAY_DISPLAY)) {
                    showWaitingView();
                    handler.sendEmptyMessageDelayed(showNoDMSMessage, 5 * 1000);
                } else {
                    if (player.isPlaying()) {
                        // The start time is taken just before a running stream is stopped, so the
                        // analytics timing is measured from this restart.
                        playbackStartTime = System.currentTimeMillis();
                        player.stop();
                        progressBar.setVisibility(VISIBLE);
                        this.invalidate();
                    } else {
                        progressBar.setVisibility(VISIBLE);
                    }
                    // The old timeout is removed before a new one is sent, so repeated calls leave
                    // one timeout, counted from the latest start.
                    handler.removeMessages(streamPlayBackFailedMessage);
                    handler.sendEmptyMessageDelayed(streamPlayBackFailedMessage, 30 * 1000);
                }
        } else {
            showWaitingView();
        }
    }

    /**
     * Shows the wait text and spinner and hides the surface, the notification and the channel
     * name. Views change only when a player is set, but playbackVisible is cleared in every case.
     */
    void showWaitingView() {
        playbackVisible = false;

        if (player != null) {
            waitText.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);

            notificationView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);

            channelNameView.clearAnimation();
            channelNameView.setVisibility(View.GONE);
        }
    }

    /**
     * The stream-failure and no-DMS messages are left queued; stopPlayback, showNotification and
     * ADM_TAD_CAPABILITY_ADDED remove those.
     */
    private void cancelPendingMessages() {
        handler.removeMessages(playerStartedMessage);
        handler.removeMessages(playerStoppedMessage);
        handler.removeMessages(playerCompletedMessage);
        handler.removeMessages(showFeedbackTextMessage);
        handler.removeMessages(showPlaybackMessage);
        handler.removeMessages(REVALIDATE_CURRENT_CHANNEL_MESSAGE);
    }

    /**
     * Posts a TadPlaybackRunnable to this view's queue, starts the TAKE_AWAY_DISPLAY service if it
     * is inactive and resets it through ChannelEventListener, then pauses playback and schedules
     * the next revalidation 30 s later. device must be set.
     */
    public final void releaseDisplay() {
        post(new TadPlaybackRunnable(this));
        Service2 deviceService = device.getCapability(ServiceType.TAKE_AWAY_DISPLAY);
        if (deviceService != null) {
            if (!deviceService.isActive()) {
                deviceService.start();
            }
            ((ChannelEventListener) device.getCapability(ServiceType.TAKE_AWAY_DISPLAY))
                    .reset();
        }
        stopPlayback();

        if (handler != null) {
            handler.sendEmptyMessageDelayed(REVALIDATE_CURRENT_CHANNEL_MESSAGE, 30 * 1000);
        }
    }

    @Override
    public final void onTadError(TadErrorType errorType, String message) {
        // Removing queued started or stopped updates first stops them from hiding the notification
        // that follows.
        cancelPendingMessages();
        TadErrorCode errorCode;

        switch (errorType) {
            case INVALID_INPUT_STREAM:
                errorCode = TadErrorCode.INVALID_INPUT_STREAM;
                break;

            case SOURCE_NOT_REACHABLE:
                errorCode = TadErrorCode.CONNECTION_TIME_OUT;
                break;

            case NOT_SUPPORTED:
                errorCode = TadErrorCode.TAD_STREAMING_FAILURE;
                break;

            case INVALID_RESPONSE:
                // The message is read as the proxy's response body, so a proxy error may restart
                // playback instead of returning a code.
                errorCode = parseProxyError(message);
                break;

            default:
                errorCode = TadErrorCode.GENERIC;
                break;
        }

        if (errorCode != null) {
            // The ordinal goes in arg1 and handleMessage reads it back with values()[arg1], so the
            // message carries no object.
            Message msg = handler.obtainMessage(showPlaybackMessage, errorCode.ordinal(), 0);
            handler.sendMessage(msg);
            if (mediaListener != null) {
                mediaListener.onPlaybackStopped();
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(TadPlaybackState playbackState) {
        // Started, stopped and completed first remove earlier queued transitions, so only the
        // latest one is applied. Started is delayed 2 s before the overlay animates, and a stop
        // within those 2 s cancels it. Buffering changes the spinner right away on the caller's
        // thread.
        switch (playbackState) {
            case PLAYBACK_STARTED:
                cancelPendingMessages();
                handler.sendEmptyMessageDelayed(playerStartedMessage, 2000);
                if (mediaListener != null) {
                    mediaListener.onPlaybackStarted();
                }
                break;
            case PLAYBACK_STOPPED:
                cancelPendingMessages();
                handler.sendEmptyMessage(playerStoppedMessage);
                break;
            case PLAYBACK_COMPLETED:
                cancelPendingMessages();
                handler.sendEmptyMessage(playerCompletedMessage);
                break;
            case BUFFERING_STARTED:
                progressBar.setVisibility(VISIBLE);
                break;
            case BUFFERING_ENDED:
                // Before playback is visible the spinner stays on to show that startup is still
                // going.
                if (playbackVisible) {
                    progressBar.setVisibility(View.GONE);
                    channelNameView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes of 1000 and above are local messages; smaller ones are EventType values from the
        // bus. Returning true in every case tells the Handler that the message is handled.
        if (msg.what >= (showPlaybackMessage)) {
            switch (msg.what) {
                case showPlaybackMessage:
                    showNotification(TadErrorCode.values()[msg.arg1]);
                    break;

                case playerStartedMessage:
                    // A start time of 10 000 ms and a current time of 13 500 ms report 3500 ms.
                    long playbackTime = System.currentTimeMillis() - playbackStartTime;
                    Analytics.trackTiming(AnalyticsMetric.TAD_PLAYBACK,
                            playbackTime);

                    playbackVisible = true;
                    handler.removeMessages(showFeedbackTextMessage);
                    notificationView.setVisibility(View.GONE);

                    // With false, each child keeps its own interpolator. Both children run for
                    // 1000 ms while the name fades and grows from 1x to 5x around its centre. This
                    // object is the listener, so onAnimationStart and onAnimationEnd hide the
                    // spinner and the texts.
                    AnimationSet set = new AnimationSet(false);

                    Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(),
                            R.anim.fade_out);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    set.setDuration(1000);
                    set.setAnimationListener(this);

                    set.addAnimation(fadeAnimation);
                    set.addAnimation(scaleAnimation);

                    channelNameView.clearAnimation();
                    channelNameView.startAnimation(set);

                    break;
                case playerStoppedMessage:
                    playbackVisible = false;

                    // The name and spinner come back only while the player owns the screen, so a
                    // notification that is showing stays in place.
                    if (player != null && PlaybackOutput.PLAYER == state) {
                        channelNameView.clearAnimation();
                        channelNameView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        notificationView.setVisibility(View.GONE);
                        waitText.setVisibility(View.GONE);
                    }
                    break;
                case playerCompletedMessage:
                    playbackVisible = false;

                    // Same as the stopped case, but the spinner is hidden because no more data is
                    // expected.
                    if (PlaybackOutput.PLAYER == state) {
                        channelNameView.clearAnimation();
                        channelNameView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        notificationView.setVisibility(View.GONE);
                        waitText.setVisibility(View.GONE);
                    }
                    break;
                case showFeedbackTextMessage:
                    if (waitText != null) {
                        if (PlaybackOutput.PLAYER == state) {
                            waitText.setVisibility(VISIBLE);
                        }
                    }
                    break;
                // Fires 5 s after startPlayback found no TAKE_AWAY_DISPLAY capability, unless
                // ADM_TAD_CAPABILITY_ADDED removed it first.
                case showNoDMSMessage:
                    if (waitText != null) {
                        waitText.setVisibility(View.GONE);
                    }
                    showNotification(TadErrorCode.NO_DMS);
                    break;
                case streamPlayBackFailedMessage:
                    // Playback did not become visible in time
                    if (!playbackVisible) {
                        // After the failure notice the listener is detached, so later player
                        // callbacks cannot replace the notice with other views.
                        stopPlayback();
                        showNotification(TadErrorCode.TAD_STREAMING_FAILURE);
                        cancelPendingMessages();
                        handler.removeMessages(streamPlayBackFailedMessage);

                        if (player != null) {
                            player.setEventListener(null);
                        }
                    }
                    break;
                case REVALIDATE_CURRENT_CHANNEL_MESSAGE:
                    releaseDisplay();
                    break;
            }
        } else {
            // Converts the bus value back to the EventType it was posted as.
            EventType eventType = EventType.fromValue(msg.what);
            switch (eventType) {
                case TAD_TV_NOCHANNELS:
                    showNotification(TadErrorCode.NO_CHANNEL);
                    break;
                case TAD_CURRENT_CHANNEL_ANALOG:
                    showNotification(TadErrorCode.ANALOGUE_CHANNEL_DATA);
                    break;
                case TAD_GENERIC_ERROR:
                    showNotification(TadErrorCode.GENERIC);
                    break;
                case ADM_TV_CAPABILITY_LOST:
                    // Acts only when the event is for this view's device and the capability is
                    // really gone now.
                    if (AppUtils.isSameDevice(device, msg.obj)) {
                        boolean isSupported = device.hasCapability(ServiceType.TAKE_AWAY_DISPLAY);
                        if (!isSupported) {
                            showNotification(TadErrorCode.DEVICE_LOST);
                        }
                    }
                    break;

                case ADM_TAD_CAPABILITY_ADDED:
                    if (handler != null) {
                        handler.removeMessages(showNoDMSMessage);
                    }
                    break;

                case ADM_TAD_CAPABILITY_LOST:

                    if (AppUtils.isSameDevice(device, msg.obj)) {

                        // DEVICE_LOST is chosen when JSON_NOTIFICATION is also gone; otherwise the
                        // TV is still reachable and NO_DMS is shown.
                        if (!device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                            showNotification(TadErrorCode.DEVICE_LOST);
                        } else {
                            showNotification(TadErrorCode.NO_DMS);
                        }
                    }
                    break;

                case TAD_STREAM_NO_ROUTE_ERROR:


                    // Both removal checks can be posted for one event, one for the device UDN and
                    // one for the DMR UDN; the case then falls into default's break.
                    if (device.hasCapability(ServiceType.CONTENT_PROVIDER)
                            || device.hasCapability(ServiceType.TAKE_AWAY_DISPLAY)) {
                        EventBus.post(EventType.CHECK_AND_REMOVE_DEVICE, device.getDeviceUdn());
                    }

                    if (device.hasCapability(ServiceType.PLAYBACK_CONTROLLER)) {
                        EventBus.post(EventType.CHECK_AND_REMOVE_DEVICE, device.getDmrUdn());
                    }

                default:
                    break;
            }

        }
        return true;
    }

    /**
     * Posts TAD_RESET_SEEK, removes the feedback and failure timeouts, hands the screen to
     * NOTIFICATION, pauses the player and hides the playback views, then picks the text for the
     * code. A code that matches no branch shows empty text with the retry button. onFinishInflate
     * must have run first.
     */
    public final void showNotification(TadErrorCode tadErrorType) {
        EventBus.post(EventType.TAD_RESET_SEEK);

        playbackVisible = false;
        handler.removeMessages(showFeedbackTextMessage);
        handler.removeMessages(streamPlayBackFailedMessage);

        state = PlaybackOutput.NOTIFICATION;

        if (player != null) {
            player.pause();
        }
        surfaceView.setVisibility(View.GONE);
        channelNameView.clearAnimation();
        channelNameView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);

        // Stays empty for any code that has no branch below.
        String errorText = "";
        boolean showRetryButton = true;

        if (TadErrorCode.NO_CHANNEL == tadErrorType) {
            errorText = getResources().getString(R.string.cop_no_channels_message);
        } else if (TadErrorCode.CHANGING_CHANNEL == tadErrorType) {
            errorText = getResources().getString(R.string.player_updating);
        } else if (TadErrorCode.STREAMING_NOT_ALLOWED == tadErrorType) {
            // An operator of "none" or "" gives the no-operator text; any other value is put into
            // the scrambled format string.
            if (channelOperator != null
                    && !channelOperator.equalsIgnoreCase("none")&&  !channelOperator.isEmpty()) {
                errorText = String.format(getResources().getString(R.string.notify_channels_scrambled1), channelOperator);
            } else {
                errorText = getResources().getString(R.string.notify_channels_no_operator);
            }
            showRetryButton = false;
        } else if (TadErrorCode.NO_DMS == tadErrorType) {
            errorText = getResources().getString(R.string.notify_TAD);
        } else if (TadErrorCode.ANALOGUE_CHANNEL_DATA == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_unsupported_state);
        } else if ((TadErrorCode.DEVICE_LOST == tadErrorType) || tadErrorType == (TadErrorCode.NO_JOINTSPACE)) {
            errorText = getResources().getString(R.string.player_device_lost);
        } else if ((TadErrorCode.GENERIC == tadErrorType) ||
                tadErrorType == (TadErrorCode.BUFFER_OVER_FLOW) ||
                tadErrorType == (TadErrorCode.HANDSHAKE_FAILED) ||
                tadErrorType == (TadErrorCode.DECRYPTION_FAILED) ||
                tadErrorType == (TadErrorCode.FORBIDDEN_CONTENT)) {

            errorText = getResources().getString(R.string.player_error_no_digital_channels);
        } else if (TadErrorCode.CAM == tadErrorType) {
            errorText = getResources().getString(R.string.player_scrambled);
            showRetryButton = false;
        } else if (TadErrorCode.MAX_CLIENT == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_max_clients);
        } else if (TadErrorCode.PVR_RECORDING == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_PVR);
        } else if (TadErrorCode.MULTIVIEW == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_multiview);
        } else if (TadErrorCode.NO_SIGNAL == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_no_signal);
        } else if (TadErrorCode.UNSUPPORTED_VERSION == tadErrorType) {
            errorText = getResources().getString(R.string.player_action_android_support);
            showRetryButton = false;
        } else if (TadErrorCode.PVR_RECORDING_UNSUPPORTED == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_PVR_generic);
        } else if (TadErrorCode.HD_NOT_CONNECTED == tadErrorType) {
            errorText = getResources().getString(R.string.recordings_no_drive);
        } else if (TadErrorCode.URI_RESTRICTED == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_restricted);
        } else if (TadErrorCode.UNSUPPORTED_DEVICE == tadErrorType) {
            errorText = getResources().getString(R.string.player_tad_not_supported);
            showRetryButton = false;
        } else if (TadErrorCode.PVR_RECORDING_EXPIRED == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_PVR_expired);
        } else if (TadErrorCode.TAD_STREAMING_FAILURE == tadErrorType) {
            showRetryButton = false;
            // tadInfo must be set before this code is shown.
            if (!tadInfo.getIsRecordingPlayback()) {
                errorText = getResources().getString(R.string.player_tad_error);
            } else {
                errorText = getResources().getString(R.string.player_error_PVR_generic);
            }
        } else if (TadErrorCode.TWO_CONNECTION_ERROR == tadErrorType) {
            errorText = getResources().getString(R.string.pairing_search_result_message);
        } else if (TadErrorCode.NO_TADABLE_CHANNEL_DATA == tadErrorType) {
            errorText = getResources().getString(R.string.player_channel_open_not_allowed);
            showRetryButton = false;
        } else if (TadErrorCode.INVALID_INPUT_STREAM == tadErrorType) {
            errorText = getResources().getString(R.string.player_channel_open_not_allowed);
        } else if (TadErrorCode.CONNECTION_TIME_OUT == tadErrorType) {
            errorText = getResources().getString(R.string.player_connection_last);
            showRetryButton = false;
        } else if (TadErrorCode.UHD_UNSUPPORTED == tadErrorType) {
            errorText = getResources().getString(R.string.player_tad_error_UHD);
        } else if (TadErrorCode.PVR_PLAYBACK_COMPLETED == tadErrorType) {
            errorText = getResources().getString(R.string.player_tad_error);
        } else if (TadErrorCode.TV_USER_PERMISSION_DENIED == tadErrorType) {
            errorText = getResources().getString(R.string.player_tad_error_perm_denied);
        } else if (TadErrorCode.DTCP_IP == tadErrorType) {
            errorText = getResources().getString(R.string.player_error_restricted);
        }


        notificationView.setVisibility(View.VISIBLE);
        // A click on the retry button goes to onClick, which calls startPlayback.
        if (showRetryButton) {
            retryButton.setVisibility(VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        errorView.setText(errorText);
    }

    /**
     * Stores the name in channelId. Null or empty shows an empty label. If the view is not
     * inflated yet, onAttachedToWindow applies the stored name later.
     */
    public final void setChannelName(String name) {
        channelId = name;

        if (channelNameView != null) {
            if (channelId != null && !channelId.isEmpty()) {
                channelNameView.setText(channelId);
            } else {
                channelNameView.setText("");
            }
        }
    }

    public final void updatePlayableUrl(String streamId, String playableURL) {
        // Does nothing unless streamId equals the player's current item id; a null streamId is
        // ignored. On a match it also mutes the player.
        if ((player != null) && (streamId != null) && streamId.equals(getStreamId())) {
            player.setCurrentItem(streamId, playableURL);
            player.setMuted(true);
        }
    }

    /**
     * Needs API level 15 or newer. It loads the item in a paused state and then calls
     * startPlayback, which sets up the views and timeouts. Without a player it shows
     * UNSUPPORTED_DEVICE.
     */
    public final void showPlayerView(String channelName, String streamId, String playableURL) {
        setChannelName(channelName);

        if (Build.VERSION.SDK_INT >= 15) {
            if (player != null) {
                player.setCurrentItem(streamId, playableURL);
                player.pause();   // Set to pause state.
                startPlayback();
            } else {
                showNotification(TadErrorCode.UNSUPPORTED_DEVICE);
            }
        } else {
            showNotification(TadErrorCode.UNSUPPORTED_VERSION);
        }
    }

    public final boolean isPlayerActive() {
        // The && short-circuit means player is read only when the state is PLAYER.
        return state == PlaybackOutput.PLAYER && player.isPlaying();
    }

    /**
     * Pauses and unmutes the player instead of stopping it, and removes the 30 s failure timeout
     * so it cannot fire later.
     */
    public final void stopPlayback() {
        if (handler != null) {
            handler.removeMessages(streamPlayBackFailedMessage);
        }
        if (player != null) {
            player.setMuted(false);
            player.pause();
        }
    }

    /**
     * Ends the repeating revalidation that releaseDisplay schedules.
     */
    public final void cancelTakeAwayTimeout() {
        if (handler != null) {
            handler.removeMessages(REVALIDATE_CURRENT_CHANNEL_MESSAGE);
        }
    }

    /**
     * Returns the player's current item type, or null when no player is set.
     */
    public String getPlayableURL() {
        return player != null ? player.getCurrentItemType() : null;
    }

    /**
     * Returns the player's current channel id, or null when no player is set.
     */
    public String getPlayableURLPrefix() {
        return player != null ? player.getCurrentChannelId() : null;
    }

    public String getStreamId() {
        return player != null ? player.getCurrentItemId() : null;
    }

    /**
     * Reads player with no null check; hides the name and spinner if the player is buffering when
     * the overlay animation ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (player.isBuffering()) {
            channelNameView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        progressBar.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
    }

    /**
     * Connects the retry button, puts the stored channel name back and clears savingState. It
     * restarts playback if the player owned the screen before the detach, then registers the
     * handler for watchedMessages.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!attached) {
            retryButton.setOnClickListener(this);
            setChannelName(channelId);

            savingState = false;
            if (Build.VERSION.SDK_INT >= 15) {
                if (state == PlaybackOutput.PLAYER) {
                    startPlayback();
                }
            } else {
                showNotification(TadErrorCode.UNSUPPORTED_VERSION);
            }
            attached = true;
            EventBus.register(handler, watchedMessages);
        }
    }

    @Override
    public void onClick(View v) {
        startPlayback();
    }

    /**
     * Unregisters from the bus, hides the surface and unbinds it from the player unless state is
     * being saved, then cancels pending messages. The 30 s failure and 5 s no-DMS messages are not
     * removed here.
     */
    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        surfaceView.setVisibility(View.GONE);
        EventBus.unregister(handler, watchedMessages);
        channelNameView.clearAnimation();

        if (!savingState) {
            if (player != null) {
                player.setPlayerSurfaceView(null);
            }
        }
        retryButton.setOnClickListener(null);
        playbackVisible = false;
        super.onDetachedFromWindow();
        cancelPendingMessages();
    }

    /**
     * Finds the child views, which every other method expects to exist. The surface is bound here
     * only when the player is already set and stopped; otherwise setPlaybackView binds it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        channelNameView = (TextView) findViewById(R.id.tad_channelname);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        waitText = (TextView) findViewById(R.id.wait_text);
        surfaceView = (AspectRatioSurfaceView) findViewById(R.id.tad_playback_view);
        // setViewInFocus(true) sets the same mode again.
        surfaceView.setAspectRatioMode(3);
        if (player != null && player.isStopped()) {
            player.setPlayerSurfaceView(surfaceView);
        }

        retryButton = (Button) findViewById(R.id.tad_notification_retry_button);
        notificationView = (RelativeLayout) findViewById(R.id.tad_view_notification);
        errorView = (TextView) notificationView.findViewById(R.id.tad_playback_error_view);
    }

    /**
     * Asks the surface to lay out again after this container is measured, so the surface can work
     * out its size with its aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Tells onDetachedFromWindow to keep the player bound to the surface.
        savingState = true;
        return super.onSaveInstanceState();
    }

    /**
     * Only passes the flag to player.setMuted; it does nothing when no player is set.
     */
    public void setAutoRetry(boolean autoRetry) {
        if (player != null) {
            player.setMuted(autoRetry);
        }
    }

    public void setChannelOperator(String channelOperator) {
        this.channelOperator = channelOperator;
    }

    public void setDevice(AppDevice device) {
        this.device = device;
    }

    public void setOnMediaUpdates(PlaybackCallbacks listener) {
        mediaListener = listener;
    }

    /**
     * Passes the prefix to player.setSource; it does nothing when no player is set.
     */
    public void setPlayUrlPrefix(String prefix) {
        if (player != null) {
            player.setSource(prefix);
        }
    }

    /**
     * Pauses the previous player and unbinds it from the surface and the listener before binding
     * the new one; passing null only releases the old player. Before onFinishInflate, surfaceView
     * is null, and onFinishInflate later binds the player only if it is stopped.
     */
    public void setPlaybackView(TadPlayerControl control) {
        if (player != null) {
            player.pause();
            player.setPlayerSurfaceView(null);
            player.setEventListener(null);
            player = null;
        }

        player = control;
        if (player != null) {
            player.setEventListener(this);
            player.setPlayerSurfaceView(surfaceView);
        }
    }

    /**
     * Out of focus uses mode 0; in focus uses mode 3, the same mode that onFinishInflate sets.
     */
    public void setViewInFocus(boolean inFocus) {
        if (!inFocus) {
            surfaceView.setAspectRatioMode(0);
        } else {
            surfaceView.setAspectRatioMode(3);
        }
    }

}
