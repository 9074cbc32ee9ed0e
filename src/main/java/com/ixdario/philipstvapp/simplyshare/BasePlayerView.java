package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.PlayerCommand;
import com.ixdario.philipstvapp.tvdata.RendererController;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

/**
 * A page of the players: plays an item on the phone (play/pause/seekTo/stop) or sends it to a renderer
 * (play with a renderer, and the static renderer commands). Media and player types: 0 image, 1 audio, 2 video;
 * player type 3 is any other item (shown with the information view).
 */
public abstract class BasePlayerView extends RelativeLayout {
    static final String TAG = BasePlayerView.class.getSimpleName();

    /** The item of this page was sent to the renderer; a new play resumes it. */
    public boolean playbackStarted = false;
    private UPnPAVObject sentObject = null;
    private ContentBrowseCallback events = null;
    private ProgressTicker ticker = null;

    public BasePlayerView(Context context) {
        super(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int getMediaType(int objectType) {
        if (objectType == UPnPAVInfo.ObjectType.IMAGEITEM.getId()) {
            return 0;
        } else if (objectType == UPnPAVInfo.ObjectType.AUDIOITEM.getId()) {
            return 1;
        } else if (objectType == UPnPAVInfo.ObjectType.VIDEOITEM.getId()) {
            return 2;
        }
        return -1;
    }

    public static int getPlayerType(int objectType) {
        int mediaType = getMediaType(objectType);
        return (mediaType == -1) ? 3 : mediaType;
    }

    private static RendererController getController(AppDevice renderer) {
        if (renderer == null) {
            return null;
        }
        return (RendererController) renderer.getCapability(ServiceType.PLAYBACK_CONTROLLER);
    }

    // startPosition 0 starts position polling (audio and video), mode 1 marks an audio list.
    public static void playList(AppDevice renderer, UPnPAVObject[] objects, int startPosition, int mode) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.postCommandWithObject(PlayerCommand.SET_PLAYLIST, objects, startPosition, mode);
        }
    }

    public static void resumePlayback(AppDevice renderer) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.postCommand(PlayerCommand.RESUME);
        }
    }

    public static void pausePlayback(AppDevice renderer) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.postCommand(PlayerCommand.PAUSE);
        }
    }

    public static void playNext(AppDevice renderer, int startPosition) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.postCommandWithArgs(PlayerCommand.NEXT, startPosition, 0);
        }
    }

    public static void playPrevious(AppDevice renderer, int startPosition) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.postCommandWithArgs(PlayerCommand.PREVIOUS, startPosition, 0);
        }
    }

    // track is 1-based; like next/previous, startPosition 0 (video) reloads the transforms (subtitles).
    public static void selectTrack(AppDevice renderer, int startPosition, int track) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.selectTrack(track);
            if (startPosition == 0) {
                rc.postCommand(PlayerCommand.GET_TRANSFORM);
            }
        }
    }

    public static void seekTo(AppDevice renderer, int seconds) {
        RendererController rc = getController(renderer);
        if (rc != null) {
            rc.postCommandWithArgs(PlayerCommand.SET_POSITION, seconds, 0);
        }
    }

    /** Sends the item to the renderer, or resumes it when it is the item already sent from this page. */
    public void play(AppDevice renderer, UPnPAVObject object, int startPosition, int mode) {
        RendererController rc = getController(renderer);
        if (rc == null || object == null) {
            return;
        }
        if (playbackStarted && object == sentObject) {
            rc.postCommand(PlayerCommand.RESUME);
        } else {
            rc.postCommandWithObject(PlayerCommand.PLAY, object, startPosition, mode);
            sentObject = object;
            playbackStarted = true;
        }
    }

    /** The page is shown again for another item. */
    public void reset() {
        playbackStarted = false;
        sentObject = null;
    }

    public abstract void play(UPnPAVObject object, String url);

    public abstract void pause();

    public abstract void seekTo(int seconds);

    public abstract void refreshLayout(boolean panelOpen);

    public abstract void updatePosition();

    public void stop() {
        stopPositionUpdates();
    }

    public void release() {
        stop();
    }

    public void setMediaPlayerListener(ContentBrowseCallback listener) {
        events = listener;
    }

    protected ContentBrowseCallback getEvents() {
        return events;
    }

    protected void startPositionUpdates() {
        if (ticker == null) {
            ticker = new ProgressTicker(this);
            ticker.start();
        }
    }

    protected void stopPositionUpdates() {
        if (ticker != null) {
            ticker.run = false;
            ticker.interrupt();
            ticker = null;
        }
    }

    // Called each second by the ticker thread; the position is read on the UI thread.
    final void updateProgress() {
        post(this::updatePosition);
    }
}
