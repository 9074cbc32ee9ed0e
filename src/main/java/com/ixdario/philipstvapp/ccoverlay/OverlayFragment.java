/*
 * Shows a short-lived control overlay, either a scrolling list of values or a two- or three-state
 * toggle, whose layout, setup and analytics are chosen by overlayType, and removes itself after a
 * timeout or on a selection. Callers set overlayType, totalCount, selectedPosition, items and the
 * listener before the fragment is added. onCreateView inflates the type's layout, and
 * onActivityCreated wires up the list or toggle and registers this fragment as the list's
 * selection callback. A shared Handler carries one WHAT_HIDE message: onAttach schedules it, show
 * and showDelayed cancel it, and hideDelayed re-arms it. When it fires, handleMessage passes its
 * value to dismissWithResult, which reports the value to the listener and removes the fragment,
 * while the attached flag keeps that path inert between onDetach and the next onAttach.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseFragment;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.PanelController;

public class OverlayFragment extends BaseFragment implements Handler.Callback,
        View.OnClickListener, PanelController {

    private static final String TAG = OverlayFragment.class.getSimpleName();

    /**
     * Message code for the pending auto-dismiss; removeMessages(WHAT_HIDE) cancels it, and
     * handleMessage reacts only to this code.
     */
    private static final int WHAT_HIDE = 0;

    /**
     * Handed to the list as its total item count, and kept across recreation under "total_count".
     */
    public int totalCount = 0;

    /**
     * Created lazily in onAttach and kept across re-attach, so it is null until the first attach;
     * it delivers WHAT_HIDE messages back to handleMessage through this fragment as its
     * Handler.Callback.
     */
    public Handler handler = null;

    /**
     * Provider for the list rows; it is stored even before the view exists and is handed to the
     * list in onActivityCreated or directly by setItems.
     */
    private OverlayDataProvider items = null;

    /**
     * Plays three roles: the initial selection for list overlays, the current state for toggle
     * overlays (0 versus non-zero, or a RepeatMode ordinal), and the result carried by the first
     * auto-dismiss scheduled in onAttach.
     */
    public int selectedPosition = 0;

    public boolean muteState = false;

    /**
     * True from onAttach until onDetach; dismissWithResult, show, showDelayed and hideDelayed
     * return early while it is false, so no listener call or fragment removal happens on a
     * detached fragment.
     */
    private boolean attached = false;

    /**
     * Decides the inflated layout, the screen name, the analytics labels and which setup branch
     * runs in onActivityCreated; it must hold its final value before onCreateView runs, because
     * the layout is chosen from it there.
     */
    public OverlayType overlayType = OverlayType.VOLUME;

    /**
     * Only stored, saved under "player_tag" and restored in this class.
     */
    private String playerTag = null;

    /**
     * The R.id.indexv container whose background is set in onCreateView and may be replaced in
     * onActivityCreated.
     */
    private RelativeLayout panelLayout;

    /**
     * Inflated root, used by the toggle branches to find their description, icon and container
     * views.
     */
    private View rootView = null;

    /**
     * Re-arms the auto-dismiss. The argument does not set the wait: it rides in arg1 and becomes
     * the result passed to dismissWithResult, while the wait is always 3000 ms. For example,
     * hideDelayed(2) removes the fragment about three seconds later and reports 2 to the listener.
     */
    private void scheduleDismiss(int delay) {
        final Message msg = new Message();
        msg.arg1 = delay;
        msg.what = WHAT_HIDE;

        // Removing any earlier WHAT_HIDE first keeps at most one dismiss pending, so each call
        // restarts the three-second countdown instead of stacking dismissals.
        handler.removeMessages(WHAT_HIDE);
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Maps the overlay type to the screen identifier reported for this fragment. VOLUME and MUTE
     * share CO_VOLUME, and any type without its own case also falls back to CO_VOLUME through the
     * default branch.
     */
    @Override
    public final ScreenId getScreenName() {
        ScreenId screenname;
        switch (overlayType) {

        case TRACK:
            screenname = ScreenId.CO_TRACK;
            break;
        case CHANNEL:
            screenname = ScreenId.CO_CHANNEL;
            break;
        case PLAYLIST:
            screenname = ScreenId.CO_PLAYLIST;
            break;
        case RECORDINGITEM:
            screenname = ScreenId.CO_RECORDINGITEM;
            break;
        case VOLUME:
        case MUTE:
            screenname = ScreenId.CO_VOLUME;
            break;
        case BRIGHTNESS:
            screenname = ScreenId.CO_BRIGHTNESS;
            break;
        case PRESETS:
            screenname = ScreenId.CO_PRESETS;
            break;
        case STYLES:
            screenname = ScreenId.CO_STYLES;
            break;
        case SATURATION:
            screenname = ScreenId.CO_SATURATION;
            break;
        case TUNING:
            screenname = ScreenId.CO_TUNING;
            break;
        case SPEED:
            screenname = ScreenId.CO_SPEED;
            break;
        case PREVIOUS:
            screenname = ScreenId.CO_PREVIOUS;
            break;
        case PLAY:
            screenname = ScreenId.CO_PLAY;
            break;
        case PAUSE:
            screenname = ScreenId.CO_PAUSE;
            break;
        case NEXT:
            screenname = ScreenId.CO_NEXT;
            break;
        case SWIPE:
            screenname = ScreenId.CO_POINTER;
            break;
        case CLOSE:
            screenname = ScreenId.CO_STYLES;
            break;
        case SUBTITLE:
            screenname = ScreenId.CO_SUBTITLE;
            break;
        case SLIDESHOW:
            screenname = ScreenId.CO_SLIDESHOW;
            break;
        case SHUFFLE:
            screenname = ScreenId.CO_SHUFFLE;
            break;
        case POWER:
            screenname = ScreenId.CO_POWER;
            break;
        case RECORD:
            screenname = ScreenId.CO_RECORD;
            break;
        case REPEAT:
            screenname = ScreenId.CO_REPEAT;
            break;
        case VOICESEARCHLANGUAGE:
            screenname = ScreenId.CO_VOICESEARCHLANGUAGE;
            break;
        case AMBLOUNGE:
            screenname = ScreenId.CO_AMBLOUNGE;
            break;
        case AMBILIGHT:
           screenname = ScreenId.CO_AMBILIGHT;
            break;
        case ROTATE:
            screenname = ScreenId.CO_ROTATE;
            break;
        case STOP:
            screenname = ScreenId.CO_STOP;
            break;
        case SHARE:
            screenname = ScreenId.CO_SHARE;
            break;
        case VOICESEARCHCLOSE:
            screenname = ScreenId.CO_VOICESEARCHCLOSE;
            break;
        case VOICESEARCHTV:
            screenname = ScreenId.CO_VOICESEARCHTV;
            break;
        case IMMERSION:
            screenname = ScreenId.CO_IMMERSION;
            break;
        case COLOR:
            screenname = ScreenId.CO_SWIPE;
            break;
        case RESET:
            screenname = ScreenId.CO_RESET;
            break;
        default:
            screenname = ScreenId.CO_VOLUME;
            break;

        }
        return screenname;

    }

    /**
     * Single exit path that reports a result and removes the fragment. A result of -1 means
     * "nothing chosen": the fragment is still removed, but onItemChanged is not called. Nothing
     * happens when the fragment is not attached or has no activity.
     */
    public final void dismissWithResult(int result) {
        if (!attached) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The listener receives the current overlayType with the value, so one listener can
            // serve several overlay kinds.
            if (listener != null && result != -1) {
                listener.onItemChanged(overlayType, result);
            }
            FragmentTransaction ft = activity.getSupportFragmentManager()
                    .beginTransaction();
            ft.remove(this);
            // commitAllowingStateLoss lets the removal go through even when it fires from the
            // timer after the activity has saved its state, where a plain commit would throw
            // IllegalStateException.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Can be called before or after the view exists. Before, the provider is only stored and
     * onActivityCreated passes it on; after, it is pushed straight into the list, if the layout's
     * R.id.list is a ControlOverlayList. Toggle layouts are skipped by the instanceof check.
     */
    public final void setItems(OverlayDataProvider items) {
        this.items = items;

        final ViewGroup v = (ViewGroup) getView();
        if (v != null) {
            final View list2 = v.findViewById(R.id.list);
            if (list2 instanceof ControlOverlayList) {
                final ControlOverlayList list = (ControlOverlayList) list2;
                list.setItems(items);
            }
        }
    }

    /**
     * Cleared in onDetach before the superclass call, so no callback reaches it after detach; it
     * is not saved in the instance state, so a recreated fragment has none until setListener is
     * called again.
     */
    public OverlayEventListener listener = null;

    /**
     * The tag is saved with the instance state; the listener is not.
     */
    public final void setListener(OverlayEventListener l, String playerTag1) {
        this.listener = l;
        this.playerTag = playerTag1;
    }

    /**
     * Keeps the overlay open by cancelling the pending auto-dismiss; the overlay then stays until
     * hideDelayed, setPosition, hide or a dismiss re-arms or removes it.
     */
    @Override
    public final void show() {
        if (!attached) {
            return;
        }
        handler.removeMessages(WHAT_HIDE);
    }

    /**
     * Cancels the auto-dismiss like show, then, only when a listener is set, forwards the type and
     * the value to onOverlaySelectionChanged and logs a UI_OVERLAYSELECTION event whose label
     * names the overlay type.
     */
    @Override
    public final void showDelayed(int delay) {

        if (!attached) {
            return;
        }
        handler.removeMessages(WHAT_HIDE);
        if (listener != null) {
            listener.onOverlaySelectionChanged(overlayType, delay);
            EventAction action = null;
            switch (overlayType) {
            case TRACK:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayTrack", -1L);
                break;
            case CHANNEL:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayChannel", -1L);
                break;
            case PLAYLIST:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayPlaylist", -1L);
                break;
            case RECORDINGITEM:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayRecordingList", -1L);
                break;
            case VOLUME:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayVolume", -1L);
                break;
            case BRIGHTNESS:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayBrightness", -1L);
                break;
            case PRESETS:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayPresets", -1L);
                break;
            case STYLES:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayStyles", -1L);
                break;
            case TUNING:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayTuning", -1L);
                break;
            case SPEED:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlaySpeed", -1L);
                break;
            case SUBTITLE:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlaySubtitle", -1L);
                break;
            case SLIDESHOW:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlaySlideShow", -1L);
                break;
            case MUTE:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayMute", -1L);
                break;
            case SHUFFLE:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayShuffle", -1L);
                break;
            case POWER:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayPower", -1L);
                break;
            case RECORD:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayRecording", -1L);
                break;
            case VOICESEARCHLANGUAGE:
                action = EventAction.UI_OVERLAYSELECTION;
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, action,
                        "OverlayVoiceLanguage", -1L);
                break;
            // Types without a case here still notify the listener but log no analytics event.
            default:
                break;

            }

        }
    }

    /**
     * Cancels any pending dismiss through show, then removes the fragment right away. Unlike
     * dismissWithResult, it does not notify the listener and uses a plain commit.
     */
    @Override
    public final void hide() {
        show();
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * Starts or restarts the three-second countdown; the value becomes the result reported when it
     * expires, as traced in scheduleDismiss.
     */
    @Override
    public final void hideDelayed(int delay) {
        if (!attached) {
            return;
        }
        scheduleDismiss(delay);
    }

    /**
     * Ends the overlay immediately with a chosen value. For MUTE the argument is ignored and the
     * current selectedPosition is reported instead; any other type reports the argument it was
     * given.
     */
    @Override
    public final void setPosition(int delay) {
        if (overlayType == OverlayType.MUTE) {
            dismissWithResult(selectedPosition);
        } else {
            // Cancels the timer before dismissing, so the timed dismiss cannot fire afterwards
            // with an older value.
            handler.removeMessages(WHAT_HIDE);
            dismissWithResult(delay);
        }
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * all setup therefore goes through the public fields and setters.
     */
    public OverlayFragment() {
    }

    /**
     * Runs on the handler's thread when the three-second timer expires, and turns arg1 into the
     * dismissal result. Returning false lets the Handler's own handleMessage run as well, which
     * does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_HIDE) {
            dismissWithResult(msg.arg1);
        }

        return false;
    }

    /**
     * Configures the inflated view for the overlay type. The list branches set the bubble-height
     * row size, the total count, focus index 5, the items and the selection, then register this
     * fragment with the list subclass. Each cast requires the type's layout to contain that exact
     * subclass at R.id.list, otherwise a ClassCastException is thrown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        switch (overlayType) {

        case TRACK:
            ControlOverlayList list = (ControlOverlayList) getView()
                    .findViewById(R.id.list);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setItems(items);
            list.setSelectedPosition(selectedPosition);
            ((ChannelOverlay) list).setIUpdateSelection(this);
            break;
        case CHANNEL:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((ChannelOverlay) list).setIUpdateSelection(this);
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_CHANNELS,
                    "Channels", -1L);
            break;
        case PLAYLIST:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((PlayListOverlay) list).setIUpdateSelection(this);
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_PLAYLIST,
                    "Playlist", -1L);
            break;
        case RECORDINGITEM:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((ChannelOverlay) list).setIUpdateSelection(this);
            // skipLayout is assigned true on the next line, so the condition always holds and
            // needsLayout is always set for recording items.
            final ChannelOverlay channelOverlay = (ChannelOverlay) list;
            channelOverlay.skipLayout = true;
            if (channelOverlay.skipLayout) {
                channelOverlay.needsLayout = true;
            }
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_CHANNELS,
                    "Channels", -1L);
            break;
        case IMMERSION:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((ImmersionOverlay) list).setIUpdateSelection(this);
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.AMBILIGHT_HUE,
                    "HueBrightness", -1L);
            break;
        case VOLUME:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((VolumeOverlay) list).setIUpdateSelection(this);
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_VOLUME, "Volume",
                    -1L);
            break;
        case BRIGHTNESS:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((BrightnessOverlay) list).setIUpdateSelection(this);
            break;
        case PRESETS:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((PresetsOverlay) list).setIUpdateSelection(this);
            break;
        case STYLES:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((StylesOverlay) list).setIUpdateSelection(this);
            break;
        case SATURATION:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((SaturationOverlay) list).setIUpdateSelection(this);
            break;
        case TUNING:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((TuningOverlay) list).setIUpdateSelection(this);
            break;
        case SPEED:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItems(items);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setSelectedPosition(selectedPosition);
            ((SpeedOverlay) list).setIUpdateSelection(this);
            break;
        case SUBTITLE:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setItems(items);
            list.setSelectedPosition(selectedPosition);
            ((SubTitleOverlay) list).setIUpdateSelection(this);
            break;
        case SLIDESHOW:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setItems(items);
            list.setSelectedPosition(selectedPosition);
            ((SlideshowOverlay) list).setIUpdateSelection(this);
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_SLIDE_SHOW,
                    "SlideShow", -1L);
            break;
        // For MUTE, a selectedPosition of 0 shows the "on" text and icon and any other value shows
        // "off". The SHUFFLE, POWER and RECORD branches below use the opposite mapping, where 0
        // shows "off".
        case MUTE:
            final TextView muteToggleItemDesc = (TextView) rootView
                    .findViewById(R.id.toggle_description);
            final ImageView muteImageview = (ImageView) rootView
                    .findViewById(R.id.toggle_icon);
            if (selectedPosition == 0) {
                muteToggleItemDesc.setText(getResources().getString(
                        overlayType.onTextResId));
                muteImageview.setImageResource(overlayType.onIconResId);
            } else {
                muteToggleItemDesc.setText(getResources().getString(
                        overlayType.offTextResId));
                muteImageview.setImageResource(overlayType.offIconResId);
            }
            rootView.findViewById(R.id.container).setOnClickListener(
                    new OverlayFragmentClickListener(this));
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_SHUFFEL, "Mute",
                    -1L);
            break;
        case SHUFFLE:

            final TextView shuffleToggleItemDesc = (TextView) rootView
                    .findViewById(R.id.toggle_description);
            final ImageView shuffleImageView = (ImageView) rootView
                    .findViewById(R.id.toggle_icon);
            if (selectedPosition == 0) {
                shuffleToggleItemDesc.setText(getResources().getString(
                        overlayType.offTextResId));
                shuffleImageView.setImageResource(overlayType.offIconResId);
            } else {
                shuffleToggleItemDesc.setText(getResources().getString(
                        overlayType.onTextResId));
                shuffleImageView.setImageResource(overlayType.onIconResId);
            }
            rootView.findViewById(R.id.container).setOnClickListener(
                    new OverlayFragmentTouchListener(this));
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_SHUFFEL, "Shuffle",
                    -1L);
            break;
        // POWER and RECORD share one layout setup and one analytics event.
        case POWER:
        case RECORD:
            final TextView toggleItemDesc = (TextView) rootView
                    .findViewById(R.id.toggle_description);
            final ImageView toggleImageView = (ImageView) rootView
                    .findViewById(R.id.toggle_icon);
            if (selectedPosition == 0) {
                toggleItemDesc.setText(getResources().getString(
                        overlayType.offTextResId));
                toggleImageView.setImageResource(overlayType.offIconResId);
            } else {
                toggleItemDesc.setText(getResources().getString(
                        overlayType.onTextResId));
                toggleImageView.setImageResource(overlayType.onIconResId);
            }
            rootView.findViewById(R.id.container).setOnClickListener(
                    new OverlayFragmentActionListener(this));
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_RECORD, "Record",
                    -1L);
            break;
        // Three-state toggle. A selectedPosition equal to RepeatMode.OFF's ordinal shows the off
        // resources, REPEAT_ONE's ordinal shows the extra resources, and any other value,
        // including out-of-range ones, shows the on resources.
        case REPEAT:
            final TextView repeatItemDesc = (TextView) rootView
                    .findViewById(R.id.toggle_description);
            final ImageView toggleRepeatImageView = (ImageView) rootView
                    .findViewById(R.id.toggle_icon);
            if (selectedPosition == RepeatMode.OFF.ordinal()) {
                repeatItemDesc.setText(getResources().getString(
                        overlayType.offTextResId));
                toggleRepeatImageView.setImageResource(overlayType.offIconResId);
            } else if (selectedPosition == RepeatMode.REPEAT_ONE.ordinal()) {
                repeatItemDesc.setText(getResources().getString(
                        overlayType.extraTextResId));
                toggleRepeatImageView.setImageResource(overlayType.extraIconResId);
            } else {
                repeatItemDesc.setText(getResources().getString(
                        overlayType.onTextResId));
                toggleRepeatImageView.setImageResource(overlayType.onIconResId);
            }
            rootView.findViewById(R.id.container).setOnClickListener(
                    new FragmentClickListener(this));
            Analytics.trackEvent(EventCategory.CONTROL, EventAction.CAC_REPEATE, "Repeat", -1L);
            break;
        case VOICESEARCHLANGUAGE:
            list = (ControlOverlayList) getView().findViewById(R.id.list);
            list.setItemHeight(getResources().getDimensionPixelSize(
                    R.dimen.control_overlay_bubble_height));
            list.setTotalItemCount(totalCount);
            list.setFocusIndexPosition(5);
            list.setItems(items);
            list.setSelectedPosition(selectedPosition);
            ((VoiceLanguageOverlay) list).setIUpdateSelection(this);
            break;

        default:
            break;

        }

        // The background is replaced only inside JeevesLauncherActivity: a solid landscape colour
        // when its three-panel layout is open and the device is not in portrait, otherwise the
        // same right-panel drawable set in onCreateView. Other hosts keep that drawable.
        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            if (((JeevesLauncherActivity) activity).isThreePanelOpen()
                    && !DeviceUtils.isPortrait()) {
                panelLayout
                        .setBackgroundColor(AppUtils
                                .getColor(getResources(),
                                        R.color.cxc_landscape_tablet_color));
            } else {
                panelLayout.setBackgroundResource(R.drawable.bg_right_panel);
            }
        }

    }

    /**
     * onAttach runs before onCreateView. The auto-dismiss armed here therefore uses the
     * selectedPosition set by the caller, and a framework-recreated instance uses the field
     * default of 0, because saved values are only restored later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
        // The handler is created once and reused, so one that survives a detach and re-attach is
        // not replaced; onDetach relies on it being non-null.
        if (handler == null) {
            handler = new Handler(this);
        }

        // initial schedule hide
        scheduleDismiss(selectedPosition);
    }

    /**
     * Removes the fragment with a plain commit and notifies no listener, the same as hide but
     * without cancelling the timer first.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * On recreation, first restores the fields written by onSaveInstanceState, because the layout
     * to inflate depends on the restored overlayType.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            playerTag = savedInstanceState.getString("player_tag");
            int type = savedInstanceState.getInt("overlay_type");
            // The type is saved as its ordinal, so it must index the same enum order when read
            // back; a value outside values() throws ArrayIndexOutOfBoundsException.
            overlayType = OverlayType.values()[type];
            // Announces the restored type on the event bus with CL_UPDATE_CALLBACK, since the
            // listener field is not restored with the saved state.
            EventBus.post(EventType.CL_UPDATE_CALLBACK, overlayType);

            totalCount = savedInstanceState.getInt("total_count");
            selectedPosition = savedInstanceState.getInt("init_pos");
            muteState = savedInstanceState.getBoolean("mute_state");
        }
        // Inflated without attaching to the container, as onCreateView requires; the fragment
        // manager adds the returned view.
        rootView = inflater.inflate(overlayType.layoutResId, container,
                false);
        // Every overlay layout is expected to contain a RelativeLayout with id indexv, or the next
        // line throws NullPointerException.
        panelLayout = (RelativeLayout) rootView.findViewById(R.id.indexv);
        panelLayout.setBackgroundResource(R.drawable.bg_right_panel);
        return rootView;

    }

    /**
     * Undoes onAttach: drops the listener, cancels the pending WHAT_HIDE so handleMessage cannot
     * call dismissWithResult later, and clears attached so the guarded methods become no-ops.
     */
    @Override
    public void onDetach() {
        listener = null;

        super.onDetach();
        handler.removeMessages(WHAT_HIDE);
        attached = false;
    }

    /**
     * Writes the values that onCreateView reads back, under the same keys. Items and the listener
     * are not saved, so a recreated fragment has none until setItems and setListener are called
     * again.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("overlay_type", overlayType.ordinal());
        outState.putInt("total_count", totalCount);
        outState.putInt("init_pos", selectedPosition);
        outState.putBoolean("mute_state", muteState);
        outState.putString("player_tag", playerTag);
    }

}
