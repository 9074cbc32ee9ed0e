/*
 * Implements TadPlayerControl on top of VideoSurfacePlayer, fed through a StreamProxy. The proxy
 * runs while a surface view is attached, and its target is baseUrl plus playableUrl once both
 * parts are known. stop connects it and plays the proxy's stream URL. Proxy errors from
 * onStreamError and view callbacks from PlaybackListener become TadEventListener states and
 * errors. A playback that ends soon after starting switches the stored content-length mode.
 */
package com.ixdario.philipstvapp.streaming;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.AspectRatioSurfaceView;
import com.ixdario.philipstvapp.widgets.PlaybackError;
import com.ixdario.philipstvapp.widgets.PlaybackListener;
import com.ixdario.philipstvapp.widgets.VideoSurfacePlayer;

public class TadMediaPlayer extends VideoSurfacePlayer implements Handler.Callback,
        StatusListener, TadPlayerControl, PlaybackListener {

    private static final String tag = TadMediaPlayer.class.getSimpleName();

    /**
     * URLs containing this marker use connect instead of reconnect in stop.
     */
    private static final CharSequence currentTvMarker = "TVCurrent";

    private final Handler handler = new Handler(this);
    private final StreamProxy player = new StreamProxy(handler);

    private TadEventListener listener;

    private String streamId = null;
    private String playableUrl = null;
    private String baseUrl = null;

    /**
     * Uptime in milliseconds when playback was last reported started; 0 means no start is
     * recorded.
     */
    private long playStartTime = 0;

    public TadMediaPlayer() {

        // Registers itself so the view's playback callbacks arrive here.
        super.setPlaybackListener(this);
    }

    @Override
    public final String getCurrentItemId() {
        return streamId;
    }

    @Override
    public final void onStreamError(int errorType, String errorData) {
        Log.d(tag, "onTvError("+errorType+")==> errorData:"+errorData);

        // Only codes 6 and 7 reach the listener; any other code is logged and ignored.
        switch (errorType) {
        case 6:
        	Log.d(tag, "onTvError("+errorType+")==> SOURCE_NOT_REACHABLE");
            listener.onTadError(TadErrorType.SOURCE_NOT_REACHABLE, null);
                break;

        case 7:
        	Log.d(tag, "onTvError("+errorType+")==> INVALID_RESPONSE");
        	listener.onTadError(TadErrorType.INVALID_RESPONSE, errorData);
                break;

        default:
                break;

        }
    }

    @Override
    public final void setEventListener(TadEventListener eventListener) {
        if (eventListener != null) {
            listener = eventListener;
        } else {
            listener = TadPlayerControl.defaultListener;
        }
    }

    @Override
    public final void setPlayerSurfaceView(AspectRatioSurfaceView surfaceView) {

        super.setSurfaceView(surfaceView);

        // The proxy's lifetime follows the view: removing the view resets and stops the proxy, and
        // attaching one starts it if it is not already running.
        if (surfaceView == null) {
            if (player.isActive()) {
                player.reset();
                player.session = null;
                player.stop();
            }
        } else if (!player.isActive()) {
            player.session = this;
            // port is read from the content-length-mode setting, which onPlaybackCompleted can
            // switch to 1.
            player.port = Preferences.getInt(SettingKey.TAD_CONTENT_LENGTH_MODE);
            player.start();
        }
    }

    @Override
    public final void setSource(String url) {

        baseUrl = url;

        // The target is set only when both parts are known, so setSource and setCurrentItem may be
        // called in either order.
        if (playableUrl != null) {
            player.setTarget(baseUrl + playableUrl);
        }

    }

    @Override
    public final void setCurrentItem(String id, String url) {

        Log.d(tag, "setStreamInfo for id:"+id+" ,playableURL:"+url);

        streamId = id;
        playableUrl = url;

        if (baseUrl != null) {
            player.setTarget(baseUrl + playableUrl);
        }
    }

    @Override
    public final void setMuted(boolean muted) {
        if (player != null) {
            // Sets the proxy's enabled flag; stop sets it back to true.
            player.enabled = muted;
        }
    }

    @Override
    public final String getCurrentItemType() {
        return playableUrl;
    }

    @Override
    public final String getCurrentChannelId() {
        return baseUrl;
    }

    @Override
    public final void stop() {

        // Does nothing but log until both URL parts are set. For example, a target containing
        // "TVCurrent" uses connect, and any other target uses reconnect.
        if (baseUrl != null && playableUrl != null) {

            String url = baseUrl + playableUrl;

            player.setTarget(baseUrl + playableUrl);
            player.enabled = true;

            if (!url.contains(currentTvMarker)) {
                player.reconnect();
            } else {
                player.connect();
            }

            setVideoPath(player.getStreamUrl());
            super.start();
        } else {
            Log.d(tag, "play url not complete:"+baseUrl+playableUrl);
        }
    }

    @Override
    public final void pause() {
        // The proxy is reset before the view pauses.
        player.reset();
        super.pause();
    }

    @Override
    public final boolean isPlaying() {
        //supporting only when playable url set.
        return baseUrl != null && playableUrl != null;
    }

    /**
     * Every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        int what = msg.what;

        return true;
    }

    @Override
    public final void recoverPendingState() {

        // Recording the start time here allows the ten-minute check in onPlaybackCompleted.
        playStartTime = SystemClock.uptimeMillis();
        listener.onPlaybackStateChanged(TadPlaybackState.PLAYBACK_STARTED);
    }

    @Override
    public final void startMediaPlayer() {
        listener.onPlaybackStateChanged(TadPlaybackState.BUFFERING_STARTED);
    }

    @Override
    public final void prepareMediaPlayer() {

        listener.onPlaybackStateChanged(TadPlaybackState.BUFFERING_ENDED);
    }

    @Override
    public final void setupSurfaceHolder() {
        listener.onPlaybackStateChanged(TadPlaybackState.PLAYBACK_STOPPED);
    }

    @Override
    public final void onPlaybackCompleted() {

        // Example: started at uptime 1,000,000 and completed at 1,300,000 gives 300,000, which is
        // under 600,000 (ten minutes). If the proxy is also paused, mode 1 is applied and saved,
        // and it takes effect when setPlayerSurfaceView next starts the proxy.
        if (playStartTime > 0 && SystemClock.uptimeMillis() - playStartTime < 600000 && player.paused) {
            player.port = 1;
            Preferences.putInt(SettingKey.TAD_CONTENT_LENGTH_MODE, 1);
        }

        // Cleared so a later completion without a new start cannot trigger the switch.
        playStartTime = 0;
        player.clearStream();
        super.pause();
        super.stop();
    }

    @Override
    public final void onPlaybackError(PlaybackError error) {

        // A full reset runs pause then stop: the proxy is reset, reconnected and playback
        // restarted. A retry only stops the base view, and the remaining cases report an error.
        switch (error) {
        case CAN_RECOVER_ON_FULL_RESET:
            pause();
            stop();
            break;
        case CAN_RECOVER_ON_RETRY:
            super.stop();
            break;
        case NOT_RECOVERABLE:
            listener.onTadError(TadErrorType.INVALID_INPUT_STREAM, null);
            break;
        case SOURCE_NOT_REACHABLE:
            listener.onTadError(TadErrorType.SOURCE_NOT_REACHABLE, null);
            break;
        case NOT_SUPPORTED:
            listener.onTadError(TadErrorType.NOT_SUPPORTED, null);
            break;
        default:
            break;
        }

    }
}
