/*
 * Drives a contextual-control selector that shows either one tap item or a pointer item followed
 * by a tap item, depending on tapMode. updateTapMode sets the mode from the selected device's
 * settings when the adapter is built. getCount, getView and bindLabel read that flag to size the
 * list, pick icons and choose the label. A tap and the end of an animated scroll each look up a
 * SwipeScreen fragment by this class's simple name, and either add a new one or report the checked
 * state through the listener. swipePending and swipeShown carry state between those two callbacks.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ViewState;

public class PointerSwipeAdapter extends ControlAdapter {
    /**
     * Set at the end of every animated position change and cleared by setListener. The fragment
     * block in onPositionChangedAnimated runs only while this is already set, so the first
     * animated change after a new listener skips it.
     */
    private boolean swipePending = false;
    /**
     * Set by onPositionChanged and cleared at the end of onPositionChangedAnimated. While it is
     * set, the next animated change skips the fragment block.
     */
    private boolean swipeShown = false;
    /**
     * True shows one tap item; false adds the pointer item at index 0. Starts true and is
     * overwritten by updateTapMode in the constructor.
     */
    private boolean tapMode = true;

    public PointerSwipeAdapter(ContextualControl contextualControl) {
        super(contextualControl);
        updateTapMode();
    }

    public int getCount() {
        // Example: with tapMode false there are 2 items, the pointer at 0 and the tap at 1.
        return tapMode ? 1:2;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View pointerSwipeItem = convertView;
        if (pointerSwipeItem == null) {
            ImageView image = new ImageView(control.getContext());
            pointerSwipeItem = image;
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setBackgroundResource(R.drawable.dw_white_circle_bg);
        }
        // Index 0 is the pointer only when two items are shown. In tap mode the only item, index
        // 0, gets the tap icon.
        if (!tapMode && position == 0)
            ((ImageView) pointerSwipeItem).setImageResource(R.drawable.cxc_ic_pointer);
        else
            ((ImageView) pointerSwipeItem).setImageResource(R.drawable.cxc_ic_tap);
        return pointerSwipeItem;
    }

    public final void bindLabel(TextView label) {
        super.bindLabel(label);
        // The swipe label appears only when two items are shown and the pointer item, index 0, is
        // selected.
        if (tapMode || selectedIndex != 0) {
            setLabelText(control.getResources().getString(R.string.cxc_tap));
        } else {
            setLabelText(control.getResources().getString(R.string.cxc_swipe));
        }
    }

    public final void setListener(OverlayDataProvider dataListener) {
        // Clearing the flag makes the next animated change after a listener swap leave the
        // fragment alone and only update the label.
        swipePending = false;
        super.setListener(dataListener);
    }

    public final void onPositionChanged(int position) {
        // Position 1 is logged as the pointer action and any other position as a tap.
        if(position == 1) Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.CAC_POINTER, "OverlayPointerScreen",
                -1);
        else Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                EventAction.UI_TAP, "OverlaySwipeScreen",
                -1);
        swipeShown = true;
        if (swipeShown) {
            Context context = control.getContext();
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            // The fragment tag is this class's simple name, so later calls find the same
            // SwipeScreen instead of adding a second one.
            SwipeScreen swipeScreen = (SwipeScreen) manager.findFragmentByTag(PointerSwipeAdapter.class.getSimpleName());
            if (swipeScreen == null) {
                swipeScreen = new SwipeScreen();
                swipeScreen.compactMode = tapMode;
                // A new screen starts with the swipe shown only for the pointer item in two-item
                // mode.
                if (!tapMode && position == 0) {
                    swipeScreen.showSwipe();
                } else {
                    swipeScreen.hideSwipe();
                }
                // Added to the control's launcher container, while onPositionChangedAnimated adds
                // it to R.id.right_container.
                manager.beginTransaction().add(control.getLauncherId(), swipeScreen, PointerSwipeAdapter.class.getSimpleName()).commit();
            } else {
                swipeScreen.compactMode = tapMode;
                // Reports checked for position 0, whereas onPositionChangedAnimated reports
                // checked for position 1.
                if (listener != null)
                    listener.setChecked(OverlayType.SWIPE, control.getTag(), position == 0);
                // Shows the swipe label only for position 1 in two-item mode, the opposite index
                // from bindLabel's choice.
                if (!tapMode && position == 1) {
                    setLabelText(control.getResources().getString(R.string.cxc_swipe));
                } else {
                    setLabelText(control.getResources().getString(R.string.cxc_tap));
                }
            }
        }
        // Selects the other item: position 0 maps to 1 and position 1 maps to 0.
        selectItem(Math.abs(position - 1), true);

    }

    public final void onPositionChangedAnimated(int position, boolean byUser) {
        // Stored first so that bindLabel and later calls see the settled index.
        selectedIndex = position;
        // Runs only when a previous animated change has set swipePending and no tap has happened
        // since.
        if (swipePending && !swipeShown) {
            Context context = control.getContext();
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            SwipeScreen swipeScreen = (SwipeScreen) manager.findFragmentByTag(PointerSwipeAdapter.class.getSimpleName());
            if (swipeScreen == null) {
                swipeScreen = new SwipeScreen();
                swipeScreen.compactMode = tapMode;
                if (!tapMode && position == 0)
                    swipeScreen.showSwipe();
                else
                    swipeScreen.hideSwipe();
                manager.beginTransaction().add(R.id.right_container, swipeScreen, PointerSwipeAdapter.class.getSimpleName()).commit();
            } else {
                swipeScreen.compactMode = tapMode;
                if (listener != null) {
                    listener.setChecked(OverlayType.SWIPE, control.getTag(), position == 1);
                    // Flick analytics are logged only for scrolls the user made.
                    if (byUser) {
                        Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                                EventAction.UI_FLICK, "OverlaySwipeScreen",
                                -1);
                    }
                }
            }
        }
        // Reset together with the next line, so the following animated change runs the block
        // unless a tap sets swipeShown in between.
        swipeShown = false;
        swipePending = true;
        // Same rule as bindLabel: swipe only for index 0 when two items are shown.
        if (tapMode || position != 0) {
            setLabelText(control.getResources().getString(R.string.cxc_tap));
        }else{
            setLabelText(control.getResources().getString(R.string.cxc_swipe));
        }
    }

    /**
     * With no AppEngine the result stays true. With no device it becomes false. With a device that
     * does not support context-based control it stays true. Otherwise the device's view mode
     * decides.
     */
    public final void updateTapMode() {
        AppEngine engine = AppEngine.getInstance();
        boolean tapModeCandidate = true;
        if (engine != null) {
            AppDevice device  = engine.selectedDevice;
            if (device != null) {
                if (DeviceFunctionFactory.isContextBasedSupported(device) && device != null) {
                    // DISABLED keeps tap mode and ENABLED turns it off. Any other mode is resolved
                    // and written back to the device settings.
                    switch (device.settings.mode) {
                        case DISABLED:
                            tapModeCandidate = true;
                            break;
                        case ENABLED:
                            tapModeCandidate = false;
                            break;
                        default:
                            // For an unresolved mode, apiVersion 5 stores ENABLED and turns tap
                            // mode off, while apiVersion 6 stores DISABLED and keeps it on.
                            if (device.dbDevice.apiVersion <= 5) {
                                device.settings.mode = ViewState.ENABLED;
                                tapModeCandidate = false;
                            } else {
                                device.settings.mode = ViewState.DISABLED;
                                tapModeCandidate = true;
                            }
                            break;
                    }
                }
            } else {
                // no selected device turns tap-only mode off
                tapModeCandidate = false;
            }
        }
        // Assigned once at the end, so the field changes only after the device checks finish.
        tapMode = tapModeCandidate;
    }
}
