/*
 * Shows ambilight levels as an overlay list, reports bound, focused and selected positions to an
 * optional PanelController, and draws a mute indicator centred on the focused row. Binding an item
 * shows either the provider's ambilight summary or the muted string. Positions are sent straight
 * to the panel unless the last send was under 300 ms ago; in that case the position is kept as
 * pending and a Timer task is scheduled. The mute indicator is found on attach, measured in
 * onMeasure and placed by layoutMuteIndicator, so the view must be attached before it is measured.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.PanelController;

import java.util.Timer;

public class AmbilightOverlay extends ControlOverlayList implements Handler.Callback,OverlayFocusListener {
    static final String tag = AmbilightOverlay.class.getSimpleName();

    /**
     * Optional panel; every call to it is guarded by a null check, so the overlay still works when
     * none is set.
     */
    PanelController selectionListener;
    /**
     * Created on the first throttled bind; while it is non-null, later throttled binds only
     * overwrite pendingVolume and do not schedule another task.
     */
    Timer volumeTimer;

    /**
     * Latest item position held back by the 300 ms throttle in bindItem.
     */
    int pendingVolume;

    /**
     * Uptime in milliseconds of the last position sent directly to the panel; 0 means none yet, so
     * the first bind is always sent at once.
     */
    long lastVolumeSentTime = 0;

    private View muteIndicator;

    public AmbilightOverlay(Context context) {
        super(context);
    }

    public AmbilightOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmbilightOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Centres the indicator on the focused bubble row and on the left offset, using the sizes
     * measured in onMeasure; hiding it lays it out as an empty rectangle at the origin. Example:
     * focus index 2, bubble height 100 and indicator height 40 give top 2*100 + 50 - 20 = 230 and
     * bottom 270.
     */
    private void layoutMuteIndicator(boolean isVisible) {
        if (isVisible) {
            int childWidth = muteIndicator.getMeasuredWidth();
            int childHeight = muteIndicator.getMeasuredHeight();
            int childPaddingL = muteIndicator.getPaddingLeft();
            int bHeight = getBubbleRectHeight();
            int focusedIndex = getFocusIndex();
            int t = (focusedIndex * bHeight) + (bHeight / 2) - childHeight / 2;
            int l = getLeftOffset() - childWidth / 2;
            int r = l + childWidth;
            int b = t + childHeight;
            muteIndicator.layout(l, t, r, b);
        } else {
            muteIndicator.layout(0, 0, 0, 0);
        }
    }

    /**
     * Looks up the mute indicator before super runs, so onMeasure and layoutMuteIndicator can use
     * it; both assume the layout contains R.id.mute_indicator.
     */
    @Override
    protected void onAttachedToWindow() {
        muteIndicator = findViewById(R.id.mute_indicator);
        setFocusChangedListener(this);
        setWrapAroundRequired(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setFocusChangedListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void initDimensions() {
        if (selectionListener != null) {
            selectionListener.show();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * When the overlay is disabled, nothing changes except the mute-indicator step at the end.
     */
    @Override
    public final void bindItem(ItemViewHolder vh, int position) {

        boolean primaryTextChanged = false;
        if (disabled) {
            //don't need to change primary text or focus marker.
        } else {
            // An empty provider shifts positions down by one. Items at or past the provider count
            // show the summary in the primary text, and the rest show the muted string. Example:
            // with an empty provider, position 0 becomes -1 and shows the muted text, while
            // position 3 becomes 2 and shows the summary for 2. A null provider always takes the
            // muted branch.
            int itemPosition = position;
            if (getDataProvider() != null
                    && getDataProvider().getCount() == 0) {
                itemPosition = position - 1;
            }


        /* Show primary text if it is currently hidden..*/
            if (getDataProvider() != null
                    && getDataProvider().getCount() <= itemPosition) {
                if (vh.primaryText.getVisibility() != View.VISIBLE) {
                    vh.primaryText.setVisibility(View.VISIBLE);
                    primaryTextChanged = true;
                }

            /* Hide secondary text if is currently visible.. */
                if (vh.secondaryText.getVisibility() != View.GONE) {
                    vh.secondaryText.setVisibility(View.GONE);
                    primaryTextChanged = true;
                }

            /* If primary text layout has changed, we need layout update. */
                if (primaryTextChanged) {
                    needsLayout = true;
                }

                vh.primaryText.setText("" + getDataProvider().getSummary(OverlayType.AMBILIGHT, itemPosition));
            } else {
                boolean secondaryTextChanged = false;
                if (vh.primaryText.getVisibility() != View.GONE) {
                    vh.primaryText.setVisibility(View.GONE);
                    primaryTextChanged = true;
                }

            /* Display secondary text if it is currently hidden..*/
                if (vh.secondaryText.getVisibility() != View.VISIBLE) {
                    vh.secondaryText.setVisibility(View.VISIBLE);
                    secondaryTextChanged = true;
                }

            /* If primary/secondary text layout has changed, we need layout update. */
                if (primaryTextChanged || secondaryTextChanged) {
                    // This branch posts an AmbilightLayoutRunnable to run later on the UI thread
                    // instead of setting needsLayout.
                    post(new AmbilightLayoutRunnable(this));
                }

                vh.secondaryText.setText(getResources().getString(R.string.cxc_muted));
            }


        /* set volume at regular intervals */
            if (selectionListener != null) {
                // A position goes straight to the panel unless a send happened under 300 ms ago
                // and the provider is ready. Example: last send at 1000 ms and a bind at 1200 ms
                // give diff 200, so the position becomes pending. A bind at 1400 ms gives diff
                // 400, so it is sent and lastVolumeSentTime moves to 1400.
                long now = SystemClock.uptimeMillis();
                long diff = (now - lastVolumeSentTime);
                if (lastVolumeSentTime != 0 &&
                        diff < 300 && getDataProvider() != null && getDataProvider().isReady()) {
                /* last volume was sent less than 300ms ago:
                * keep this one as pending and send it from a timer */
                    pendingVolume = itemPosition;
                    // The task receives this overlay and the bind time, and it is scheduled with
                    // the measured diff as its delay.
                    if (volumeTimer == null) {
                        volumeTimer = new Timer();
                        new StringBuilder("Volume ").append(itemPosition).append(" scheduled after ").append(diff);
                        volumeTimer.schedule(new AmbilightScheduledTask(this,now), diff);
                    } else {
                        new StringBuilder("Next Volume to be sent ").append(pendingVolume);
                    }
                } else {
                    lastVolumeSentTime = now;
                    selectionListener.showDelayed(itemPosition);
                }
            }
        }

        // Any bind of a position other than 0 hides the mute indicator; onMuteToggled shows it
        // again.
        if (position != 0) {
            layoutMuteIndicator(false);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Measures the indicator against this view's own specs with no padding, because
     * layoutMuteIndicator positions it from its measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = muteIndicator.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
                params.width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                params.height);
        muteIndicator.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public final void onOverlayVisibility(boolean visible) {

    }

    @Override
    public final void onItemFocused(int position) {
        if (selectionListener != null) {
            selectionListener.hideDelayed(position);
        }
    }

    @Override
    public final void onItemSelected(int position) {
        if (selectionListener != null) {
            selectionListener.setPosition(position);
        }
    }

    @Override
    public final void onMuteToggled(boolean mute) {
        layoutMuteIndicator(mute);
    }

    /**
     * On a press, turns the delimiter on when the next Y position lies beyond the first bubble
     * row. The parent class then handles the event in every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (getNextYPosition() > getBubbleRectHeight()) {
                setDelimitor(true);
            } else {
                setDelimitor(false);
            }
        }
        return super.onTouchEvent(e);
    }

    public void setIUpdateSelection(PanelController iUpdateSelection) {
        selectionListener = iUpdateSelection;
    }


    /**
     * Returning false marks messages as unhandled, so a Handler using this callback falls back to
     * its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
