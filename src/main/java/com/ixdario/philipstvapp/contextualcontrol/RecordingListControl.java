/*
 * Offers a single button that opens the recordings overlay. getView shows the recording-list icon
 * once, on a newly created view. A tap logs an event and forwards the RECORDINGITEM overlay type,
 * the position and the current listener to showOverlay. A flick stores the position and passes it
 * to the listener as the TRACK option. getOverlayPosition reports the listener's item count.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public class RecordingListControl extends ControlAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = RecordingListControl.class.getSimpleName();

    public RecordingListControl(ContextualControl control) {
		super(control);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View row = convertView;
		// Icon, background and scale type are applied only when a view is created. A recycled
		// convertView is returned untouched, so it keeps whatever icon it already had.
		if (convertView == null) {
			row = new ImageView(control.getContext());
			((ImageView) row).setScaleType(ScaleType.CENTER_INSIDE);
			((ImageView) row).setBackgroundResource(R.drawable.dw_white_circle_bg);
			((ImageView) row).setImageResource(R.drawable.cxc_ic_fo_rec_list);
		}
		return row;
	}

	@Override
	public final void onPositionChanged(int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "OverlayRecordingList",-1L);
		// The listener is passed as it stands and may be null.
		showOverlay(OverlayType.RECORDINGITEM, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean animated) {
		selectedIndex = position;
		if (listener != null) {
			// A flick sets the TRACK option, not RECORDINGITEM, with the new position, and it logs
			// only when a listener exists.
			listener.setOption(OverlayType.TRACK, this.control.getTag(), position);
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_FLICK, "OverlayRecordingList",-1L);
		}
	}

    @Override
    public final int getOverlayPosition() {
        // Returns 0 when there is no listener. Otherwise it returns the listener's count: for
        // example, a listener reporting 5 items gives 5.
        int i = 0;
        if (this.listener != null) {
            i = this.listener.getCount();
        }
        return i;
    }

    @Override
    public final void bindLabel(TextView label) {
        super.bindLabel(label);
        setLabelText(control.getResources().getString(R.string.recordings_header));
    }

    /**
     * Overlay selection changes are ignored by this control.
     */
    @Override
    public final void onOverlaySelectionChanged(OverlayType overlay, int position) {

    }
}
