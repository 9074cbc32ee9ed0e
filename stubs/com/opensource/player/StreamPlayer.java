// Stand-in for com.opensource.player.StreamPlayer (the app's ExoPlayer 1.x wrapper, after the ExoPlayer demo's
// player; not served): only the members TadExoPlayer uses. It builds the stream with its StreamRendererBuilder,
// plays it on the player (the ExoPlayer stand-in, which reads the stream) and passes states, errors and the
// video size to its listeners.
package com.opensource.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.e_2;

import java.util.concurrent.CopyOnWriteArrayList;

public class StreamPlayer implements ExoPlayer.Listener {

    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final StreamRendererBuilder rendererBuilder;
    public final ExoPlayer player;
    public final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    public PlayerErrorListener errorListener;
    public PlayerInfoListener infoListener;
    public RendererErrorListener rendererErrorListener;
    public VideoSizeListener videoSizeListener;
    public StreamRendererBuilder builderCallback;
    public int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    public Surface surface;
    /** Selected track per renderer, video first; -1 when the renderer is off. */
    public final int[] selectedTracks = {0};

    public StreamPlayer(StreamRendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        this.player = new ExoPlayer(this);
    }

    public void prepare() {
        builderCallback = rendererBuilder;
        rendererBuilder.canceled = false;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        rendererBuilder.buildRenderers(this);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void clearSurface() {
        setSurface(null);
    }

    public int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return player.getPlaybackState();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(playWhenReady, getPlaybackState());
        }
    }

    @Override
    public void onPlayerError(e_2 error) {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (PlayerListener listener : listeners) {
            listener.onError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(width, height, 1f);
        }
    }
}
