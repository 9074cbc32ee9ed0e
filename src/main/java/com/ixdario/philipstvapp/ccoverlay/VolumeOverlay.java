/*
 * List overlay for volume levels. It binds each row from the data provider, shows a mute indicator
 * over the focused row, and forwards focus and selection events to an optional PanelController.
 * Binding a row also reports the level through showDelayed, at most about once per 300 ms. A bind
 * that comes too soon stores the level in pendingVolume and starts a Timer whose
 * VolumeScheduledTask posts a VolumeSendRunnable, which sends the latest pending level and clears
 * volumeTimer. Those two classes share lastSentTime, pendingVolume and volumeTimer with this
 * overlay.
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

public class VolumeOverlay extends ControlOverlayList implements Handler.Callback,
        OverlayFocusListener {
    

    static final String TAG = VolumeOverlay.class.getSimpleName();
    private View muteIndicator;
    
    /**
     * Uptime in milliseconds of the last level report; 0 means none yet, so the first bind reports
     * immediately.
     */
    long lastSentTime=0;
    /**
     * Non-null while a delayed report is scheduled; bindItem creates a timer only when this is
     * null, so later throttled binds just replace pendingVolume.
     */
    Timer volumeTimer;
    /**
     * Latest level waiting for the delayed report; every throttled bind overwrites it.
     */
    int pendingVolume;

    PanelController selectionUpdater;

    public VolumeOverlay(Context context) {
        super(context);
    }

    public VolumeOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // The mute indicator is looked up here and used without null checks by onMeasure and
        // updateMuteIndicator.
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

    /**
     * Either centres the indicator on the focused row (height 40 and focus index 3 give centre
     * 140) or hides it by collapsing it to a zero rectangle at the origin; it needs a prior
     * measure.
     */
    private void updateMuteIndicator(boolean isMuted) {
        if (isMuted == true) {

            int tW = muteIndicator.getMeasuredWidth();
            int tH = muteIndicator.getMeasuredHeight();
            int leftP = muteIndicator.getPaddingLeft();
            int height = getBubbleRectHeight();
            int selectionOffsetY = getFocusIndex() * height + height / 2;
            int thumbY = selectionOffsetY - tH / 2;
            int thumbX = getLeftOffset() - tW / 2;
            muteIndicator.layout(thumbX, thumbY, thumbX + tW, thumbY + tH);
        } else {

            muteIndicator.layout(0, 0, 0,0);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r,
            int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The mute indicator is measured from its layout params so updateMuteIndicator can read its
     * measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams params = muteIndicator.getLayoutParams();
        int childWidth, childHeight, childWidthSpec, childHeightSpec;
        childWidth = params.width;
        childHeight = params.height;
        childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, childWidth);
        childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                childHeight);
        muteIndicator.measure(childWidthSpec, childHeightSpec);
    }
    
    @Override
    public void initDimensions() {
        if (selectionUpdater != null) {
            selectionUpdater.show();
        }
    }

    @Override
    public void onItemFocused(int position) {
        if (selectionUpdater != null) {
            selectionUpdater.hideDelayed(position);
        }
    }

    /**
     * Returns false, leaving every message unhandled by this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onOverlayVisibility(boolean isVisible) {
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        // A disabled overlay skips binding and reporting but still hides the mute indicator for
        // non-zero positions.
        if (disabled == false) {
            int sentVolumeItem = position;
            // When the provider's selection is 0, positions shift down by one: position 5 maps to
            // level item 4 and position 0 to -1.
            if (getDataProvider() != null && getDataProvider().getSelection() == 0) {
                sentVolumeItem = position - 1;
            }
            boolean layoutChanged = false;
            // With selection 0, position 0 becomes -1 and shows the muted text, while position 1
            // becomes 0 and shows level summary 0.
            if (getDataProvider() != null && getDataProvider().getSelection() <= sentVolumeItem) {
                if (holder.primaryText.getVisibility() != View.VISIBLE) {
                    holder.primaryText.setVisibility(View.VISIBLE);
                    layoutChanged = true;
                }
                if (holder.secondaryText.getVisibility() != View.GONE) {
                    holder.secondaryText.setVisibility(View.GONE);
                    layoutChanged = true;
                }
                if (layoutChanged == true) {
                    // In this branch the flag is set directly, while the muted branch posts
                    // VolumeLayoutRunnable, which sets it later and requests layout.
                    needsLayout = true;
                }
                holder.primaryText.setText(getDataProvider().getSummary(OverlayType.VOLUME, sentVolumeItem) + "");
            } else {
                if (holder.primaryText.getVisibility() != View.GONE) {
                    holder.primaryText.setVisibility(View.GONE);
                    layoutChanged = true;
                }
                if (holder.secondaryText.getVisibility() != View.VISIBLE) {
                    holder.secondaryText.setVisibility(View.VISIBLE);
                    layoutChanged = true;
                }
                if (layoutChanged == true) {
                    post(new VolumeLayoutRunnable(this));
                }
                holder.secondaryText.setText(getResources().getString(R.string.cxc_muted));
            }

            if (selectionUpdater != null) {
            	 long now = SystemClock.uptimeMillis();
                 long timeSinceLastSent = now - lastSentTime;
                 
                 // API Call delayed if there had been 1 call in last 300 ms
                 if (lastSentTime == 0L
                   || timeSinceLastSent >= 300L
                   || getDataProvider()==null || !getDataProvider().isReady()
                 ) {
             		// Immediate report when nothing has been reported yet, at least 300 ms have
             		// passed, or the provider is missing or not ready.
             		lastSentTime = now;              		             		
             		selectionUpdater.showDelayed(sentVolumeItem);
            	}else{
            		// Throttled case: only the newest level is kept, and it is sent by the pending
            		// timer.
            		pendingVolume = sentVolumeItem;

            		if (volumeTimer == null) {
            			volumeTimer = new Timer();
             
            			new StringBuilder()
            				.append("Volume ")
            				.append(sentVolumeItem)
            				.append(" scheduled after ")
            				.append(timeSinceLastSent);
            			
            			// The delay equals the time since the last report, so a bind 120 ms after
            			// it schedules the task 120 ms out; the task carries now as the value it
            			// stores into lastSentTime.
            			volumeTimer.schedule(new VolumeScheduledTask(this,now), timeSinceLastSent);
            		}else {   				
            			new StringBuilder()
            				.append("Next Volume to be sent ")
            				.append(pendingVolume);
            		}
            	 	}
            }
        }

        // Any bind of a non-zero position hides the mute indicator; onMuteToggled is what shows
        // it.
        if (position != 0) {
            updateMuteIndicator(false);
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (selectionUpdater != null) {
            selectionUpdater.setPosition(position);
        }
    }

    @Override
    public void onMuteToggled(boolean muted) {
        updateMuteIndicator(muted);
    }

   
    public void setIUpdateSelection(PanelController iSelection) {
        selectionUpdater = iSelection;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        return super.onFling(e1, e2, vX, vY);

    }

    /**
     * On touch down, the delimiter is set from whether the next Y position lies more than one
     * bubble height down, so 50 against a height of 40 sets it true; the event then goes to the
     * base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int y1 = getNextYPosition();
            int b = getBubbleRectHeight();
            if(y1 > b){
                setDelimitor(true);
            }
            else{
                setDelimitor(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
