/*
 * Two-position mute toggle that also acts as its own overlay data provider. Each tap opens a mute
 * overlay, flips the selection to the opposite VisibilityState and, unless skipNotify is set,
 * tells the data provider whether mute is now checked. Animated position changes store the index
 * and refresh muteSelector. Most provider callbacks return null or do nothing. getSummary reports
 * muteSelector's index and isReady always reports false.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;

public class MuteControlAdapter extends ControlAdapter implements OverlayDataProvider {

	@SuppressWarnings("unused")
	private static final String logTag = MuteControlAdapter.class.getSimpleName();

	/**
	 * Optional companion item. Its index feeds getSummary, and it is refreshed on animated moves.
	 */
	public VolumeItem muteSelector;
	/**
	 * When true, the next tap skips the provider notification. It is cleared at the end of every
	 * tap, so it suppresses one call at most.
	 */
	private boolean skipNotify = false;

	public MuteControlAdapter(ContextualControl control) {
		super(control);
		// Becomes the overlay's total count through getOverlayPosition.
		overlayPosition = 100;
	}

	@Override
	public final void onPositionChanged(final int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
				EventAction.UI_TAP, "OverlayMute", -1L);
		// The overlay index is 0 for position 0 and 1 for any other position, and this adapter is
		// passed as the overlay's item source.
		showOverlay(OverlayType.MUTE, position == 0 ? 0 : 1, this);
		// Flips the state: tapping the OFF position selects ON, and any other position selects
		// OFF.
		if (position == VisibilityState.OFF.ordinal()) {
			selectItem(VisibilityState.ON.ordinal(), true);
		}
		else {
			selectItem(VisibilityState.OFF.ordinal(), true);
		}
		if (!skipNotify && listener != null) {
			// Evaluated after the flip, so checked is false only when the new state is ON.
			listener.setChecked(OverlayType.MUTE, control.getTag(), getMuteState() == VisibilityState.ON ? false : true);
		}
		skipNotify = false;
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean extend) {
		// Records the position without notifying the provider. The extend flag only decides
		// whether a flick is logged.
		selectedIndex = position;
		if (muteSelector != null) {
			muteSelector.refreshSelector();
		}
		if (extend) {
			Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
			EventAction.UI_FLICK, "OverlayMute", -1L);
		}
	}

	@Override
	public final void bindLabel(final TextView labelView) {
		super.bindLabel(labelView);
		setLabelText(this.control.getResources().getString(R.string.cxc_mute));
	}

	@Override
	public final String getLabel(OverlayType overlayType, int position) {
		return null;
	}

	@Override
	public final void setValue(OverlayType overlayType, Object tag, int value) {
	}

	@Override
	public final void setChecked(OverlayType overlayType, Object tag, boolean value) {
	}

	public final VisibilityState getMuteState() {
		// selectedIndex is used as an enum ordinal, so it must stay within VisibilityState's range
		// or the array lookup throws.
		return VisibilityState.values()[selectedIndex];
	}

	@Override
	public final String getSummary(OverlayType overlayType, int position) {
		// Reports "0" when no muteSelector is attached.
		return "" + (muteSelector != null ? muteSelector.selectedIndex : 0);
	}

	@Override
	public final void setOption(OverlayType overlayType, Object tag, int value) {
	}

	@Override
	public final String getHint(OverlayType overlayType, int position) {
		return null;
	}

	@Override
	public final String getDetail(OverlayType overlayType, int position) {
		return null;
	}

	@Override
	public final Bitmap getIcon(OverlayType overlayType, int position) {
		return null;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public int getCount() {
		// Two positions: 0 shows the mute-off icon, and 1 shows the mute-on icon.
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
		View result = convertView;

		if (result == null) {
			ImageView imageView = new ImageView(this.control.getContext());
			result = imageView;
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundResource(R.drawable.dw_white_circle_bg);
		}

		if (position == 0) {
			((ImageView) result).setImageResource(R.drawable.cxc_ic_mute_off);
		}
		else {
			((ImageView) result).setImageResource(R.drawable.cxc_ic_mute_on);
		}

		return result;
	}
}
