// Stand-in for the player of ExoPlayer 1.x (com.google.android.exoplayer, obfuscated outside SDK, not served):
// only the calls the app makes, under their obfuscated names: a(boolean) play when ready, a(long) seek,
// d() release. The stream is played by the platform's android.media.MediaPlayer; its events come back as
// ExoPlayer states (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended) and errors (e_2).
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.e.p;

import java.io.IOException;
import java.util.Collections;

public final class ExoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(e_2 error);

        void onVideoSizeChanged(int width, int height);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final Listener listener;
    private MediaPlayer mediaPlayer;
    private Uri uri;
    private boolean playWhenReady = false;
    private int state = STATE_IDLE;
    private long seekPosition = 0;

    public ExoPlayer(Listener listener) {
        this.listener = listener;
    }

    /** Opens the stream with the given user agent and starts preparing it. */
    public void prepare(Context context, Uri uri, String userAgent, Surface surface) {
        d();
        this.uri = uri;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            fail(new e_2(new p("Unable to connect to " + uri, e)));
        }
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public int getPlaybackState() {
        return state;
    }

    /** setPlayWhenReady: plays as soon as the stream is prepared, or pauses. */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** seekTo, in milliseconds; kept until the stream is prepared. */
    public void a(long positionMs) {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            seekPosition = positionMs;
        }
    }

    /** release */
    public void d() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        state = newState;
        listener.onPlayerStateChanged(playWhenReady, newState);
    }

    private void fail(e_2 error) {
        d();
        listener.onPlayerError(error);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (seekPosition > 0) {
            mp.seekTo((int) seekPosition);
            seekPosition = 0;
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            fail(new e_2(new p("Unable to connect to " + uri)));
        } else {
            fail(new e_2("MediaPlayer error " + what + ", " + extra));
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }
}
