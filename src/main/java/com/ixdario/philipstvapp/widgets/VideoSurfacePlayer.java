/*
 * Plays a URI onto an AspectRatioSurfaceView through a MediaPlayer while tracking two states:
 * playerState, what the current MediaPlayer is doing, and targetState, what callers asked for.
 * Public calls mostly set the target; setupSurfaceHolder registers this object for surface
 * callbacks, and prepareMediaPlayer builds a player and prepares it asynchronously once both a URI
 * and a surface holder exist. onPrepared, surfaceCreated and surfaceChanged then carry playback
 * on, while onCompletion, onPrepared and onError first let recoverPendingState act on an IDLE or
 * NEW_ target. setMuted is the shared teardown that stops and usually releases the player. Every
 * method except isStopped is synchronized on the instance.
 */
package com.ixdario.philipstvapp.widgets;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.ixdario.philipstvapp.utils.AppUtils;

import com.ixdario.philipstvapp.utils.Checks;

import java.io.IOException;
import java.util.Map;

public class VideoSurfacePlayer
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                   MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
                   MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    static final String TAG = VideoSurfacePlayer.class.getSimpleName();

    /**
     * Used whenever no listener is given, so callback is never null and calls on it need no
     * checks.
     */
    private static final PlaybackListener NO_OP_CALLBACK = new NoOpPlaybackListener();

    private PlaybackListener callback = NO_OP_CALLBACK;

    /**
     * playerState follows the MediaPlayer itself; targetState holds the requested outcome, where
     * NEW_ values mark a request made while a player was still preparing.
     */
    private InternalPlayerState playerState     = InternalPlayerState.ISTATE_IDLE;
    private TargetPlayerState   targetState     = TargetPlayerState.TSTATE_IDLE;
    private AspectRatioSurfaceView surfaceView     = null;
    private SurfaceHolder           surfaceHolder   = null;
    private MediaPlayer             mediaPlayer     = null;
    private Uri                     videoUri        = null;
    private Map                     headers         = null;
    private int                     videoWidth      = 0;
    private int                     videoHeight     = 0;
    private int                     surfaceWidth    = 0;
    private int                     surfaceHeight   = 0;
    /**
     * Pending seek in milliseconds, 0 meaning none; it waits until the player is prepared, playing
     * or paused.
     */
    private int                     seekPosition    = 0;

    /**
     * Package-private so PlayerTouchListener can feed it touches; a new one is built for each
     * surface view.
     */
    GestureDetector gestureDetector = null;

    public final synchronized void setPlaybackListener(PlaybackListener callback) {
        if (callback != null) {
            this.callback = callback;
        } else {
            this.callback = NO_OP_CALLBACK;
        }
    }

    /**
     * Use this method to set the surface view used for the playback.
     *
     * @param surfaceView the view that displays the drawing surface
     */
    public synchronized void setSurfaceView(final AspectRatioSurfaceView surfaceView) {
        // Any current player is released first; false skips the listener's setupSurfaceHolder
        // call.
        this.setMuted(false);
        // The old view loses its touch listener and the old holder loses this callback, so their
        // events no longer reach this object.
        if (this.surfaceView != null) {
            this.surfaceView.setOnTouchListener(null);
            this.surfaceView = null;
        }

        if (this.surfaceHolder != null) {
            this.surfaceHolder.removeCallback(this);
            this.surfaceHolder = null;
        }

        this.surfaceView    = surfaceView;
        // A new view starts with no known video size, no pending seek and an IDLE target.
        this.videoWidth     = 0;
        this.videoHeight    = 0;
        this.seekPosition   = 0;
        this.targetState    = TargetPlayerState.TSTATE_IDLE;

        if (this.surfaceView != null) {
            // Registers for surface callbacks and routes touches through a fresh GestureDetector
            // that uses DoubleTapListener.
            this.setupSurfaceHolder();
            this.surfaceView.setFocusable(true);
            this.surfaceView.setFocusableInTouchMode(true);
            this.surfaceView.requestFocus();
            this.gestureDetector = new GestureDetector(this.surfaceView.getContext(), new DoubleTapListener(this));
            this.surfaceView.setOnTouchListener(new PlayerTouchListener(this));
        }
    }

    public final synchronized void setVideoPath(String path) {
        // Only records the URI and clears headers and pending seek; playback waits for start.
        setVideoUri(Uri.parse(path));
    }

    public synchronized void start() {
        this.startPlayer();
    }

    public synchronized void stop() {
        this.stopPlayer();
    }

    public synchronized void pause() {
        this.pausePlayer();
    }

    /**
     * Starts playback of the current video.
     */
    private synchronized void startPlayer()
    {
        Checks.checkNotNull(TAG, this.videoUri);
        // The target is set before preparing so onPrepared and the surface callbacks can start
        // playback once ready.
        this.targetState = TargetPlayerState.TSTATE_PLAYING;
        // If the surface already exists the holder is recorded now and prepareMediaPlayer
        // proceeds; otherwise it returns and surfaceCreated prepares later.
        this.setupSurfaceHolder();
        this.prepareMediaPlayer();
        // surfaceView is dereferenced here, so a surface view must be set before start is called.
        this.surfaceView.requestLayout();
        this.surfaceView.invalidate();
    }

    private synchronized void stopPlayer() {
        // Clears the target and pending seek, releases the player without the listener call, and
        // hides the view.
        this.targetState    = TargetPlayerState.TSTATE_IDLE;
        this.seekPosition   = 0;
        this.setMuted(false);
        if (this.surfaceView != null) {
            this.surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    private synchronized void pausePlayer() {
        // While a replacement player is pending, only the target changes, so recoverPendingState
        // later starts it and then pauses.
        if (this.targetState == TargetPlayerState.TSTATE_NEW_PLAYING) {
            this.targetState    = TargetPlayerState.TSTATE_NEW_PAUSED;
        } else {
            // Otherwise a running player pauses now; the target becomes PAUSED even when nothing
            // was playing.
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.playerState = InternalPlayerState.ISTATE_PAUSED;
            }
            this.targetState = TargetPlayerState.TSTATE_PAUSED;
        }
    }

    public synchronized boolean isPlaying() {
        // Depends only on whether a URI was set, not on the MediaPlayer.
        return this.videoUri != null;
    }

    public final synchronized boolean isBuffering() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    public final synchronized boolean isPaused() {
        return this.targetState == TargetPlayerState.TSTATE_PLAYING || this.targetState == TargetPlayerState.TSTATE_PAUSED;
    }

    public final boolean isStopped() {
        return surfaceView != null;
    }

    @Override
    public synchronized void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        // An IDLE or NEW_ target is served by recoverPendingState first; only otherwise is
        // completion stored in the target and reported to the listener.
        this.playerState = InternalPlayerState.ISTATE_PLAYBACK_COMPLETED;
        if (!recoverPendingState()) {
            this.targetState = TargetPlayerState.TSTATE_PLAYBACK_COMPLETED;
            this.callback.onPlaybackCompleted();
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // Always true, which tells MediaPlayer the error was handled so it does not go on to call
        // onCompletion.
        boolean result = true;
        new StringBuilder("onError: What=").append(what).append(" Extra=").append(extra);
        this.playerState = InternalPlayerState.ISTATE_ERROR;

        if (!this.recoverPendingState()) {
            // Releases the player; true also calls the listener's setupSurfaceHolder.
            this.setMuted(true);

            PlaybackError error;

            // Timeouts, server death and progressive-playback errors in what are retryable
            // whatever extra says; e.g. MEDIA_ERROR_SERVER_DIED gives CAN_RECOVER_ON_RETRY.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    error = PlaybackError.CAN_RECOVER_ON_RETRY;
                    break;
                default:
                    error = PlaybackError.CAN_RECOVER_ON_FULL_RESET;
                    // For any other what, the extra decides, defaulting to
                    // CAN_RECOVER_ON_FULL_RESET; e.g. MEDIA_ERROR_UNKNOWN with extra
                    // MEDIA_ERROR_UNSUPPORTED gives NOT_SUPPORTED, and with extra -101 gives
                    // CAN_RECOVER_ON_RETRY.
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_SYSTEM:
                            error = PlaybackError.CAN_RECOVER_ON_FULL_RESET;
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        case 9100:
                            error = PlaybackError.NOT_SUPPORTED;
                            break;
                        case -113:
                        case -101:
                        case 100:
                            error = PlaybackError.CAN_RECOVER_ON_RETRY;
                            break;
                        default:
                            break;
                    }
                    break;
            }
            this.callback.onPlaybackError(error);
        }
        return result;
    }

    @Override
    public synchronized boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean result = false;
        // Events from any player other than the current one are ignored and return false; every
        // event from the current player returns true.
        if (AppUtils.areEqual(mp, mediaPlayer)) {
            result = true;
            switch (what) {
                // Buffering start and end are forwarded as the listener's startMediaPlayer and
                // prepareMediaPlayer, not this class's private methods of those names.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    this.callback.startMediaPlayer();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    this.callback.prepareMediaPlayer();
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // These info codes, 703 included, are accepted without action.
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                case 703:
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    break;
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    // Bad interleaving is reported as a retryable error without changing any state
                    // here.
                    this.callback.onPlaybackError(PlaybackError.CAN_RECOVER_ON_RETRY);
                    break;
                default:
                    new StringBuilder("onInfo: What=").append(what).append(" Extra=").append(extra);
                    break;
            }
        }
        return result;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // If recoverPendingState handles the target, this prepared player is released or replaced
        // and nothing below runs.
        this.playerState = InternalPlayerState.ISTATE_PREPARED;
        if (!recoverPendingState()) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // A seek stored before preparation runs now, since PREPARED lets seekWhenReady seek at
            // once.
            if (this.seekPosition != 0) {
                seekWhenReady(this.seekPosition);
            }
            // Known size: the view gets it and startMediaPlayer runs whatever the target. Zero
            // width or height: a PLAYING target starts, a PAUSED one keeps the prepared player
            // waiting, and any other target releases it through setMuted(true).
            if (videoWidth != 0 && videoHeight != 0) {
                this.surfaceView.setVideoSize(this.videoWidth, this.videoHeight);
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                    TargetPlayerState state = TargetPlayerState.TSTATE_PLAYING;
                }
                this.startMediaPlayer();
            } else if (this.targetState == TargetPlayerState.TSTATE_PLAYING) {
                this.startMediaPlayer();
            } else if (this.targetState != TargetPlayerState.TSTATE_PAUSED) {
                this.setMuted(true);
            }
        }
    }

    @Override
    public synchronized void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A stale player's sizes are not stored, but the view is still given the last stored size.
        if (AppUtils.areEqual(mp, mediaPlayer)) {
            new StringBuilder("onVideoSizeChanged w:").append(width).append(" h:").append(height);
            this.videoHeight = height;
            this.videoWidth = width;
        }
        if (this.surfaceView != null) {
            this.surfaceView.setVideoSize(this.videoWidth, this.videoHeight);
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        boolean playerSizeEqualSurfaceSize = false;
        new StringBuilder("surfaceChanged:").append(holder);
        this.surfaceHolder  = holder;
        this.surfaceWidth   = width;
        this.surfaceHeight  = height;

        // e.g. a 1280x720 video on a 1280x720 surface, with a player and a PLAYING target, applies
        // any pending seek and starts; on a 1920x1080 surface it waits for another change.
        playerSizeEqualSurfaceSize = (this.videoWidth == width && this.videoHeight == height);
        // Playback only starts once the surface has the size of the video.
        if (this.mediaPlayer != null && playerSizeEqualSurfaceSize && this.targetState == TargetPlayerState.TSTATE_PLAYING) {
            if (this.seekPosition != 0) {
                seekWhenReady(this.seekPosition);
            }
            this.startMediaPlayer();
        } else {
            new StringBuilder("surfaceChanged not calling startMediaPlay:").append(playerSizeEqualSurfaceSize).append(':').append(this.targetState);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Recording the holder lets prepareMediaPlayer build a player; that happens here only for
        // a PLAYING target while no player is playing.
        this.surfaceHolder = holder;
        new StringBuilder("surfaceCreated:").append(holder);
        if (this.targetState == TargetPlayerState.TSTATE_PLAYING) {
            if (this.playerState != InternalPlayerState.ISTATE_PLAYING) {
                this.prepareMediaPlayer();
            }
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        new StringBuilder("surfaceDestroyed:").append(holder);
        // Holder and size are cleared, so the next setupSurfaceHolder registers this object again;
        // the player is then released together with the listener's setupSurfaceHolder call.
        holder.removeCallback(this);
        this.surfaceHolder  = null;
        this.surfaceWidth   = 0;
        this.surfaceHeight  = 0;
        this.setMuted(true);
    }

    // Seeks now if the player allows it, otherwise remembers the position for later.
    private synchronized void seekWhenReady(int seekpos) {
        // Prepared, playing or paused: seeks now and clears the pending value; any other state,
        // such as PREPARING, keeps the position for onPrepared or surfaceChanged.
        if ((this.mediaPlayer != null && this.playerState == InternalPlayerState.ISTATE_PLAYING)
                || this.playerState == InternalPlayerState.ISTATE_PREPARED
                || this.playerState == InternalPlayerState.ISTATE_PAUSED) {
            this.mediaPlayer.seekTo(seekpos);
            this.seekPosition = 0;
        } else {
            this.seekPosition = seekpos;
        }
    }

    private synchronized void setVideoUri(Uri uri) {
        new StringBuilder("setVideoURI:").append(uri.toString());
        // Headers and pending seek are dropped so they do not carry over to the new video; the
        // current player is left alone.
        this.videoUri       = uri;
        this.headers        = null;
        this.seekPosition   = 0;
    }

    /**
     * Releases the media player; while it is still preparing it is only stopped.
     */
    private synchronized void setMuted(boolean forceDrop) {
        // While preparing, the player is only stopped and playerState stays PREPARING, so the
        // player object and its listeners stay in place.
        if (playerState == InternalPlayerState.ISTATE_PREPARING) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
            }
        } else {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                // Listeners are cleared before release so the old player calls nothing back on
                // this object.
                this.mediaPlayer.setDisplay(null);
                this.mediaPlayer.setOnCompletionListener(null);
                this.mediaPlayer.setOnPreparedListener(null);
                this.mediaPlayer.setOnBufferingUpdateListener(null);
                this.mediaPlayer.setOnInfoListener(null);
                this.mediaPlayer.setOnVideoSizeChangedListener(null);
                this.mediaPlayer.setOnErrorListener(null);
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            playerState = InternalPlayerState.ISTATE_IDLE;
            // onError, onPrepared and surfaceDestroyed pass true; the other callers pass false.
            if (forceDrop) {
                this.callback.setupSurfaceHolder();
            }
        }
    }

    private synchronized void startMediaPlayer() {
        // Starts only from PREPARED, PAUSED or PLAYBACK_COMPLETED; in IDLE, PREPARING, PLAYING or
        // ERROR it does nothing.
        if ((this.mediaPlayer != null && this.playerState == InternalPlayerState.ISTATE_PREPARED)
                || this.playerState == InternalPlayerState.ISTATE_PAUSED
                || this.playerState == InternalPlayerState.ISTATE_PLAYBACK_COMPLETED) {
            this.mediaPlayer.start();
            this.playerState = InternalPlayerState.ISTATE_PLAYING;
            // This is the listener's recoverPendingState, called after each start, not the private
            // method.
            this.callback.recoverPendingState();
        }
    }

    private synchronized void prepareMediaPlayer() {
        boolean hadException = false;
        // Needs both a URI and a holder; without either it returns silently, and surfaceCreated
        // retries for a PLAYING target.
        if (this.videoUri != null && this.surfaceHolder != null) {
            if (this.mediaPlayer != null) {
                // A player still preparing is not replaced: the target becomes NEW_PLAYING and
                // recoverPendingState builds the new player when that one reports back.
                if (this.playerState == InternalPlayerState.ISTATE_PREPARING) {
                    this.targetState = TargetPlayerState.TSTATE_NEW_PLAYING;
                    return;
                }
                // Any other existing player is released first, without the listener call.
                this.setMuted(false);
            }

            try {
                this.mediaPlayer = new CountingMediaPlayer();
                try {
                    // If the holder is rejected, the new player is released and the method returns
                    // with playerState unchanged and no error reported.
                    this.mediaPlayer.setDisplay(this.surfaceHolder);
                } catch (IllegalArgumentException ex) {
                    new StringBuilder("startPlayer setDisplay:").append(ex.getMessage());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                    return;
                }
                // This object takes all six player callbacks; setMuted removes the same six before
                // release.
                this.mediaPlayer.setOnPreparedListener(this);
                this.mediaPlayer.setOnVideoSizeChangedListener(this);
                this.mediaPlayer.setOnCompletionListener(this);
                this.mediaPlayer.setOnErrorListener(this);
                this.mediaPlayer.setOnInfoListener(this);
                this.mediaPlayer.setOnBufferingUpdateListener(this);
                this.mediaPlayer.setDataSource(this.surfaceView.getContext(), this.videoUri, this.headers);

                // API 21 and later describe the audio as media music through AudioAttributes;
                // older versions use the music stream type.
                if (Build.VERSION.SDK_INT >= 21) {
                    AudioAttributes builder = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    this.mediaPlayer.setAudioAttributes(builder);
                } else {
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Preparation completes in onPrepared; PREPARING is set only after prepareAsync
                // returns, so a throw leaves the earlier state.
                this.mediaPlayer.prepareAsync();
                this.playerState = InternalPlayerState.ISTATE_PREPARING;
            } catch (IllegalArgumentException e) {
                new StringBuilder("startPlayer IllegalArgumentException:").append(e.getMessage());
                hadException = true;
            } catch (IllegalStateException e) {
                new StringBuilder("startPlayer IllegalStateException:").append(e.getMessage());
                hadException = true;
            } catch (IOException e) {
                new StringBuilder("startPlayer IOException:").append(e.getMessage());
                hadException = true;
            }

            // On failure the state becomes ERROR and any player is released; unless
            // recoverPendingState serves the target, the target becomes ERROR and onError with
            // MEDIA_ERROR_UNKNOWN and extra 0 reports CAN_RECOVER_ON_FULL_RESET.
            if (hadException) {
                this.playerState = InternalPlayerState.ISTATE_ERROR;
                if (this.mediaPlayer != null) {
                    this.setMuted(false);
                }
                if (!recoverPendingState()) {
                    this.targetState = TargetPlayerState.TSTATE_ERROR;
                    this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    private synchronized void setupSurfaceHolder() {
        if (this.surfaceHolder == null) {
            final SurfaceHolder holder = this.surfaceView.getHolder();
            new StringBuilder("setupSurfaceHolder:").append(holder);
            holder.addCallback(this);

            final Surface surface = holder.getSurface();
            // A surface that is already valid is adopted at once; otherwise the view is made
            // visible and surfaceCreated records the holder later.
            if (surface != null && surface.isValid()) {
                new StringBuilder("setupSurfaceHolder surface already present:").append(holder);
                this.surfaceHolder = holder;

            } else {
                this.surfaceView.setVisibility(View.VISIBLE);
            }

            holder.setKeepScreenOn(true);
            if (Build.VERSION.SDK_INT <= 10) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    private synchronized boolean recoverPendingState() {
        // Returns true when it served the target: IDLE releases the player, NEW_PLAYING releases
        // and starts again, NEW_PAUSED does that and then pauses, e.g. with a holder present it
        // ends with a preparing player and a PAUSED target. For any other target it returns false
        // and the caller goes on.
        boolean result = true;
        if (this.targetState == TargetPlayerState.TSTATE_IDLE) {
            this.setMuted(false);
        } else if (this.targetState == TargetPlayerState.TSTATE_NEW_PLAYING) {
            this.setMuted(false);
            this.startPlayer();
        } else if (this.targetState == TargetPlayerState.TSTATE_NEW_PAUSED) {
            this.setMuted(false);
            this.startPlayer();
            this.pausePlayer();
        } else {
            result = false;
        }
        return result;
    }
}
