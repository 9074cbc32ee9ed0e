/*
 * Drives an ExoPlayer-based StreamPlayer behind TadPlayerControl. setSource and setCurrentItem
 * only store the base and item URLs. createPlayer joins them into one URI each time it builds a
 * fresh player, and releasePlayer must run first so only one player is held. SurfaceHolder
 * callbacks attach or clear the surface and try to start playback. Player errors and state changes
 * become TadEventListener calls, and recoverable errors and stream end rebuild the player while
 * autoRetry is set. The controls act as coded: stop rebuilds and starts playback, pause releases
 * the player, and setMuted only sets autoRetry.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer.e_2;
import com.opensource.player.PlayerErrorListener;
import com.opensource.player.PlayerInfoListener;
import com.opensource.player.PlayerListener;
import com.opensource.player.RendererErrorListener;
import com.opensource.player.StreamPlayer;
import com.opensource.player.StreamRendererBuilder;
import com.opensource.player.VideoSizeListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.AspectRatioSurfaceView;

import java.net.SocketTimeoutException;

/**
 * Class acting as a proxy for TAD (ExoPlayer) media player.
 */
public class TadExoPlayer implements SurfaceHolder.Callback,
        PlayerListener, PlayerErrorListener, PlayerInfoListener,
        RendererErrorListener,
        VideoSizeListener,
        TadPlayerControl {

    private final static String tag = TadExoPlayer.class.getSimpleName();

    /**
     * Context passed to each StreamRendererBuilder that createPlayer creates.
     */
    private final Context context;

    private String streamId = null;
    private String playUrl = null;
    private String baseUrl = null;
    /**
     * Null before the first build and after every release; each build replaces it with a new
     * instance.
     */
    @Nullable
    private StreamPlayer exoPlayer = null;

    @Nullable
    private AspectRatioSurfaceView surfaceView = null;
    @Nullable
    private SurfaceHolder surfaceHolder = null;

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Gates restartPlayerIfAutoRetry. setMuted sets it, and onError forces it back to true.
     */
    private boolean autoRetry = true;
    /**
     * Tells the first ready state after a build (PLAYBACK_STARTED) apart from later ones
     * (BUFFERING_ENDED). createPlayer resets it.
     */
    private boolean playbackStarted = false;

    /**
     * The player callbacks call this without a null check, so setEventListener must run before any
     * playback event arrives.
     */
    private TadEventListener listener = null;
    /**
     * Counts connection failures in a row. Another recoverable error clears it.
     */
    private int retryCount = 0;

    /**
     * Constructor.
     *
     * @param ctx Android context.
     */
    public TadExoPlayer(Context ctx) {
        this.context = ctx;
    }

    /**
     * Does anything only when a player exists and either its surface is valid or the first
     * selectedTracks entry is -1. Otherwise surfaceCreated and surfaceChanged call it again once a
     * surface is available.
     */
    private void setPlayWhenReady() {
            if (exoPlayer != null && (exoPlayer.surface != null && exoPlayer.surface.isValid() ||
                    exoPlayer.selectedTracks[0] == -1)) {
                exoPlayer.player.a(true);
            }
    }


    /**
     * Builds a new player but does not release the old one, so callers run releasePlayer first. A
     * null baseUrl or playUrl becomes the text "null" inside the URL.
     */
    private void createPlayer() {

        final String url = baseUrl + playUrl;
        Log.e(tag, "createPlayer() called,url:"+url+" ,mSurfaceView:"+surfaceView);

        final Uri uri = Uri.parse(url);
        // Cleared so the first ready state of this new player is reported as PLAYBACK_STARTED.
        playbackStarted = false;

        final StreamRendererBuilder dataSource = new StreamRendererBuilder(context,
                AppUtils.getUserAgent(), uri, new com.google.android.exoplayer.d.a.h());

        exoPlayer = new StreamPlayer(dataSource);

        // This object is registered for every callback before prepare, so errors and state changes
        // raised during preparation reach it.
        exoPlayer.listeners.add(this);
        exoPlayer.errorListener = this;
        exoPlayer.infoListener = this;
        exoPlayer.rendererErrorListener = this;
        exoPlayer.videoSizeListener = this;

        exoPlayer.player.a(0L);
        exoPlayer.prepare();

        // If the surface is ready then set the surface.
        if (surfaceView != null && surfaceHolder != null) {
            // An invalid surface is not attached here; surfaceCreated attaches it once the holder
            // reports it.
            Surface surface = surfaceHolder.getSurface();
            if (surface != null && surface.isValid()) {
                exoPlayer.setSurface(surface);
            }
        }
    }


    /**
     * Unregisters every callback before the player is torn down, so the discarded instance cannot
     * call back into this object. It also sets the builder callback's canceled flag and drops the
     * reference.
     */
    private void releasePlayer() {
        // Free the player resources.
        if (exoPlayer != null) {
            exoPlayer.clearSurface();
            exoPlayer.listeners.remove(this);
            exoPlayer.errorListener = null;
            exoPlayer.infoListener = null;
            exoPlayer.rendererErrorListener = null;
            exoPlayer.videoSizeListener = null;
            exoPlayer.setSurface((Surface) null);
            StreamPlayer released = exoPlayer;
            if (released.builderCallback != null) {
                released.builderCallback.canceled = true;
                released.builderCallback = null;
            }
            released.rendererBuildingState = 1;
            released.surface = null;
            released.player.d();
            exoPlayer = null;
        }

        if (surfaceView != null) {
            // Hide and show the view again to reset its surface.
            surfaceView.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always releases before creating. Audio and decoder errors, recoverable onError cases and the
     * ended state all go through here, and nothing happens while autoRetry is false.
     */
    private void restartPlayerIfAutoRetry() {
        Log.e(tag, "mayRestartPlayer() called,mAutoRetry:"+autoRetry);

        if (autoRetry) {
            releasePlayer();
            createPlayer();
            setPlayWhenReady();
        }
    }

    @Override
    public final String getCurrentItemId() {
        return streamId;
    }

    /**
     * Called when the video size changes.
     *
     * @param width      width of the video renderer.
     * @param height     height of the video renderer.
     * @param aspectRatio pixelWidthHeightRatio indicates how much a pixel (in the output video format) must be scaled on the x-axis.
     */
    @Override
    public final void onVideoSizeChanged(int width, int height, float aspectRatio) {
        // The raw size is stored, and the view gets the width scaled by the pixel ratio, truncated
        // by the int cast. Example: 720x576 at ratio 1.5 gives a 1080x576 view.
        videoWidth = width;
        videoHeight = height;

        if (surfaceView != null) {
            surfaceView.setVideoSize((int) (width * aspectRatio), height);
        }
        Log.i(tag, "onVideoSizeChanged:"+aspectRatio+':'+videoWidth+':'+videoHeight);

    }


    /**
     * Called if frames have been dropped by the renderer component. Only logged.
     *
     * @param count    count of dropped frames.
     * @param elapsed  elapsed time in milliseconds.
     */
    @Override
    public final void onDroppedFrames(int count, long elapsed) {

        // Integer division: 2500 ms is logged as 2 seconds.
        Log.d(tag, "onDroppedFrames() called,count:"+count+" ,elapsed:" + (elapsed / 1000)
                + " seconds");

    }

    /**
     * Each of the audio and decoder error callbacks only logs and then restarts the player when
     * autoRetry is set.
     */
    @Override
    public final void onAudioTrackInitializationError(com.google.android.exoplayer.a.f e) {
        Log.i(tag, "onAudioTrackInitializationError() called ,e:"+e);
        restartPlayerIfAutoRetry();
    }

    @Override
    public final void onAudioTrackWriteError(com.google.android.exoplayer.a.g e) {
        Log.i(tag, "onAudioTrackWriteError() called ,e:"+e);
        restartPlayerIfAutoRetry();
    }

    @Override
    public final void onDecoderInitializationError(com.google.android.exoplayer.u e) {
        Log.i(tag, "onDecoderInitializationError() called ,e:"+e);
        restartPlayerIfAutoRetry();
    }

    @Override
    public final void setEventListener(TadEventListener eventListener) {

        // After this call listener is never null, because null is replaced by the default
        // listener.
        if (eventListener != null) {
            listener = eventListener;
        } else {
            listener = TadPlayerControl.defaultListener;
        }
    }

    @Override
    public final void setPlayerSurfaceView(@Nullable AspectRatioSurfaceView view) {

        // Detaches from the previous view and holder before taking the new one, and passing null
        // only detaches. The player's surface is not changed here; the holder callbacks update it.
        Log.e(tag, "setSurfaceView() called ,surfaceView:"+view);

        if (surfaceView != null) {
            surfaceView.setOnTouchListener(null);
            surfaceView = null;
        }

        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }

        surfaceView = view;
        videoWidth = 0;
        videoHeight = 0;

        if (surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();

            if (surfaceHolder != null) {
                Log.i(tag, "setSurfaceView:"+surfaceHolder);

                // The callback is added before the surface is checked, so a surface created after
                // this point still reaches surfaceCreated.
                surfaceHolder.addCallback(this);
                Surface surface = surfaceHolder.getSurface();

                if (surface != null && surface.isValid()) {
                    Log.d(tag, "setSurfaceView surface already present:"+surfaceHolder);
                } else {
                    // When there is no valid surface yet, the view is made visible so one gets
                    // created.
                    surfaceView.setVisibility(View.VISIBLE);
                }

                surfaceHolder.setKeepScreenOn(true);
                surfaceView.setFocusable(true);
                surfaceView.setFocusableInTouchMode(true);
                surfaceView.requestFocus();
            }
        }
    }

    @Override
    public final void onError(Exception exception) {

        // Both this check and the next match the exception itself or its direct cause.
        boolean isSocketTimeOut	= exception.getCause() instanceof SocketTimeoutException || exception instanceof SocketTimeoutException;
        boolean isExoPlayBack = exception.getCause() instanceof e_2 || exception instanceof e_2;
        // Unlike the two checks above, this needs both the exception and its cause to be of this
        // type.
        boolean isHttpDataSource = exception.getCause() instanceof com.google.android.exoplayer.e.p
                && exception instanceof com.google.android.exoplayer.e.p;

        Log.d(tag, tag + "--Jory");
        Log.i(tag, "onError()==> isSocketTimeOut:"+isSocketTimeOut+" ,isExoPlayBack:"+isExoPlayBack+" ,isHttpDataSource:"+isHttpDataSource);

        // This cause is checked first and reports INVALID_RESPONSE without a restart, even if a
        // timeout flag above is also true.
        if (exception.getCause() instanceof com.google.android.exoplayer.e.r) {
            com.google.android.exoplayer.e.r causeException = (com.google.android.exoplayer.e.r)exception.getCause();
            Log.i(tag, "on Error:"+causeException.d);
            listener.onTadError(TadErrorType.INVALID_RESPONSE, causeException.d);
        } else if (isSocketTimeOut || isExoPlayBack || isHttpDataSource) {
            final String exceptionMessage = (exception.getMessage() != null) ? exception.getMessage() : "";

            final String causeExceptionMessage = (exception.getCause() != null) ?
                    "" + exception.getCause().getMessage() :
                    "";

            final String subCauseExceptionMessage = (exception.getCause() != null
                    && exception.getCause().getCause() != null) ?
                    "" + exception.getCause().getCause().getMessage() :
                    "";

            Log.i(tag, "onError(), exception:"+exceptionMessage
                    + ",causeException:"+causeExceptionMessage+",subCauseException:"+subCauseExceptionMessage);

            // Example: the first and second connection failures in a row restart, and the third
            // reports SOURCE_NOT_REACHABLE and returns. The count is not reset there, so later
            // connection failures keep reporting until another recoverable error clears it.
            if (exceptionMessage.contains("Unable to connect")
                    || exceptionMessage.contains("EHOSTUNREACH")) {
                retryCount++;
                Log.d(tag, tag + "--Jory");
                Log.i(tag, "onError()==> ----Retry Count: "+retryCount);

                if (retryCount >= 3) {
                    listener.onTadError(TadErrorType.SOURCE_NOT_REACHABLE, exception.getMessage());
                    return;
                }
            } else {
                retryCount = 0;
            }

            Log.d(tag, tag + "--Jory");
            // Forcing autoRetry on makes the restart happen even after setMuted(false), and it
            // stays on afterwards.
            autoRetry = true;
            restartPlayerIfAutoRetry();

        } else if (exception.getCause() instanceof com.google.android.exoplayer.e.q) {
            // This cause reports INVALID_INPUT_STREAM with the outer message and does not restart.
            // Exceptions matching no branch are only logged.
            com.google.android.exoplayer.e.q causeException = (com.google.android.exoplayer.e.q) exception.getCause();
            Log.i(tag, "onError :"+causeException.getMessage());
            listener.onTadError(TadErrorType.INVALID_INPUT_STREAM, exception.getMessage());
        } else {
            Log.i(tag, "onError Unhandled e"+exception);
        }
    }

    @Override
    public final void setSource(String url) {
        // Only stored; the next createPlayer, run by stop or a restart, uses it.
        baseUrl = url;
    }

    @Override
    public final void setCurrentItem(String id, String url) {

        Log.i(tag, "setStreamInfo() called,streamId:"+id+" ,playUrl:"+url);

        streamId = id;
        playUrl = url;
    }

    @Override
    public final void setMuted(boolean muted) {
        // Only changes whether errors and stream end rebuild the player; no audio setting is
        // touched here.
        autoRetry = muted;
    }

    @Override
    public final void onStateChanged(boolean playWhenReady, int playbackState) {

        String state = "unknown state";

        // State 2 only logs. State 5 reports completion and then rebuilds when autoRetry is set,
        // which makes the next ready state report PLAYBACK_STARTED again.
        switch (playbackState) {
            case 1:
                listener.onPlaybackStateChanged(TadPlaybackState.IDLE);
                state = "idle";
                break;
            case 2:
                state = "preparing";
                break;
            case 3:
                listener.onPlaybackStateChanged(TadPlaybackState.BUFFERING_STARTED);
                state = "buffering";
                break;
            case 4:
                if (!playbackStarted) {
                    listener.onPlaybackStateChanged(TadPlaybackState.PLAYBACK_STARTED);
                    playbackStarted = true;
                } else {
                    listener.onPlaybackStateChanged(TadPlaybackState.BUFFERING_ENDED);
                }

                state = "ready";
                break;
            case 5:
                listener.onPlaybackStateChanged(TadPlaybackState.PLAYBACK_COMPLETED);
                state = "ended";
                restartPlayerIfAutoRetry();
                break;
        }

        Log.i(tag, "onStateChanged() playWhenReady=" + playWhenReady
                + ", playbackState=" + state);

    }

    @Override
    public final String getCurrentItemType() {
        // Returns the item URL part, not a type name.
        return playUrl;
    }

    @Override
    public final String getCurrentChannelId() {
        // Returns the base URL set by setSource.
        return baseUrl;
    }

    @Override
    public final void stop() {

        // Fully rebuilds from the current URLs and requests playback, whatever autoRetry is.
        Log.d(tag, tag + "--Jory");
        releasePlayer();
        createPlayer();
        setPlayWhenReady();
    }

    @Override
    public final void pause() {
        // Releases the player entirely; playback resumes only through stop or a restart.
        releasePlayer();
    }

    @Override
    public final boolean isPlaying() {
        //supporting only when playable url set.
        return baseUrl != null && playUrl != null;
    }

    @Override
    public final boolean isBuffering() {
        // True when the state is 4, which onStateChanged treats as "ready".
        return exoPlayer != null && exoPlayer.getPlaybackState() == 4;
    }

    @Override
    public final boolean isPaused() {
        // True whenever a player instance exists.
        return exoPlayer != null;
    }

    @Override
    public final boolean isStopped() {
        // True whenever a surface view is attached.
        return surfaceView != null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(tag, "surfaceChanged :"+holder);

        if (exoPlayer != null) {
            // The player takes the holder's current surface and playback is tried again, since
            // setPlayWhenReady may have skipped earlier for lack of a valid surface.
            exoPlayer.setSurface(holder.getSurface());
            setPlayWhenReady();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(tag, "surfaceCreated :"+holder);

        if (exoPlayer != null) {
            exoPlayer.setSurface(holder.getSurface());
            setPlayWhenReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(tag, "surfaceDestroyed :"+holder);

        if (exoPlayer != null) {
            // Only the surface is cleared; the player stays alive for the next surfaceCreated.
            exoPlayer.clearSurface();
        }
    }


}
