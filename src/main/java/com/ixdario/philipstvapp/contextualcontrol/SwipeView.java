/*
 * Image view acting as a trackpad. Touches go through onTouch, which handles a two-finger pinch
 * itself and passes other events to a GestureDetector created on attach. A fling becomes one swipe
 * direction, and a scroll reports raw distances. With hold action on, a scroll also arms a timer
 * that re-sends the held direction after 800 ms and then every 400 ms until the finger lifts. A
 * single tap ends the swipe. All results go to the SwipeListener set by setOnTrackPadEvents, and
 * detaching cancels the timer and drops the detector.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;

/**
 * View that reacts to Swipes and clicks (round onscreen trackPad)
 */
public class SwipeView extends ImageView implements GestureDetector.OnGestureListener, View.OnTouchListener, Runnable {

    /** The Constant TAG. */
    private static final String TAG = SwipeView.class.getSimpleName();

    /** The pinching. */
    // Private states
    private boolean pinching;

    /** The swipe hold action. */
    private boolean swipeHoldAction;

    /** The enabled. */
    public boolean enabled;

    /** The fling velocity. */
    private final int flingVelocity = 200;

    /** The repeat and hold delays. */
    private final int repeatDelay = 400, holdDelay = 800;

    /** The swipe min distance. */
    private final int swipeMinDistance;

    /** The pinch min distance. */
    private final int pinchMinDistance;

    /** The handler. */
    private final Handler handler = new Handler();

    /** The listener. */
    private SwipeListener listener;

    /** The last event. */
    private SwipeDirection lastEvent = SwipeDirection.NONE;

    /** The gesture detector. */
    private GestureDetector gestureDetector = null;

    /** The pinch start distance. */
    private float pinchStartDistance = 1.0F;

    /**
     * Distance between the first two pointers.
     *
     * @param event
     *            the event
     * @return the distance
     */

    private static float spacing(MotionEvent event) {
        // Needs at least two pointers, so it is called only on pointer-down and during a pinch.
        // Example: pointers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Post event.
     *
     * @param event
     *            the event
     */
    private void postEvent(SwipeDirection event) {
        // Only a change of direction restarts the timer, so repeated scroll callbacks in the same
        // direction do not push the hold back. The first delivery waits holdDelay, then run
        // reschedules itself every repeatDelay.
        if (lastEvent != event) {
            lastEvent = event;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, holdDelay);
        }
    }

    /**
     * Update background.
     */
    public final void updateBackground() {
        // When enabled, the foreground image is set; otherwise only the background changes and any
        // existing image stays.
        if (enabled) {
            setImageResource(R.drawable.control_nav_dots);
        } else {
            setBackgroundResource(R.drawable.swipe_bg_n_dots);
        }
    }

    /**
     * Instantiates a new swipe view.
     *
     * @param context
     *            the context
     */
    public SwipeView(Context context) {
        super(context);
        // Thresholds are read once in pixels; each constructor does the same.
        swipeMinDistance = getContext().getResources().getDimensionPixelSize(R.dimen.swipe_min_distance);
        pinchMinDistance = getContext().getResources().getDimensionPixelSize(R.dimen.pinch_min_distance);
    }

    /**
     * Instantiates a new swipe view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeMinDistance = getContext().getResources().getDimensionPixelSize(R.dimen.swipe_min_distance);
        pinchMinDistance = getContext().getResources().getDimensionPixelSize(R.dimen.pinch_min_distance);
    }

    /**
     * Instantiates a new swipe view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        swipeMinDistance = getContext().getResources().getDimensionPixelSize(R.dimen.swipe_min_distance);
        pinchMinDistance = getContext().getResources().getDimensionPixelSize(R.dimen.pinch_min_distance);
    }

    /**
     * Gets the last event.
     *
     * @return the last event
     */
    public SwipeDirection getLastEvent() {
        return lastEvent;
    }

    /**
     * On attached to window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onTouch uses the detector, which exists only between attach and detach. The touch
        // listener is installed here as well, so touches arrive only after the detector is
        // created.
        updateBackground();
        gestureDetector = new GestureDetector(getContext(), this);
        setOnTouchListener(this);
    }

    /**
     * On detached from window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending repeat and resets the direction, so a reattached view starts idle.
        handler.removeCallbacksAndMessages(null);
        lastEvent = SwipeDirection.NONE;
        gestureDetector = null;
        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onDown(android.view
     * .MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector reports the later scroll, fling and tap only when onDown returns true.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onFling(android.view
     * .MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The dominant axis decides. The fling must be faster than 200 px/s on that axis and
        // travel more than swipeMinDistance. Example: from (100,300) to (110,120) moves 10 across
        // and 180 up, so with enough speed and a minimum under 180 it reports TOP.
        if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY())) {
            if (Math.abs(velocityY) > flingVelocity) {
                if (e1.getY() - e2.getY() > swipeMinDistance) {
                    if (listener != null) {
                        listener.onSwipeDirection(SwipeDirection.TOP);
                    }
                } else if (e2.getY() - e1.getY() > swipeMinDistance) {
                    if (listener != null) {
                        listener.onSwipeDirection(SwipeDirection.BOTTOM);
                    }
                }
            }
        } else {
            if (Math.abs(velocityX) > flingVelocity) {
                if (e1.getX() - e2.getX() > swipeMinDistance) {
                    if (listener != null) {
                        listener.onSwipeDirection(SwipeDirection.LEFT);
                    }
                } else if (e2.getX() - e1.getX() > swipeMinDistance) {
                    if (listener != null) {
                        listener.onSwipeDirection(SwipeDirection.RIGHT);
                    }
                }
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android
     * .view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onScroll(android.view
     * .MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        if (listener != null) {
            // Raw per-callback distances are sent first, truncated toward zero.
            listener.onSwipeProgress((int) (distanceX), (int) (distanceY));
            if (swipeHoldAction) {

                // For held swipes, the total displacement from the down event (start minus
                // current) picks the direction: positive y means upward (TOP), positive x means
                // leftward.
                float x = e1.getX() - e2.getX();
                float y = e1.getY() - e2.getY();

                if (Math.abs(x) < Math.abs(y)) {
                    if (y > swipeMinDistance) {
                        postEvent(SwipeDirection.TOP);
                    } else if (-y > swipeMinDistance) {
                        postEvent(SwipeDirection.BOTTOM);
                    }
                } else {
                    if (x > swipeMinDistance) {
                        postEvent(SwipeDirection.LEFT);
                    } else if (-x > swipeMinDistance) {
                        postEvent(SwipeDirection.RIGHT);
                    }
                }
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android
     * .view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android
     * .view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap ends the swipe and is tracked in analytics, both only when a listener is set.
        if (listener != null) {
            listener.onSwipeEnd();
            Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "SwipeView", -1);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking the action lets secondary-finger down and up be recognised.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                // The distance between the first two fingers when the second one lands is the
                // pinch reference.
                pinchStartDistance = spacing(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    float newDis = spacing(event);

                    // A pinch fires once: when the distance changes by more than pinchMinDistance,
                    // IN for spreading or OUT for closing, and pinching is cleared. Example: start
                    // 100, minimum 50, now 160 gives IN.
                    if (Math.abs(newDis - pinchStartDistance) > pinchMinDistance) {
                        if (newDis > pinchStartDistance) {
                            if (listener != null) {
                                listener.onSwipePhase(AnimationPhase.IN);
                            }
                        } else {
                            if (listener != null) {
                                listener.onSwipePhase(AnimationPhase.OUT);
                            }
                        }
                        pinching = false;
                    }
                    // Move events during a pinch are consumed here and never reach the gesture
                    // detector.
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // performClick runs on each down, and the parent is asked not to intercept, so an
                // enclosing scroll container does not take over the gesture.
                v.performClick();
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(true);
                }
                gestureDetector.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Any lift or cancel ends the pinch and the hold repeat. The event still reaches
                // the detector below, so taps and flings are recognised.
                pinching = false;
                handler.removeCallbacksAndMessages(null);
                lastEvent = SwipeDirection.NONE;
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        // Runs on the handler. It re-sends the held direction and re-posts itself every
        // repeatDelay while a direction is held; a new direction or a lift cancels it.
        if (listener != null && lastEvent != SwipeDirection.NONE) {
            listener.onSwipeDirection(lastEvent);
            handler.postDelayed(this, repeatDelay);
        }
    }

    /**
     * Sets the on track pad events.
     *
     * @param listener
     *            the new on track pad events
     */
    public void setOnTrackPadEvents(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the swipe hold action.
     *
     * @param swipeHoldAction
     *            the new swipe hold action
     */
    public void setSwipeHoldAction(boolean swipeHoldAction) {
        // When false, scrolls only report distances and never start the repeat timer.
        this.swipeHoldAction = swipeHoldAction;
    }
}
