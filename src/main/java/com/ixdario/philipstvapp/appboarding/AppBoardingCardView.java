/*
 * Plays a video in a frame behind a cover image and hides the cover once playback visibly begins.
 * The video container is added before the cover image, so the cover draws on top of it. The view
 * serves as the player's prepare, completion, error and info listener, and as the callback of its
 * own handler. On API 17 and later the rendering-start info event hides the cover. On older
 * releases a 50 ms poll hides it once the position rises above zero. release and detaching from
 * the window clear the listeners, stop playback, remove the video and show the cover again.
 */
package com.ixdario.philipstvapp.appboarding;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class AppBoardingCardView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, Handler.Callback {

    private static final String TAG             = AppBoardingCardView.class.getSimpleName();

    /**
     * The listener field starts as this shared no-op, so onCompletion can call it without a null
     * check unless something assigns null.
     */
    public static final CompletionListener EMPTY_LISTENER = new NoOpCompletionListener();

    /**
     * Message code for the poll; handleMessage never reads msg.what, so any message sent to this
     * handler acts as a poll.
     */
    private static final int    LOADING_LAYER	= 1000;
    /**
     * Milliseconds between position checks on releases that lack an info listener.
     */
    private static final long   DELAY_CHECKUP	= 50L;
    
    private final Handler	handler			= new Handler(this);

	public VideoView videoView				= null;
    public Uri uri						= null;

    /**
     * Field initialisers run after super(), so getContext() already returns the constructor's
     * context here.
     */
    public final FrameLayout 	videoContainer 	= new FrameLayout(this.getContext());
    public final ImageView 		coverImage		= new ImageView(this.getContext());
    public CompletionListener  listener		= EMPTY_LISTENER;

	public AppBoardingCardView(Context context) {
		super(context);
        
		// -1 is MATCH_PARENT for both sides. The container goes in first so the cover image added
		// next is drawn above it.
		this.addView(this.videoContainer, new ViewGroup.LayoutParams(-1, -1));
		this.addView(this.coverImage, new ViewGroup.LayoutParams(-1, -1));
	}

	public AppBoardingCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		this.addView(this.videoContainer, new ViewGroup.LayoutParams(-1, -1));
		this.addView(this.coverImage, new ViewGroup.LayoutParams(-1, -1));
	}

	public AppBoardingCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        
		this.addView(this.videoContainer, new ViewGroup.LayoutParams(-1, -1));
		this.addView(this.coverImage, new ViewGroup.LayoutParams(-1, -1));
	}
	
    /**
     * Listeners are cleared before stopPlayback so no player callback reaches this view during
     * teardown, and the cover is shown so the next video starts hidden behind it. With no video,
     * the only effect is setting the field to null.
     */
    public final void release() {
	
    	if (this.videoView != null) {
    		this.videoView.setOnPreparedListener(null);
            this.videoView.setOnCompletionListener(null);
            this.videoView.setOnErrorListener(null);
    		// Below API 17 this queues one more poll rather than clearing anything; that poll sees
    		// videoView already null and stops.
    		this.attachInfoListener(this.videoView, null);
			this.videoView.stopPlayback();
    		this.videoContainer.removeView(this.videoView);
    		this.coverImage.setVisibility(View.VISIBLE);
		} 

    	this.videoView = null;
	}
    
	// Before API 17 there is no info listener, so playback progress is polled instead
	public final void attachInfoListener(VideoView videoView, MediaPlayer.OnInfoListener listener) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            videoView.setOnInfoListener(listener);
        } else {

			// Queues a single poll 50 ms later; the listener argument is not used on this path.
			this.handler.sendEmptyMessageDelayed(LOADING_LAYER, DELAY_CHECKUP);
        }
    }
	
    public Uri getUri() {
    	return this.uri;
    }
    
	@Override
	public boolean handleMessage(Message msg) {
		
		if (this.videoView != null) {
			
			if (this.videoView.getCurrentPosition() > 0) {
			
				this.coverImage.setVisibility(View.INVISIBLE);
			} else {
				
				this.handler.sendEmptyMessageDelayed(LOADING_LAYER, DELAY_CHECKUP);
			}
		}
		
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCompletion(MediaPlayer mp) {
		
        this.listener.onComplete();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		
		if (this.videoView != null) {
			
			this.release();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
        new StringBuilder().append("MediaPlayer onError:(").append(what).append(",").append(extra).append(")");

		//Error recovery
        this.videoView.postDelayed(new ResumeTask(this), 20);
        
		return true;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		new StringBuilder().append("MediaPlayer onInfo:(").append(what).append(",").append(extra);
		
		switch (what) {
		
		// Only the first-rendered-frame event acts; every other info code is ignored but still
		// reported as handled.
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			this.coverImage.setVisibility(View.INVISIBLE);
			break;
		}
		
		return true;
	}
    
    @SuppressWarnings("deprecation")
	@Override
    public void onPrepared(MediaPlayer mp) {

			// Playback starts as soon as the player is prepared; the cover stays up until
			// rendering begins or the poll sees progress.
			this.videoView.start();
    }
    
}
