/*
 * Fragment acting as an on-screen remote. A tap pad sends cursor, confirm and back keys. A swipe
 * pad forwards its movements and taps to a tuner function created in onStart when the device has a
 * port. It also fills a contextual control with overlay items (close, swipe and volume, or close
 * and volume in compact mode) and answers that control's queries and callbacks. Checking SWIPE
 * switches pads, CLOSE removes the fragment, and a VOLUME choice is posted on the event bus and
 * can be sent to the TV. The instance is retained, and the control's data survives view recreation
 * in savedContextualState.
 */
package com.ixdario.philipstvapp.contextualcontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.ContextualControlRegistry;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.MultiCallback;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.ResetProgressListener;
import com.ixdario.philipstvapp.tvdata.SizeListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.HeightAnimation;

/**
 * Swipe screen for contextual control.
 */
public class SwipeScreen extends BaseFragment implements OnClickListener, IndexListener, MultiCallback, OverlayDataProvider, SwipeListener {

    /** The Constant TAG. */
    static final String TAG = SwipeScreen.class.getSimpleName();

    /** The layout. */
    private CCLayout ccLayout;

    /** The activity. */
    private JeevesLauncherActivity activity;

    /** The compact mode. */
    boolean compactMode;

    /** The contextual control. */
    ContextualControl contextualControl;

    /** The device. */
    private AppDevice device;

    /** The min volume. */
    private int minVolume;

    /** The overlay stack. */
    private OverlayType[] overlayItems = new OverlayType[]{ OverlayType.CLOSE, OverlayType.SWIPE, OverlayType.VOLUME };

    /** The screen mode button. */
    private Button screenModeButton;

    /** The screen mode selected. */
    private boolean screenModeSelected = false;

    /** The swipe mode. */
    private boolean swipeMode;

    /** The swipe view. */
    private SwipeView swipeView;

    /** The saved contextual state. */
    private ContextualControlRegistry savedContextualState = null;

    /** The remote. */
    private SizeListener remote = null;

    /** The tap view. */
    private View tapView;

    /** The current volume. */
    private int volume = -1;

    /**
     * Keys go out only once onActivityCreated has set device; AppUtils.sendKey is given the
     * activity, not the device.
     */
    private void sendKey(RemoteKey key) {
        if (device != null) {
            AppUtils.sendKey(activity, key);
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.CO_POINTER;
    }

    @Override
    public final Bitmap getIcon(OverlayType item, int pos) {
        return null;
    }

    @Override
    public final String getLabel(OverlayType item, int pos) {
        String result = null;
        switch (item) {
            case VOLUME:
                // Only VOLUME items get a label, which is the position as a number; for example,
                // pos 12 gives "12".
                result = String.valueOf(pos);
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public final void onSwipeProgress(int x, int y) {
        if (remote != null) {
            // The deltas are negated before reaching the tuner. GestureDetector reports scroll
            // distance as previous minus current position, so the sign flip gives the direction of
            // finger movement.
            remote.onSizeChanged(-x, -y);
        }
    }

    @Override
    public final void setValue(OverlayType item, Object source, int value) {
        // not in use
    }

    @Override
    public final void setChecked(OverlayType item, Object source, boolean value) {
        // CLOSE removes this fragment, SWIPE shows or hides the swipe pad by the checked value,
        // and other items are ignored.
        switch (item) {
            case CLOSE:
                close();
                break;
            case SWIPE:
                if (!value) {
                    hideSwipe();
                } else {
                    showSwipe();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSwipeDirection(SwipeDirection direction) {
        direction.name();
    }

    @Override
    public final void onSwipePhase(AnimationPhase phase) {
        phase.name();
    }

    @Override
    public final void onMulti(boolean muted, int volume, int minVolume,
            int screenMode) {
        // Values are stored right away on the calling thread. Only the contextual-control update
        // goes to the UI thread, and only while both the control and the activity exist.
        this.minVolume = minVolume;
        this.volume = volume;
        if (contextualControl != null && activity != null) {
            activity.runOnUiThread(new VolumeUpdater(this, volume, screenMode));
        }
    }

    @Override
    public final String getSummary(OverlayType item, int pos) {
        String result = null;
        switch (item) {
            case VOLUME:
                result = Integer.toString(pos);
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Show swipe.
     */
    public final void showSwipe() {
        // swipeMode is recorded so onCreateView can restore the same pad when the view is rebuilt.
        // The view fields are null before the first onCreateView, hence the checks.
        swipeMode = true;
        if (swipeView != null) {
            swipeView.setVisibility(View.VISIBLE);
        }
        if (tapView != null) {
            tapView.setVisibility(View.GONE);
        }

        if (screenModeButton != null) {
            screenModeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setOption(OverlayType item, Object source, int selectedOption) {
        switch (item) {
            case VOLUME: {
                // send message to set tv volume
                if (device != null && activity != null && activity.rightContainer.isExpanded()) {
                    // A new settings function is created for each change, with this fragment
                    // passed as its callback.
                    ResetProgressListener settings = DeviceFunctionFactory.createSettingsFunction(device, SwipeScreen.this);
                    if (volume != selectedOption) {
                        settings.onProgressChanged(selectedOption);
                        volume = selectedOption;
                    }
                }
                EventBus.post(EventType.TV_VOLUME_UPDATED, selectedOption);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final String getHint(OverlayType item, int pos) {
        String result = null;

        return result;
    }

    /**
     * Hide swipe.
     */
    public final void hideSwipe() {
        swipeMode = false;
        if (swipeView != null) {
            swipeView.setVisibility(View.GONE);
        }

        if (tapView != null) {
            tapView.setVisibility(View.VISIBLE);
        }

        if (screenModeButton != null) {
            screenModeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final String getDetail(OverlayType item, int pos) {
        // Not in use
        return null;
    }

    @Override
    public final void onIndexChanged(int selectedIndex) {
        // Not in use
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Close.
     */
    public final void close() {
        // Removes this fragment through the hosting activity's support fragment manager, so it
        // needs the fragment to be attached.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this).commit();
    }

    @Override
    public final int getSelection() {
        // Returns the minimum volume from the last onMulti report, which is 0 before any report.
        return minVolume;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onSwipeEnd() {
        // A tap on the swipe pad is forwarded as a toggle on immediately followed by a toggle off.
        if (remote != null) {
            remote.onToggle(true);
            remote.onToggle(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as swipeMode, screenModeSelected and
        // savedContextualState across configuration changes while the views are recreated.
        setRetainInstance(true);
        View v = getView();
        final Button screenMode = (Button) v.findViewById(R.id.screen_mode);
        // Restores the button's selected look from the flag stored at the last click.
        screenMode.setSelected(screenModeSelected);
        device = getDeviceManager();
        // The device comes from the base fragment. A settings function is created with this
        // fragment as its callback and reset once.
        DeviceFunctionFactory.createSettingsFunction(device, SwipeScreen.this).onReset();
    };

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The cast requires the host to be a JeevesLauncherActivity.
        activity = (JeevesLauncherActivity) act;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_mode:
                boolean selected = false;
                // A selected button expands the panel from 0 to full height and becomes
                // unselected; an unselected one collapses it and becomes selected.
                if (v.isSelected()) {
                    selected = false;
                    // The flag is set before the animation starts, so CCLayout's next attach or
                    // measure already uses the new state.
                    ccLayout.collapsed = false;
                    HeightAnimation animation = new HeightAnimation(ccLayout.swipeCcView, true, 0,
                            ccLayout.getResources().getDimensionPixelSize(R.dimen.height_contextual_control));
                    ccLayout.swipeCcView.startAnimation(animation);
                } else {
                    selected = true;
                    ccLayout.collapsed = true;
                    HeightAnimation animation = new HeightAnimation(ccLayout.swipeCcView, true,
                            ccLayout.getResources().getDimensionPixelSize(R.dimen.height_contextual_control), 0);
                    ccLayout.swipeCcView.startAnimation(animation);
                }
                v.setSelected(selected);
                // Kept in a field so onActivityCreated can restore the button after recreation.
                screenModeSelected = selected;
                break;

            // The remaining ids map one-to-one onto remote keys.
            case R.id.swipe_return:
                sendKey(RemoteKey.BACK);
                break;
            case R.id.up:
                sendKey(RemoteKey.CURSOR_UP);
                break;
            case R.id.left:
                sendKey(RemoteKey.CURSOR_LEFT);
                break;
            case R.id.ok:
                sendKey(RemoteKey.CONFIRM);
                break;
            case R.id.right:
                sendKey(RemoteKey.CURSOR_RIGHT);
                break;
            case R.id.down:
                sendKey(RemoteKey.CURSOR_DOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipescreen, container, false);
        // Compact mode drops the SWIPE item; the flag must be set before the view is created to
        // take effect.
        if (compactMode) {
            overlayItems = new OverlayType[]{ OverlayType.CLOSE, OverlayType.VOLUME };
        }
        swipeView = (SwipeView) view.findViewById(R.id.swipeview);
        // The swipe pad reports its gestures back to this fragment through the SwipeListener
        // callbacks.
        swipeView.setOnTrackPadEvents((SwipeListener) SwipeScreen.this);
        View homeRoot = view.findViewById(R.id.swipe_return);
        homeRoot.setOnClickListener((OnClickListener) this);
        tapView = view.findViewById(R.id.tapview);
        tapView.findViewById(R.id.up).setOnClickListener((OnClickListener) this);
        tapView.findViewById(R.id.down).setOnClickListener((OnClickListener) this);
        tapView.findViewById(R.id.left).setOnClickListener((OnClickListener) this);
        tapView.findViewById(R.id.right).setOnClickListener((OnClickListener) this);
        tapView.findViewById(R.id.ok).setOnClickListener((OnClickListener) this);
        ccLayout = (CCLayout) view.findViewById(R.id.container);
        // The control is the same swipe_cc child that CCLayout resizes when it attaches.
        contextualControl = (ContextualControl) view.findViewById(R.id.swipe_cc);
        // The launcher id is the whole launcher layout on tablets and the right container on
        // phones.
        if (DeviceUtils.isTablet()) {
            contextualControl.setLauncherId(R.id.jeeves_layout);
        } else {
            contextualControl.setLauncherId(R.id.right_container);
        }
        screenModeButton = (Button) view.findViewById(R.id.screen_mode);
        screenModeButton.setOnClickListener(this);
        screenModeButton.setSelected(!ccLayout.collapsed);
        // Applies the data saved in onSaveInstanceState, which is null on first creation, then
        // clears it so it is applied once.
        contextualControl.applyData(savedContextualState, SwipeScreen.this, overlayItems);
        savedContextualState = null;
        // Item state 1 marks SWIPE as on and 0 as off, keeping the control in step with the
        // visible pad.
        if (swipeMode) {
            contextualControl.setItemState(OverlayType.SWIPE, 1);
            showSwipe();
        } else {
            hideSwipe();
            contextualControl.setItemState(OverlayType.SWIPE, 0);
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so onMulti stops posting updates once the fragment is detached.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the contextual control's data is captured, into a field; the retained instance carries
     * it to the next onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save context control state
        savedContextualState = contextualControl.getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start, a fresh tuner function is made only when the device has a non-empty port.
        // Without one, swipes and taps on the pad are dropped.
        if (remote != null) {
            remote = null;
        }
        if (device != null) {
            String port = device.getPort();
            if (port != null && port.length() > 0) {
                remote = DeviceFunctionFactory.createTunerFunction(device);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released on stop, so gestures are ignored until the next start.
        if (remote != null) {
            remote = null;
        }
    }
}
