/*
 * Two-position power toggle. A tap opens a power overlay with no data source, reports to the
 * provider whether the tapped position was OFF, flips the selection to the other VisibilityState,
 * and relabels the control. The label always names the action the next tap would take: power off
 * while ON is selected, and power on otherwise.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public class PowerControlAdapter extends ControlAdapter {

	@SuppressWarnings("unused")
	private static final String logTag = PowerControlAdapter.class.getSimpleName();
	private boolean pending = false;
	
	public PowerControlAdapter(final ContextualControl theControl) {
		super(theControl);
	}
	
	@Override
	public final void onPositionChanged(final int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
				EventAction.UI_TAP, "OverlayPower", -1L);
		// The overlay index is 0 for position 0 and -1 for anything else, and no item source is
		// given.
		showOverlay(OverlayType.POWER, position == 0 ? 0 : -1, null);
		if (listener != null) {			
			// The provider is told before the flip, using the position that was tapped rather than
			// the new selection.
			listener.setChecked(OverlayType.POWER, control.getTag(), VisibilityState.OFF.ordinal() == position ? true : false); 
		}
		// Tapping the OFF position selects ON, and any other position selects OFF, so each tap
		// toggles the state.
		if (position == VisibilityState.OFF.ordinal()) {
			selectItem(VisibilityState.ON.ordinal(), true);
		}
		else {
			selectItem(VisibilityState.OFF.ordinal(), true);
		}
		// Reads selectedIndex after the flip, so the label offers the opposite action to the new
		// state.
		if (selectedIndex == VisibilityState.ON.ordinal()) {
			setLabelText(this.control.getResources().getString(R.string.cxc_power_off));
		}
		else {
			setLabelText(this.control.getResources().getString(R.string.cxc_power_on));
		}
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean extend) {
	}
	
	@Override
	public final void bindLabel(final TextView labelView) {
		new StringBuilder().append("TOGGLE_STATE.ON.ordinal(): ").append(VisibilityState.ON.ordinal());
		super.bindLabel(labelView);
		// Applies the same label rule when the label is first bound, using the stored selection.
		if (selectedIndex == VisibilityState.ON.ordinal()) {
			setLabelText(this.control.getResources().getString(R.string.cxc_power_off));
		}
		else {
			setLabelText(this.control.getResources().getString(R.string.cxc_power_on));
		}
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Both positions show the same power icon; only the label changes.
		View result = convertView;

		if (result == null) {
			ImageView imageView = new ImageView(this.control.getContext());
			result = imageView;
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}
		((ImageView) result).setImageResource(R.drawable.cxc_ic_power);

		return result;
	}
}
