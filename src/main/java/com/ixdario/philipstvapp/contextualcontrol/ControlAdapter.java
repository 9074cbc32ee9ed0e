/*
 * Base for the adapters that feed a cyclic selector inside a contextual control, and also act as
 * selector position listeners and overlay event listeners. It keeps the selection index, the
 * enabled flag, the bound label and an overlay data provider. Subclasses report taps to that
 * provider or open an OverlayFragment through showOverlay. Overlay selection changes move the
 * selector, and item changes are posted back to the control and forwarded to the provider.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayEventListener;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.ControlOverlayTask;
import com.ixdario.philipstvapp.simplyshare.CyclicListControl;
import com.ixdario.philipstvapp.widgets.PositionListener;

/**
 * Abstract base adapter class of control adapters.
 */
public abstract class ControlAdapter extends BaseAdapter 
	implements OverlayEventListener, PositionListener {
	public Context context;
	public int selectedIndex;
	/**
	 * Receives checked, value and option events from subclasses and from onItemChanged, and may be
	 * null, in which case those events are dropped.
	 */
	public OverlayDataProvider listener;
	public ContextualControl control;
	private TextView labelView;
	/**
	 * Package visible, so subclasses read it in getView and onPositionChanged to choose their
	 * appearance and whether to notify.
	 */
	boolean enabled = true;
	/**
	 * Passed to each new overlay as its total count through getOverlayPosition. Subclasses set a
	 * fixed number or override the getter.
	 */
	public int overlayPosition = 0;

	public int getOverlayPosition() {
		return overlayPosition;
	}

	CyclicListControl selector;
	public int lastIndex = 0;
	
	/**
	 * The fragment is added to the control's launcher container under the tag "Overlay" and is
	 * returned after commit. The context field must hold a FragmentActivity, or the cast throws
	 * ClassCastException.
	 */
	public OverlayFragment showOverlay(OverlayType type, int index, OverlayDataProvider listener) {
		OverlayFragment fragment = new OverlayFragment();
		fragment.overlayType = type;
		fragment.totalCount = getOverlayPosition();
		fragment.setItems(listener);
		fragment.setListener(this, (String) this.control.getTag());
		fragment.selectedPosition = index;
		
		((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
		.add(this.control.getLauncherId(), fragment, "Overlay")
		.commit();
		
		return fragment;
	}
	
	public void onOverlaySelectionChanged(OverlayType overlayType, int index) {
		selectItem(index);
	}

	public ControlAdapter(final ContextualControl control) {
		this.control = control;
	}
	
	public void bindLabel(final TextView labelView) {
		this.labelView = labelView;
	}
	
	public void setListener(final OverlayDataProvider listener) {
		this.listener = listener;
	}
	
	public void setSelector(final CyclicListControl selector) {
		this.selector = selector;
		// Pushes the stored index to the new selector right away. The adapter is only registered
		// as its item listener later, in the posted task.
		selectItem(this.selectedIndex);
		if (this.control != null) {
			// If control is null, the task is never posted, so the selector never gets this
			// adapter as its listener.
			this.control.post(new SelectorAttachTask(this));
		}
	}
	
	public final int getSelection() {
		return lastIndex;
	}

	/**
	 * bindLabel must run first, because labelView is dereferenced here. The control's colour is
	 * used only when it is not opaque white and the adapter is enabled; otherwise the label is
	 * white.
	 */
	public final void setLabelText(final String text) {		
		if (control != null) {
			int color = control.getTextColor();
			if (color != 0xFFFFFFFF && enabled) {
				labelView.setTextColor(color);
			}
			else {
				labelView.setTextColor(0xFFFFFFFF);
			}
		}
		this.labelView.setText(text);
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Same as the two-argument form with cycle set to true.
	 */
	public final void selectItem(final int index) {
		this.selectedIndex = index;
		if (this.selector != null) {
			this.selector.selectItem(index, true);
		}
	}
	
	public final void selectItem(final int index, final boolean cycle) {
		this.selectedIndex = index;
		if (this.selector != null) {
			this.selector.selectItem(index, cycle);
		}
	}
	
	public final void setSelectorEnabled(final boolean enabled) {
		if (this.selector != null) {
			this.selector.setActive(enabled);
		}
	}
	
	public final void refreshSelector() {
		if (this.selector != null) {
			this.selector.reset();
		}
	}

	@Override
	public final void onItemChanged(final OverlayType overlayType, final int id) {
		if (this.control != null) {
			// The overlay change is handed to the control's handler as a task, while the provider
			// is notified at once on the calling thread.
			this.control.handler.post(new ControlOverlayTask(control, overlayType, id));
		}
		if (this.listener != null) {
			this.listener.setValue(overlayType, this.control.getTag(), id);
		}
	}
}
