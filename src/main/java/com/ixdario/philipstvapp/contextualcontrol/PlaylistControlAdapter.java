/*
 * Numbered playlist selector whose item count comes from the data provider. A tap opens a playlist
 * overlay at the tapped position, and animated moves store the index and send it to the provider
 * as an option. Selections made in the overlay do not move the selector, and each item is drawn as
 * a circle showing its one-based number.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;

public class PlaylistControlAdapter extends ControlAdapter {

	@SuppressWarnings("unused")
	private static final String logTag = PlaylistControlAdapter.class.getSimpleName();

	public PlaylistControlAdapter(ContextualControl control) {
		super(control);
	}

	@Override
	public final void onPositionChanged(final int position) {
		Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
				EventAction.UI_TAP, "OverlayPlaylist", -1L);
		// The provider itself is the overlay's item source, and the overlay starts at the tapped
		// position.
		showOverlay(OverlayType.PLAYLIST, position, listener);
	}

	@Override
	public final void onPositionChangedAnimated(int position, boolean extend) {
		// The index is stored even without a provider. The flick is only logged when a provider
		// exists and extend is true.
		selectedIndex = position;
		if (listener != null) {
			listener.setOption(OverlayType.PLAYLIST, control.getTag(), position);
			if (extend) {
				Analytics.trackEvent(EventCategory.UI_USER_ACTION, 
						EventAction.UI_FLICK, "OverlayPlaylist", -1L);
			}
		}
	}

	@Override
	public final void bindLabel(final TextView labelView) {
		super.bindLabel(labelView);
		setLabelText(this.control.getResources().getString(R.string.cxc_playlist));
	}

	/**
	 * Left empty so that choosing in the overlay does not call selectItem on the selector.
	 */
	@Override
	public final void onOverlaySelectionChanged(OverlayType overlayType, int index) {
	}

	@Override
	public int getCount() {
		// With no provider the selector has zero items.
		return listener != null ? listener.getCount() : 0;
	}
	
	@Override
	public final int getOverlayPosition() {
		// The overlay's total count is the current item count, read again each time an overlay
		// opens.
		return getCount(); 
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
			TextView item = new TextView(this.control.getContext());
			result = item;
			
			// The dimension is already in pixels, so the size is applied with the PX unit to avoid
			// scaling it twice.
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					this.control.getResources().getDimension(R.dimen.control_overlay_button_text_size));
			item.setTextColor(0xFF000000);
			item.setBackgroundResource(R.drawable.dw_white_circle_bg);
			item.setGravity(Gravity.CENTER);
		}
		((TextView) result).setText("" + (position + 1));

		return result;
	}
}
