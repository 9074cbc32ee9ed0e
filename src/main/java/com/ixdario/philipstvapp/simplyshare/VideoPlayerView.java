/*
 * Plays a video URL into a SurfaceView through an Android MediaPlayer and reports progress via the
 * base view's events. PlayerState2 tracks the player. play prepares a new player when the state is
 * UNINITIALIZED, resumes it when PAUSED, and shows the error view when ERROR. onPrepared moves the
 * state to STARTED. stop, surfaceCreated and surfaceDestroyed return it to UNINITIALIZED. Video
 * dimensions from onVideoSizeChanged drive resizeSurface, which fits the surface inside its parent
 * while the view is in focus. The surface, spinner, background and error views must exist in the
 * layout, because play and onError use them without null checks.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.upnp.UPnPAVObject;

public class VideoPlayerView extends BasePlayerView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private static final String TAG = VideoPlayerView.class.getSimpleName();

    /**
     * Replaced in surfaceCreated when a different holder arrives. play prepares a player only
     * while this is non-null.
     */
    private SurfaceHolder surfaceHolder = null;
    private ImageView backgroundView = null;
    /**
     * Set to null by stop, and by pause in any state other than STARTED. play creates a new one on
     * demand.
     */
    private MediaPlayer mediaPlayer = null;
    private ProgressBar loadingIndicator = null;
    private TextView errorView = null;
    private SurfaceView surfaceView = null;
    private UPnPAVObject currentObject = null;
    /**
     * The last dimensions reported by the current player. They stay zero until known, and while
     * zero resizeSurface does nothing.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    /**
     * Passed as is to MediaPlayer.seekTo in onPrepared.
     */
    private int seekPosition = 0;
    /**
     * While false, size changes are recorded but the surface is not resized.
     */
    private boolean inFocus = true;
    private PlayerState2 state = PlayerState2.UNINITIALIZED;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on attach, on every play call and when focus returns, so the fields always follow the
     * current layout. The holder keeps the screen on while the surface is shown.
     */
    private void bindViews() {
        surfaceView = (SurfaceView) findViewById(R.id.video_surface_view);
        loadingIndicator = (ProgressBar) findViewById(R.id.video_loading);
        backgroundView = (ImageView) findViewById(R.id.video_background);
        errorView = (TextView) findViewById(R.id.video_error);

        if (surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setKeepScreenOn(true);
        }
    }

    private void resizeSurface() {
        // There is nothing to size until a surface exists and the player has reported non-zero
        // dimensions.
        if ((surfaceView == null) || (videoWidth == 0) || (videoHeight == 0)) {
            return;
        }
        int viewWidth = ((View) surfaceView.getParent()).getMeasuredWidth();
        int viewHeight = ((View) surfaceView.getParent()).getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

        if ((videoWidth > 0) && (videoHeight > 0)) {
            // Compares aspect ratios by cross-multiplying, then fits the surface inside the
            // parent. For example, a 1920x1080 parent with 640x480 video gives 921600 versus
            // 691200, so the surface becomes 1440 wide by 1080 high. A 1000x1000 parent with
            // 1920x1080 video becomes 1000 wide by 562 high, the integer division truncating
            // 562.5.
            final int videoProportion = viewWidth * videoHeight;
            final int screenProportion = viewHeight * videoWidth;

            if (screenProportion > videoProportion) {
                layoutParams.width = viewWidth;
                layoutParams.height = videoProportion / videoWidth;
            } else if (screenProportion < videoProportion) {
                layoutParams.width = screenProportion / videoHeight;
                layoutParams.height = viewHeight;
            }
        }
        // When the ratios match exactly, neither branch runs and the existing params are applied
        // again unchanged.
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * View.setBackground is absent below API 16, so older devices skip the call.
     */
    @TargetApi(16)
    private void setVideoBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.video_surface_view).setBackground(background);
        }
    }

    /**
     * Only a STARTED player is paused and kept, and it reports its position and duration in
     * milliseconds. In any other state the player is stopped, released and dropped, so the next
     * play call prepares from scratch.
     */
    @Override
    public final void pause() {
        if (mediaPlayer != null) {
            if (state == PlayerState2.STARTED) {
                stopPositionUpdates();
                mediaPlayer.pause();
                state = PlayerState2.PAUSED;
                if (getEvents() != null) {
                    getEvents().onItemRangeChanged(currentObject, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            } else {
                mediaPlayer.stop();
                if (getEvents() != null) {
                    getEvents();
                    mediaPlayer.getCurrentPosition();
                    mediaPlayer.getDuration();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                state = PlayerState2.UNINITIALIZED;
            }
        }
    }

    /**
     * Converts seconds to milliseconds, so 90 becomes 90000. The seek happens only while playing
     * or paused; it is ignored while preparing or when no player exists.
     */
    @Override
    public final void seekTo(int seconds) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() || (state == PlayerState2.PAUSED)) {
                mediaPlayer.seekTo(seconds * 1000);
            }
        }
    }

    @Override
    public final void play(UPnPAVObject temp, String rawObject) {
        // currentObject is set before the URL is checked, so the error and completion callbacks
        // report this item.
        currentObject = temp;
        bindViews();
        surfaceView.setVisibility(VISIBLE);
        if ((rawObject != null) && (!rawObject.isEmpty())) {
            // A STARTED player matches none of the cases, so calling play while playing only
            // rebinds the views and updates currentObject.
            switch (state) {
                case UNINITIALIZED: {
                    loadingIndicator.setVisibility(VISIBLE);
                    backgroundView.setVisibility(VISIBLE);
                    errorView.setVisibility(GONE);

                    // Without a holder, because the surface has not been created yet, nothing is
                    // prepared and the spinner stays visible.
                    if (surfaceHolder != null) {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            } else {
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDisplay(surfaceHolder);
                            mediaPlayer.setOnCompletionListener(this);
                            mediaPlayer.setOnPreparedListener(this);
                            mediaPlayer.setOnBufferingUpdateListener(this);
                            mediaPlayer.setOnInfoListener(this);
                            mediaPlayer.setOnVideoSizeChangedListener(this);
                            mediaPlayer.setDataSource(rawObject);
                            mediaPlayer.setOnErrorListener(this);
                            // prepareAsync returns at once. onPrepared later starts playback, so
                            // the state stays UNINITIALIZED until then.
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            // Any setup exception, such as a bad data source, is reported with
                            // code 100, which onError shows as the corrupt-file message.
                            onError(mediaPlayer, 100, 0);
                            new StringBuilder("Exception:").append(e.getMessage());
                        }
                    }
                    break;
                }
                // Resumes the same player and its position updates without preparing it again.
                case PAUSED: {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        state = PlayerState2.STARTED;
                        startPositionUpdates();
                    }
                    break;
                }
                case ERROR: {
                    // Shows the error and then stops, which releases the player, hides the surface
                    // and resets the state, so the next play call tries afresh.
                    errorView.setVisibility(VISIBLE);
                    loadingIndicator.setVisibility(GONE);
                    backgroundView.setVisibility(GONE);
                    stop();
                    break;
                }
            }
        } else {
            // A null or empty URL goes straight to onError. This code hits none of its listed
            // cases, so the general playback error is shown.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public final void refreshLayout(boolean panelOpen) {}

    /**
     * Can be called repeatedly: with no player, it only resets the state and hides the surface. It
     * is called from onError, surfaceDestroyed and the ERROR case of play.
     */
    @Override
    public final void stop() {
        super.stop();
        stopPositionUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = PlayerState2.UNINITIALIZED;
        if (surfaceView != null) {
            surfaceView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reports the current position in milliseconds through onIndexRemoved, only while the player
     * is actually playing. Paused or preparing players report nothing.
     */
    @Override
    public final void updatePosition() {
        if ((mediaPlayer != null) && (state != PlayerState2.UNINITIALIZED)) {
            if (mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if (getEvents() != null) {
                    getEvents().onIndexRemoved(currentPosition);
                }
            }
        }
    }

    public PlayerState2 getCurrentState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindViews();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int arg1) {
    }

    /**
     * Both the end of playback and errors raise onItemClicked with the current item.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (getEvents() != null) {
            getEvents().onItemClicked(currentObject);
        }
    }

    /**
     * Also called directly by play, where mp may be null; mp is not read here. Returning false
     * leaves the error unhandled for MediaPlayer.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loadingIndicator.setVisibility(GONE);
        backgroundView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        // Maps the code to a message: -1010 gives unsupported format, -1004 and 100 give corrupt
        // file, -110 gives file access, and any other code gives the general playback error.
        switch (what) {
            case -1010:
                errorView.setText(getResources().getString(R.string.player_error_unsupported_format));
                break;
            case -1004:
            case 100:
                errorView.setText(getResources().getString(R.string.player_corrupt_file));
                break;
            case -110:
                errorView.setText(getResources().getString(R.string.player_error_file_access));
                break;
            case -1007:
            default:
                errorView.setText(getResources().getString(R.string.player_error_playback));
                break;
        }
        // stop releases the player and hides the surface, but the error text set above stays
        // visible.
        stop();

        if (getEvents() != null) {
            getEvents().onItemClicked(currentObject);
        }

        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            loadingIndicator.setVisibility(GONE);
            errorView.setVisibility(GONE);
            backgroundView.setVisibility(GONE);
            startPositionUpdates();
            mp.setScreenOnWhilePlaying(true);

            // Seeks only when seekPosition is within the duration and more than 60 ms from its
            // end. With a 120000 ms duration, 119950 is 50 ms away and is skipped, so playback
            // starts at 0; the default 0 seeks to 0.
            if ((seekPosition <= mp.getDuration()) && (Math.abs(seekPosition - mp.getDuration()) > 60)) {
                mp.seekTo(seekPosition);
            }
            mp.start();

            if (getEvents() != null) {
                getEvents().onDurationKnown(mp.getDuration());
            }
            // STARTED is set only after start and the duration event, so callbacks fired earlier
            // still see the previous state.
            state = PlayerState2.STARTED;

            // Removes any background drawable from the surface view once playback begins.
            setVideoBackground(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the last known video size only when the width changed; a change in height
        // alone leaves the surface as it is.
        if ((findViewById(R.id.video_surface_view) != null) && (videoHeight != 0) && (videoWidth != 0) && ((w != oldw))) {
            onVideoSizeChanged(mediaPlayer, videoWidth, videoHeight);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
        new StringBuilder("onVideoSizeChanged w:").append(w).append(" h:").append(h);
        // Dimensions are stored only when mp matches the current player according to
        // AppUtils.areEqual. The resize below runs with the stored values either way.
        if (AppUtils.areEqual(mp, mediaPlayer)) {
            videoHeight = h;
            videoWidth = w;
        }
        if (inFocus) {
            resizeSurface();
        }
    }

    /**
     * Read only by the next onPrepared.
     */
    public void setSeekPosition(int seconds) {
        this.seekPosition = seconds;
    }

    public void setViewInFocus(boolean inFocus) {
        this.inFocus = inFocus;
        // Losing focus stretches the surface to its parent's full measured size and drops the
        // surfaceView reference. resizeSurface then does nothing until focus returns and bindViews
        // finds the view again.
        if (!this.inFocus) {
            if (surfaceView != null) {
                ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                // set it to the parent's measured size
                layoutParams.width = ((View)surfaceView.getParent()).getMeasuredWidth();
                layoutParams.height = ((View)surfaceView.getParent()).getMeasuredHeight();
                surfaceView.setLayoutParams(layoutParams);
            }
            surfaceView = null;
        } else {
            bindViews();
            resizeSurface();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new holder: take the current one from the surface view
        if ((holder != null) && (!AppUtils.areEqual(holder, surfaceHolder))) {
            surfaceHolder = ((SurfaceView) findViewById(R.id.video_surface_view)).getHolder();
        }
        // A fresh surface means the next play call prepares a player again.
        state = PlayerState2.UNINITIALIZED;
    }

    /**
     * Releases the player together with the surface and shows the background image in place of
     * video.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
        backgroundView.setVisibility(VISIBLE);
    }
}
