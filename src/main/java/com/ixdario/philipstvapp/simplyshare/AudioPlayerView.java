/*
 * Plays one music item on the phone with an Android MediaPlayer and reports its progress to the
 * listener held by the base page. play builds a new player and prepares it in the background;
 * onPrepared then starts playback, starts the base page's per-second position ticker and reports
 * the duration. pause, seekTo and updatePosition act only in the states that allow them. stop
 * releases the player and returns to UNINITIALIZED. Both completion and errors pass the current
 * object to onItemClicked.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.upnp.UPnPAVObject;

/**
 * Plays a music item on the phone (layout audio_player_view: audio_background, audio_metadata with
 * title/artist_name/album_name, audio_error).
 */
public class AudioPlayerView extends BasePlayerView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = AudioPlayerView.class.getSimpleName();

    /**
     * Null whenever no player is held: before the first play and after every stop.
     */
    MediaPlayer mediaPlayer = null;
    private UPnPAVObject currentObject = null;
    /**
     * Guards each MediaPlayer call: resume only from PAUSED, pause only from STARTED, seek from
     * either.
     */
    private PlayerState state = PlayerState.UNINITIALIZED;

    public AudioPlayerView(Context context) {
        super(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Metadata under the cover; with the panel open it clears the contextual controls (portrait)
    // or moves beside them at the top (landscape).
    static void updateLayout(AudioPlayerView view, boolean panelOpen) {
        LinearLayout metadata = (LinearLayout) view.findViewById(R.id.audio_metadata);
        if (metadata == null) {
            return;
        }
        Resources res = view.getResources();
        boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = res.getDimensionPixelSize(R.dimen.mo_metadata_margin_top);
        params.bottomMargin = res.getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
        // Portrait, or landscape with the panel closed, keeps a vertical block at the bottom. With
        // the panel open in portrait, the bottom margin grows by the control height so the
        // metadata sits above the control. Landscape with the panel open puts a horizontal block
        // at the top.
        if (portrait || !panelOpen) {
            metadata.setOrientation(LinearLayout.VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (panelOpen) {
                params.bottomMargin += res.getDimensionPixelSize(R.dimen.height_contextual_control);
            }
        } else {
            metadata.setOrientation(LinearLayout.HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        metadata.setLayoutParams(params);
    }

    private void showError(boolean error) {
        TextView errorView = (TextView) findViewById(R.id.audio_error);
        if (errorView != null) {
            errorView.setText(getResources().getString(R.string.player_error_playback));
            errorView.setVisibility(error ? VISIBLE : GONE);
        }
    }

    @Override
    public final void play(UPnPAVObject object, String url) {
        // The same object (compared by reference), paused with a live player, resumes where it
        // stopped without being prepared again.
        if ((state == PlayerState.PAUSED) && (mediaPlayer != null) && (object == currentObject)) {
            mediaPlayer.start();
            state = PlayerState.STARTED;
            startPositionUpdates();
            return;
        }
        // Releases any earlier player so only one exists at a time. currentObject is set before
        // the url check, so an error report names the new item.
        stop();
        currentObject = object;
        if ((url == null) || url.isEmpty()) {
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        showError(false);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            // Returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            new StringBuilder("Exception:").append(e.getMessage());
            // The half-built player is released by stop inside onError.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public final void pause() {
        if ((mediaPlayer != null) && (state == PlayerState.STARTED)) {
            stopPositionUpdates();
            mediaPlayer.pause();
            state = PlayerState.PAUSED;
            if (getEvents() != null) {
                // Reports the paused position and the duration, both in ms.
                getEvents().onItemRangeChanged(currentObject, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        }
    }

    @Override
    public final void seekTo(int seconds) {
        if ((mediaPlayer != null) && ((state == PlayerState.STARTED) || (state == PlayerState.PAUSED))) {
            // MediaPlayer seeks in ms, so 90 seconds becomes 90000.
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    @Override
    public final void refreshLayout(boolean panelOpen) {
        if (getHandler() != null) {
            getHandler().post(new AudioPlayerUpdateTask(this, panelOpen));
        }
    }

    @Override
    public final void updatePosition() {
        if ((mediaPlayer != null) && (state == PlayerState.STARTED) && (getEvents() != null)) {
            // Ticks that arrive after a pause or stop do nothing, because the state is no longer
            // STARTED.
            getEvents().onIndexRemoved(mediaPlayer.getCurrentPosition());
        }
    }

    @Override
    public final void stop() {
        // Ends the position ticker before the player goes away.
        super.stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = PlayerState.UNINITIALIZED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        state = PlayerState.STARTED;
        startPositionUpdates();
        if (getEvents() != null) {
            getEvents().onDurationKnown(mp.getDuration());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPositionUpdates();
        // The finished player stays allocated but UNINITIALIZED, so pause, seek and resume are
        // ignored until the next play releases it.
        state = PlayerState.UNINITIALIZED;
        if (getEvents() != null) {
            getEvents().onItemClicked(currentObject);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Must come after stop, which sets UNINITIALIZED. Returning true marks the error as
        // handled, so MediaPlayer does not also call onCompletion.
        state = PlayerState.ERROR;
        showError(true);
        if (getEvents() != null) {
            getEvents().onItemClicked(currentObject);
        }
        return true;
    }
}
