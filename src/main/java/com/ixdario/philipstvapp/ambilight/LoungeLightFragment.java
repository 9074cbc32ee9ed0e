/*
 * Drives a lounge light screen: the user picks one colour or a two-colour arc on a picker, and
 * each pick is sent to the selected TV as a centre colour plus delta. When TV colours are
 * mirrored, a 2-second FOLLOW_TV_COLORS loop on the fragment's Handler re-queries the TV's light
 * mode. Bus events and self-posted delayed messages arrive in handleMessage, while the callbacks
 * onText, onMap and onStateChanged post runnables to that Handler. The flags loungeActive,
 * followTvColors and colorUpdatesEnabled are shared by all these paths. The Handler lives only
 * between onAttach and onDetach, and onActivityCreated fills the speed table and restores a colour
 * pair from AmbilightUtils.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.contextualcontrol.AmbilightPowerItem;
import com.ixdario.philipstvapp.contextualcontrol.LightModeListAdapter;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.model.StatusText;
import com.ixdario.philipstvapp.request.AmbilightLoungeRequest;
import com.ixdario.philipstvapp.request.AmbilightModeRequest;
import com.ixdario.philipstvapp.request.AmbilightProcessedRequest;
import com.ixdario.philipstvapp.request.AmbilightSides;
import com.ixdario.philipstvapp.request.RgbColor;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.IndexCallback;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.MapCallback;
import com.ixdario.philipstvapp.tvdata.ClearListener;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.StateListener;
import com.ixdario.philipstvapp.tvdata.TextCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.wakeup.WakeUpCall;
import com.ixdario.philipstvapp.wakeup.WakeUpListener;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;
import com.ixdario.philipstvapp.widgets.VerticalList;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the behavior once the Lounge light feature has been selected.
 */
public class LoungeLightFragment extends BaseMainFragment implements Handler.Callback,
                                                                     View.OnClickListener,
                                                                     View.OnTouchListener,
                                                                     PickerListener,
                                                                     GalleryPositionListener,
                                                                     StateListener, TextCallback, MapCallback,
                                                                     IndexCallback, IndexListener,
                                                                     OverlayDataProvider,
                                                                     WakeUpListener {
    static final String TAG = LoungeLightFragment.class.getSimpleName();
    /**
     * Map to replace the seek values to delay values.
     */
    private final SparseIntArray speedLookup = new SparseIntArray();
    /**
     * Visible while the screen mirrors TV colours; applyTvColors only refreshes TV colours while
     * this layout is VISIBLE, so hiding it also stops that refresh.
     */
    RelativeLayout ambilightLauncherLayout;
    /**
     * Progress indicator shown while a wake-up runs; it is hidden again when the TV's capability
     * comes back or when the 45-second wake timeout fires.
     */
    private LinearLayout wowProgressLayout;
    TextView statusText;
    /**
     * Public so other classes can reach it; its loopHandler is read here to tell whether a colour
     * loop is animating.
     */
    public ColorPickerLayout colorPicker;
    /**
     * Overlay control inside the colour picker; its brightness and speed rows report back through
     * setValue and setOption, and the code here pushes TV-derived values into it with updateItem.
     */
    ContextualControl contextualControl;
    RelativeLayout ambilightButtonLayout;
    /**
     * Bound in onCreateView; showError looks the same layout up again by id instead of using this
     * field.
     */
    RelativeLayout errorLayout;
    /**
     * True once lounge colours are in effect, either set by the TV status or by switching the
     * toggle; setChecked uses it to choose between re-querying the TV and showing the picker.
     */
    boolean loungeActive = false;
    /**
     * whether the TV runs its own Ambilight (internal, manual or expert mode): the colors read back are not drawn
     */
    boolean busy;
    /**
     * Created with the fragment and kept across view recreation because the fragment is retained;
     * its colorSelectionListener points back here only between a gallery click and onDetach.
     */
    private GalleryFragment galleryFragment = new GalleryFragment();
    private RelativeLayout rootLayout;
    private RelativeLayout powerLayout;
    private ColorCircleImageView primaryColorView;
    private ColorCircleImageView secondaryColorView;
    /**
     * Set when the power item starts a wake-up and cleared by onWakeUpFinished; nothing else reads
     * it.
     */
    private WakeUpCall wakeUpTask;
    /**
     * Brightness as a control index, not a colour value; onPositionChanged and onSelectionChanged
     * convert it with ColorPickerLayout.indexToHue before sending.
     */
    private int brightness = 10;
    /**
     * Speed index 0 to 10: 0 means no colour loop, 1 to 10 are keys into speedLookup;
     * refreshTvState resets it to 5.
     */
    int speed;
    LightModeListAdapter ambilightControl;
    /**
     * Only while this is true does the TRYING_TO_WAKE_UP timeout report a failure; the
     * capability-added event clears it.
     */
    private boolean wakingUp = false;
    /**
     * Set in onAttach and nulled in onDetach; handleMessage and onShown check it before use.
     */
    public JeevesLauncherActivity activity;
    /**
     * Controller for handling main-thread messages.
     */
    Handler handler;
    /**
     * Resolved from the engine's selectedDevice in refreshTvState and passed to every request
     * factory here.
     */
    private AppDevice tv;
    boolean ambilightOnly;
    /**
     * whether the TV colors should be followed or ignored
     */
    boolean followTvColors = true;
    /**
     * whether the color pair should be updated or ignored due to the user interaction with the picker
     */
    boolean colorUpdatesEnabled = true;
    /**
     * Registered in onAttach and unregistered in onDetach with this same array. FOLLOW_TV_COLORS
     * and TRYING_TO_WAKE_UP are not in it: they reach handleMessage as delayed messages the
     * fragment sends to its own Handler, using the EventType ordinal as the message code.
     */
    private static final EventType[] eventTypes = { EventType.ADM_TV_CAPABILITY_ADDED, EventType.ADM_DMS_CAPABILITY_ADDED,
            EventType.FOLDER_SCAN_COMPLETED, EventType.DLNA_FOLDER_SCAN_FOR_LOCAL_MEDIA_SERVER_IN_PROGRESS,
            EventType.NM_WIFI_DISABLED, EventType.NM_WIFI_ENABLED, EventType.NM_NETWORK_CHANGED,
            EventType.ADM_TV_CAPABILITY_LOST, EventType.GALLERY_FETCH_COMPLETE };



    @Override
    public final ScreenId getScreenName() {
        return ScreenId.LOUNGE_LIGHT;
    }

    /**
     * The three overlay rows handed to contextualControl.applyData; setChecked also handles POWER
     * and AMBLOUNGE, which are not listed here.
     */
    private static final OverlayType[] controlTypes = {
            OverlayType.BRIGHTNESS,
            OverlayType.AMBILIGHT,
            OverlayType.SPEED};

    /**
     * Brightness and speed show the bare index and the AMBILIGHT row prefixes a plus sign, so
     * index 7 gives "7" or "+7"; any other type gives an empty string.
     */
    @Override
    public final String getSummary (OverlayType type, int index) {
        String summary = "";
        switch (type) {
            case BRIGHTNESS:
                summary = String.valueOf(index);
                break;
            case SPEED:
                summary = String.valueOf(index);
                break;
            case AMBILIGHT:
                summary = "+" + index;
                break;
        }
        return summary;
    }

    /**
     * A brightness change both stores the index and moves the picker with setHueIndex(index,
     * true); speed goes through setSpeed; the value object is ignored and so are other types.
     */
    @Override
    public final void setValue (OverlayType type, Object value, int index) {
        switch (type) {
            case BRIGHTNESS:
                brightness = index;
                colorPicker.setHueIndex(index, true);
                break;
            case SPEED:
                setSpeed(index);
                break;
        }
    }

    @Override
    public final void setChecked(OverlayType type, Object value, boolean checked) {
        switch (type) {
            case POWER:
                // The flag is raised before the 45-second timer so the timeout can report failure;
                // if the TV's capability returns first, that message is removed and the flag
                // cleared.
                wakingUp = true;
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(EventType.TRYING_TO_WAKE_UP.ordinal(), 45000);
                }
                activity.pairingPending = false;
                // The wake-up runs on the WakeUpCall's own thread, with this fragment as its
                // listener; onWakeUpFinished later drops the reference.
                wakeUpTask = new WakeUpCall(this, tv);
                wakeUpTask.thread.start();
                powerLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                wowProgressLayout.setVisibility(View.VISIBLE);
                break;
            case AMBLOUNGE:
                // The toggle acts only while colorUpdatesEnabled is false, which applyLoungeStatus
                // and the all-black branch of applyTvColors set after applying a TV report;
                // galleryPicking is cleared afterwards in every case.
                if (!colorUpdatesEnabled) {
                    if (checked) {
                        // Turning on while lounge is not active just shows the light status text
                        // and asks the TV for its mode again; the reply decides what is shown.
                        if (!loungeActive) {
                            statusText.setText(getResources().getString(R.string.al_ambilight));
                            requestColors();
                        } else {
                            // Turning on while lounge is active stops mirroring TV colours, shows
                            // the picker and switches the TV to lounge mode, unless this event
                            // follows a gallery pick.
                            followTvColors = false;
                            colorPicker.setVisibility(View.VISIBLE);
                            ambilightLauncherLayout.setVisibility(View.GONE);
                            if (!galleryPicking)
                                postAmbilightMode(getResources().getString(R.string.al_lounge_mode));
                        }
                    } else {
                        if (!loungeActive) {
                            // Turning off while lounge is not active clears the lounge light on
                            // the selected device, re-queries the mode and re-enables TV status
                            // updates before deciding how to show colours.
                            AppDevice device = AppEngine.getInstance().selectedDevice;
                            if (device != null) {
                                ClearListener lightFunction =
                                        DeviceFunctionFactory.createLoungeLightFunction(device, this);
                                if (lightFunction != null) {
                                    lightFunction.onClear();
                                }
                            }
                            requestColors();
                            colorUpdatesEnabled = true;
                            // With ambilightOnly false the screen mirrors TV colours, with the
                            // poll re-armed for 2 seconds; otherwise it goes straight to the
                            // picker without polling.
                            if (!ambilightOnly) {
                                followTvColors = true;
                                loungeActive = true;
                                statusText.setText(getResources().getString(R.string.al_tv_colors));
                                if (handler != null && followTvColors) {
                                    // Removing before sending keeps at most one FOLLOW_TV_COLORS
                                    // message pending, so repeated toggles do not multiply the
                                    // 2-second poll.
                                    handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
                                    handler.sendEmptyMessageDelayed(EventType.FOLLOW_TV_COLORS.ordinal(), 2000);
                                }
                            } else {
                                loungeActive = true;
                                followTvColors = false;
                                colorPicker.setVisibility(View.VISIBLE);
                                ambilightLauncherLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Turning off while lounge is active behaves like turning on while
                            // active: picker shown and lounge mode posted unless returning from
                            // the gallery.
                            followTvColors = false;
                            colorPicker.setVisibility(View.VISIBLE);
                            ambilightLauncherLayout.setVisibility(View.GONE);
                            if (!galleryPicking)
                                postAmbilightMode(getResources().getString(R.string.al_lounge_mode));
                        }
                    }
                }
                // Cleared after every AMBLOUNGE event, so only the first toggle after a gallery
                // click skips posting lounge mode.
                galleryPicking = false;
                break;
            case AMBILIGHT:
                // Switching to mirroring: fetch the lounge state, hide the picker, show the
                // launcher, set the TV to internal mode and start the 2-second poll.
                followTvColors = true;
                AmbilightLoungeRequest ambiloungeRequest1 = DeviceFunctionFactory.createClockFunction(tv, this);
                if (ambiloungeRequest1 != null) {
                    ambiloungeRequest1.getLounge();
                }
                colorPicker.setVisibility(View.GONE);
                ambilightLauncherLayout.setVisibility(View.VISIBLE);
                activity.topBar.setBackgroundTransparency(true);
                statusText.setText(getResources().getString(R.string.al_tv_colors));
                postAmbilightMode(getResources().getString(R.string.al_internal_mode));
                if (handler != null && followTvColors) {
                    handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
                    handler.sendEmptyMessageDelayed(EventType.FOLLOW_TV_COLORS.ordinal(), 2000);
                }
                break;
        }
    }


    /**
     * Index 0 stops any loop. For 1 to 10 the total delay from speedLookup is split into per-step
     * delays, and a running loop is refreshed only if its step delay actually changes. If no loop
     * runs, only the index is stored and onClick uses it at the next start.
     */
    private void setSpeed(int index) {
        speed = index;
        if (speed != 0) {
            int speedDelay = speedLookup.get(speed);
            // Apply the new delay to a color loop that is already running
            if (colorPicker.loopHandler.isAnimating()) {
                // Integer division: index 5 gives 7200 / 180 = 40 ms, index 10 gives 600 / 180 = 3
                // ms; a key missing from the SparseIntArray yields 0 and thus a 0 ms step.
                int stepDelay = speedDelay / 180;
                if (colorPicker.loopHandler.delayMillis != stepDelay) {
                    colorPicker.loopHandler.delayMillis = stepDelay;
                    colorPicker.refreshPickerColors(true);
                }
            }
        } else {
            colorPicker.stopColorLoop();
        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public int getCount() {
        return 100;
    }

    /**
     * Returns null for every type and index, as do getIcon, getDetail and getLabel below.
     */
    @Override
    public final String getHint(OverlayType type, int index) {
        return null;
    }

    @Override
    public final Bitmap getIcon(OverlayType type, int index) {
        return null;
    }

    @Override
    public final String getDetail(OverlayType type, int index) {
        return null;
    }

    @Override
    public final String getLabel(OverlayType type, int index) {
        return null;
    }

    @Override
    public final int getSelection() {
        return 0;
    }

    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    /**
     * Same effect as setValue but driven by the value argument; the id object is not used.
     */
    @Override
    public final void setOption(OverlayType type, Object id, int value) {
        switch (type) {
            case BRIGHTNESS:
                brightness = value;
                colorPicker.setHueIndex(value, true);
                break;
            case SPEED:
                setSpeed(value);
                break;
        }
    }

    @Override
    public final boolean isFullscreen() {
        return true;
    }

    /**
     * Handle messages from the EventBus
     * @param msg the message which is sent by the event bus.
     * @return the status of handling the messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The message code is turned back into an EventType, which covers both bus events and the
        // delayed messages sent by this fragment.
        EventType event = EventType.fromValue(msg.what);
        switch (event) {
            // Wi-Fi coming back clears the error and re-runs the full TV state check.
            case NM_WIFI_ENABLED:
                errorLayout.setVisibility(View.GONE);
                refreshTvState();
                break;
            // Hides both the launcher and the picker so no control remains usable; the error
            // string is looked up only while an activity is attached.
            case NM_WIFI_DISABLED:
                ambilightLauncherLayout.setVisibility(View.GONE);
                colorPicker.setVisibility(View.GONE);
                if (activity != null) {
                    showError(getResources().getString(R.string.wifi_lost));
                }
                break;
            // Acts only when the device that regained capability is the one this screen manages.
            // It cancels the wake timeout, restores status and launcher, re-enables TV updates and
            // mirroring, and refreshes, clearing wakingUp last.
            case ADM_TV_CAPABILITY_ADDED: {
                AppDevice device = null;
                if (msg.obj != null && msg.obj instanceof AppDevice) {
                    device = (AppDevice) msg.obj;
                }
                AppDevice manager = this.getDeviceManager();
                if ((device != null) && AppUtils.isSameDevice(device, manager)) {
                    if (handler != null) {
                        handler.removeMessages(EventType.TRYING_TO_WAKE_UP.ordinal());
                    }
                    statusText.setVisibility(View.VISIBLE);
                    wowProgressLayout.setVisibility(View.GONE);
                    colorUpdatesEnabled = true;
                    followTvColors = true;
                    ambilightLauncherLayout.setVisibility(View.VISIBLE);
                    refreshTvState();
                    wakingUp = false;
                }
                break;
            }
            // Only a loss of JSON_NOTIFICATION on the managed device hides the controls; removing
            // FOLLOW_TV_COLORS stops the poll, since only a handled poll re-arms it.
            case ADM_TV_CAPABILITY_LOST:
                if (!this.getDeviceManager().hasCapability(ServiceType.JSON_NOTIFICATION)) {
                    ambilightLauncherLayout.setVisibility(View.GONE);
                    colorPicker.setVisibility(View.GONE);
                    if (handler != null) {
                        handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
                    }
                    if (activity != null) {
                        showError(getResources().getString(R.string.player_connection_last));
                    }
                }
                break;
            // Each tick queries the TV and schedules the next one 2 seconds later, so ticks run at
            // about 2 s, 4 s, 6 s after start; once followTvColors is false the chain ends because
            // nothing re-arms it.
            case FOLLOW_TV_COLORS:
                if (followTvColors) {
                    requestColors();
                    if (handler != null && followTvColors) {
                        handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
                        handler.sendEmptyMessageDelayed(EventType.FOLLOW_TV_COLORS.ordinal(), 2000);
                    }
                }
                break;
            // Fires 45 seconds after the power item was used; it is removed when the TV's
            // capability is added, so it only reports when the TV never came back.
            case TRYING_TO_WAKE_UP:
                if (wakingUp) {
                    showError("Wake Up of TV failed");
                    wowProgressLayout.setVisibility(View.GONE);
                }
                break;
            case NM_NETWORK_CHANGED:
                // A network change is answered by broadcasting DISABLING_UNSUPPORTED_FEATURE on
                // the bus; nothing on this screen changes directly.
                EventBus.post(EventType.DISABLING_UNSUPPORTED_FEATURE);
                break;
            case NM_MOBILE_ENABLED:
                errorLayout.setVisibility(View.GONE);
                break;
            case NM_MOBILE_DISABLED:
                errorLayout.setVisibility(View.VISIBLE);
                TextView textView = (TextView) errorLayout.findViewById(R.id.error_alert);
                if (activity != null) {
                    textView.setText(getResources().getString(R.string.wifi_lost));
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing on
        // a plain Handler.
        return false;
    }

    /**
     * Sets up the controls and restores the last known lounge colors.
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // contextualControl is null if onCreateView ran without an activity; otherwise brightness
        // and speed rows start at 5 and the AMBILIGHT row gets 100.
        if (controlTypes != null && contextualControl != null) {
            contextualControl.applyData(contextualControl.getData(), this, controlTypes);
            contextualControl.setItemValue(OverlayType.BRIGHTNESS, 11);
            contextualControl.updateItem(OverlayType.BRIGHTNESS, 5, true);
            contextualControl.setItemValue(OverlayType.SPEED, 11);
            contextualControl.updateItem(OverlayType.SPEED, 5, true);
            contextualControl.setItemValue(OverlayType.AMBILIGHT, 100);
        }
        // Total loop durations per speed index: a higher index means a shorter cycle, from 76800
        // at 1 down to 600 at 10. The table must be filled before any loop starts, and keys
        // outside 1 to 10 return 0.
        speedLookup.put(1, 76800);
        speedLookup.put(2, 57600);
        speedLookup.put(3, 28800);
        speedLookup.put(4, 14400);
        speedLookup.put(5, 7200);
        speedLookup.put(6, 4800);
        speedLookup.put(7, 2400);
        speedLookup.put(8, 1800);
        speedLookup.put(9, 1200);
        speedLookup.put(10, 600);
        // Runs before the colour restore below, and resets speed to 5.
        refreshTvState();
        // Stays 5 unless a fallback branch below derives the brightness from the restored colour.
        int brightnessIdx = 5;
        // postColorPair builds StyleChange objects from the colour and delta sent to the TV and
        // hands them to AmbilightUtils.setListener; here from and to are read back as colour and
        // delta.
        StyleChange listener = AmbilightUtils.getListener();
        if (listener != null) {
            AmbilightSetting priSetting = listener.from;
            AmbilightSetting secSetting = listener.to;
            // Single-colour case: a colour without a usable delta; clearing the secondary point
            // keeps the picker in single-colour mode.
            if (priSetting != null && !priSetting.isEmpty() && (secSetting == null || secSetting.isEmpty())) {
                new StringBuilder("received colors: ").append(priSetting.hue).append(" sat: ").append(priSetting.saturation).append(" color brightness: ").append(priSetting.brightness);
                colorPicker.setSecondaryPickerPoint(null);
                HsvColor targetHsvColor = AmbilightUtils.colorToHsv(priSetting);
                // If setPrimaryColor returns false, the colour goes to setInitialPrimaryColor
                // instead, and only then is brightness taken from its value component, so hsv[2]
                // of 0.7 gives index 7.
                if (!colorPicker.setPrimaryColor(targetHsvColor)) {
                    new StringBuilder("Setting initial color:").append(targetHsvColor);
                    colorPicker.setInitialPrimaryColor(targetHsvColor);
                    //we set brightness according to the actual color brightness from the TV
                    brightnessIdx = (int)(targetHsvColor.hsv[2] * 10);
                }
            } else if (secSetting != null && !secSetting.isEmpty()) {
                new StringBuilder("received colors: ").append(priSetting.hue).append(" sat: ").append(priSetting.saturation).append(" colorbrightness: ").append(priSetting.brightness).append("colrodelta : ").append(secSetting.hue).append(" st: ").append(secSetting.saturation).append(" deltabrightness: ").append(secSetting.brightness);
                // Two-colour case: the stored pair is a centre and a half-spread, so the ends are
                // centre minus and plus delta, with hue wrapped at 256. Centre hue 2 with delta 8
                // gives A = (2 - 8 + 256) % 256 = 250 and B = 10; saturation 150 with delta 50
                // gives 200 and 100.
                AmbilightSetting targetColorA = new AmbilightSetting();
                AmbilightSetting targetColorB = new AmbilightSetting();
                targetColorA.hue = (priSetting.hue - secSetting.hue + 256) % 256;
                targetColorB.hue = (priSetting.hue + secSetting.hue) % 256;
                targetColorA.saturation = priSetting.saturation + secSetting.saturation;
                targetColorB.saturation = priSetting.saturation - secSetting.saturation;
                targetColorA.brightness = priSetting.brightness + secSetting.brightness;
                targetColorB.brightness = priSetting.brightness - secSetting.brightness;
                HsvColor targetHsvColorA = AmbilightUtils.colorToHsv(targetColorA);
                HsvColor targetHsvColorB = AmbilightUtils.colorToHsv(targetColorB);
                // If A is accepted, B goes straight to the secondary; otherwise both go to the
                // initial setters and brightness becomes half of A's value times ten, so 0.8 gives
                // 4.
                if (colorPicker.setPrimaryColor(targetHsvColorA)) {
                    colorPicker.setSecondaryColor(targetHsvColorB);
                } else {
                    new StringBuilder("Setting initial color:").append(targetHsvColorA).append(",sec:").append(targetHsvColorB);
                    colorPicker.setInitialPrimaryColor(targetHsvColorA);
                    colorPicker.setInitialSecondaryColor(targetHsvColorB);
                    //we set brightness according to the actual spread of brightness from the TV
                    brightnessIdx = (int)(targetHsvColorA.hsv[2] / 2.0f * 10.0f);
                }
            }
            new StringBuilder("brightness: ").append(brightness);
            // Whenever a stored pair exists, both the field and the picker take brightnessIdx,
            // which is still 5 unless a fallback branch changed it.
            brightness = brightnessIdx;
            colorPicker.setHueIndex(brightnessIdx, false);
        }
    }

    /**
     * Attaches to the main activity.
     * @param context
     */
    @Override
    public void onAttach(Activity context) {
        // The host must be a JeevesLauncherActivity or the cast throws. The Handler is created and
        // registered only here, so it is null before attach and after detach, which is why the
        // code checks it before posting.
        super.onAttach(context);
        activity = (JeevesLauncherActivity) context;
        handler = new Handler(this);
        EventBus.register(handler, eventTypes);
    }

    /**
     * Set by a gallery click; the next AMBLOUNGE toggle reads it to skip posting lounge mode and
     * then clears it.
     */
    private boolean galleryPicking = false;

    /**
     * Click listener
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The loop button toggles the colour loop; with speed 0 the speed is first raised to 5 and
        // shown in the overlay, so the loop starts with a total delay of 7200.
        switch (view.getId()) {
            case R.id.loop_picker:
                if (!colorPicker.loopHandler.isAnimating()) {
                    if (speed == 0) {
                        this.speed = 5;
                        contextualControl.updateItem(OverlayType.SPEED, speed, true);
                    }
                    colorPicker.startColorLoop(speedLookup.get(speed), true);
                } else {
                    colorPicker.stopColorLoop();
                }
                break;
            case R.id.gallery_picker:
                // Opening the gallery stops any loop and drops a pending GALLERY_PICKER_RELEASED
                // message. The fragment registers itself as the gallery's selection listener;
                // onPositionSelected is the GalleryPositionListener method it implements.
                galleryPicking = true;
                if (colorPicker.loopHandler.isAnimating()) {
                    colorPicker.stopColorLoop();
                }
                handler.removeMessages(EventType.GALLERY_PICKER_RELEASED.ordinal());
                galleryFragment.colorSelectionListener = this;
                activity.showLoungeLightGallery(galleryFragment);
                break;
        }
    }

    /**
     * Creates the layout of LoungeLightFragment.
     * @param inflater to inflate the view from layout.
     * @param container to group the views.
     * @param savedInstanceState
     * @return View displaying the colorwheel layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the instance is retained, colorPicker may still hold the previous view's picker
        // here; its points, widths and arc mode are captured before the field is reassigned and
        // are then given to the new picker.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.colorwheel, container, false);
        this.setRetainInstance(true);
        PickerState pickerState = null;
        if (colorPicker != null) {
            pickerState = new PickerState();
            pickerState.primaryPoint = colorPicker.getPrimaryPickerPoint();
            pickerState.primaryWidth = colorPicker.getPrimaryPickerWidth();
            pickerState.secondaryWidth = colorPicker.getSecondaryPickerWidth();
            pickerState.wheelMode = colorPicker.getArcMode();
        }
        // All view lookups and listeners depend on an attached activity; without one only the
        // inflated root is returned and every view field keeps its old value.
        if (activity != null) {
            statusText = (TextView) rootLayout.findViewById(R.id.status);
            colorPicker = (ColorPickerLayout) rootLayout.findViewById(R.id.colorwheel_layout);
            if (pickerState != null) {
                colorPicker.setRestoreClass(pickerState);
            }
            // The overlay control sits inside the picker layout, so it is looked up from
            // colorPicker rather than from the root.
            contextualControl = (ContextualControl) colorPicker.findViewById(R.id.local_cc);
            contextualControl.setLauncherId(R.id.jeeves_layout);
            ambilightLauncherLayout = (RelativeLayout) rootLayout.findViewById(R.id.ambilight_launcher_layout);
            powerLayout = (RelativeLayout) rootLayout.findViewById(R.id.cc_power_layout);
            errorLayout = (RelativeLayout) rootLayout.findViewById(R.id.error_layout);
            ambilightButtonLayout = (RelativeLayout) rootLayout.findViewById(R.id.cc_ambilight);
            wowProgressLayout = (LinearLayout) rootLayout.findViewById(R.id.al_wow_progress_layout);
            //Power Item adapter
            AmbilightPowerItem sItem = new AmbilightPowerItem();
            sItem.context = getActivity();
            sItem.setListener(this);
            VerticalList list = (VerticalList) rootLayout.findViewById(R.id.power_button);
            list.setAdapter(sItem);
            list.setOnItemSelectedListener(sItem);
            // Ambilight Button Items adapter
            ambilightControl = new LightModeListAdapter();
            ambilightControl.context = getActivity();
            ambilightControl.bindLabel((TextView) rootLayout.findViewById(R.id.amb_but_text));
            VerticalList sAmbilightButton = (VerticalList) rootLayout.findViewById(R.id.ambilight_button);
            ambilightControl.list = sAmbilightButton;
            ambilightControl.setSelector(sAmbilightButton);
            sAmbilightButton.setAdapter(ambilightControl);
            sAmbilightButton.setOnItemSelectedListener(ambilightControl);
            ambilightLauncherLayout = (RelativeLayout) rootLayout.findViewById(R.id.ambilight_launcher_layout);
            ImageView loop = (ImageView) rootLayout.findViewById(R.id.loop_picker);
            ImageView selectFromList = (ImageView) rootLayout.findViewById(R.id.gallery_picker);
            selectFromList.setOnClickListener(this);
            primaryColorView = (ColorCircleImageView) rootLayout.findViewById(R.id.primary_color_picker_image_view);
            secondaryColorView = (ColorCircleImageView) rootLayout.findViewById(R.id.secondary_color_picker_image_view);
            // Touching the root or either colour circle goes to onTouch, which stops a running
            // colour loop.
            rootLayout.setOnTouchListener(this);
            primaryColorView.setOnTouchListener(this);
            secondaryColorView.setOnTouchListener(this);
            loop.setOnClickListener(this);
            colorPicker.setPositionChangeListener(this);
        }
        return rootLayout;
    }

    @Override
    public void onDetach() {
        // Unregistering before nulling uses the same Handler instance that was registered.
        // Removing all callbacks and messages drops the poll, the wake timeout and any posted
        // runnables, so none of them runs after detach.
        super.onDetach();
        EventBus.unregister(handler, eventTypes);
        galleryFragment.colorSelectionListener = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceUtils.isWifiConnected()) {
            errorLayout.setVisibility(View.VISIBLE);
            ambilightLauncherLayout.setVisibility(View.GONE);
            TextView textView = (TextView) errorLayout.findViewById(R.id.error_alert);
            textView.setText(getResources().getString(R.string.wifi_lost));
        }
        if (primaryColorView != null) {
            primaryColorView.setDisabledBackgroundColor();
        }
        if (secondaryColorView != null)
            secondaryColorView.setDisabledBackgroundColor();
        tintPickerButtons();
    }

    /**
     * Stores the centre colour, the delta (null for a single colour) and the current speed index;
     * onActivityCreated reads the pair back on the next creation.
     */
    private void postColorPair(AmbilightSetting priSetting, AmbilightSetting secSetting) {
         AmbilightUtils.setListener(new StyleChange(priSetting, secSetting, speed));
    }

    /**
     * Sends nothing when the centre is null or has both hue and saturation 0. So hue 0 with
     * saturation 0 is dropped, while hue 0 with saturation 200 is sent.
     */
    private void postLounge(AmbilightSetting priSetting, AmbilightSetting secSetting, int speed, boolean modeChanged) {
        if (priSetting != null && (priSetting.hue != 0 || priSetting.saturation != 0)) {
            StatusText status = new StatusText();
            status.color = priSetting;
            status.delta = secSetting;
            // Speed index 0 is sent as 0 and other indexes are converted with indexToColorValue;
            // modeChanged picks "Auto-Cycle-Hue" over "Default".
            status.speed = speed != 0 ? ColorPickerLayout.indexToColorValue(speed) : 0;
            status.mode = modeChanged ? "Auto-Cycle-Hue" : "Default";
            if (secSetting != null) {
                new StringBuilder("postLounge: color:").append(priSetting).append(" delta :").append(secSetting)
                        .append("speed: ").append(ColorPickerLayout.indexToColorValue(speed)).append(" mode: ").append(status.mode);
            } else {
                new StringBuilder("postLounge: color: ").append(priSetting).append(",speed: ").append(ColorPickerLayout.indexToColorValue(speed))
                        .append(" mode: ").append(status.mode);
            }
            // The request may be null, for example without a TV, and then nothing is sent.
            AmbilightLoungeRequest ambiloungeRequest =
                    DeviceFunctionFactory.createClockFunction(tv, this);
            if (ambiloungeRequest != null) {
                ambiloungeRequest.requestInfo.method = HttpMethod.POST;
                ambiloungeRequest.requestInfo.sendResponse = true;
                // Body: "color" holds hue, saturation and brightness; "colorDelta" has the same
                // keys and is added only for a delta; "speed" and "mode" are always present.
                ambiloungeRequest.requestInfo.body = new JSONObject();
                try {
                    if (status.color != null) {
                        JSONObject color = new JSONObject();
                        color.put("hue", status.color.hue);
                        color.put("saturation", status.color.saturation);
                        color.put("brightness", status.color.brightness);
                        new StringBuilder("color h: ").append(status.color.hue).append("saturation :").append(status.color.saturation)
                        .append("b : ").append(status.color.brightness);
                        ambiloungeRequest.requestInfo.body.put("color", color);
                    }
                    if (status.delta != null) {
                        JSONObject colorDelta = new JSONObject();
                        colorDelta.put("hue", status.delta.hue);
                        colorDelta.put("saturation", status.delta.saturation);
                        colorDelta.put("brightness", status.delta.brightness);
                        new StringBuilder("colordelta h: ").append(status.delta.hue).append("saturation : ").append(status.delta.saturation)
                                .append(" b: ").append(status.delta.brightness);
                        ambiloungeRequest.requestInfo.body.put("colorDelta", colorDelta);
                    }
                    ambiloungeRequest.requestInfo.body.put("speed", status.speed);
                    ambiloungeRequest.requestInfo.body.put("mode", status.mode);
                    new StringBuilder().append(ambiloungeRequest.requestInfo.body);
                } catch (JSONException ignored) {
                }
                // A JSONException above is swallowed, so the request still goes out with whatever
                // keys were added before it.
                ambiloungeRequest.submitRequest();
            }
        }
    }

    /**
     * Applies the lounge state reported by the TV to the picker and the controls.
     */
    static void applyLoungeStatus(LoungeLightFragment fragment, StatusText status) {
        // Set first so onStateChanged stops posting further statuses until something re-enables
        // updates; it also unlocks the AMBLOUNGE toggle in setChecked.
        fragment.colorUpdatesEnabled = false;
        AmbilightSetting color = status.color;
        AmbilightSetting delta = status.delta;
        // Lounge counts as on when a colour exists and either the colour or the delta is
        // non-empty; otherwise the mode list is set to item 0 and the fragment listens to it.
        if (color != null && (!color.isEmpty() || delta != null && !delta.isEmpty())) {
            String mode = status.mode;
            new StringBuilder("Ambilight, Lounge both are on, mode=").append(mode).append(", color:").append(color)
                    .append(", delta:").append(delta);
            fragment.loungeActive = true;
            fragment.followTvColors = false;
            fragment.ambilightControl.selectItem(1, true);
            fragment.colorPicker.setVisibility(View.VISIBLE);
            fragment.ambilightLauncherLayout.setVisibility(View.GONE);
            // The TV's speed value is mapped back to a control index and shown in the overlay;
            // that index also picks the loop delay below.
            fragment.speed = ColorPickerLayout.colorValueToIndex(status.speed);
            fragment.contextualControl.updateItem(OverlayType.SPEED, fragment.speed, true);
            AmbilightSetting primary = new AmbilightSetting();
            if (delta != null && !delta.isEmpty()) {
                AmbilightSetting secondary = new AmbilightSetting();
                // Same centre and half-spread reconstruction as in onActivityCreated: centre hue 2
                // with delta 8 gives 250 and 10.
                primary.hue = (color.hue - delta.hue + 256) % 256;
                secondary.hue = (color.hue + delta.hue) % 256;
                primary.saturation = color.saturation + delta.saturation;
                secondary.saturation = color.saturation - delta.saturation;
                primary.brightness = color.brightness + delta.brightness;
                secondary.brightness = color.brightness - delta.brightness;
                HsvColor primaryHsv = AmbilightUtils.colorToHsv(primary);
                HsvColor secondaryHsv = AmbilightUtils.colorToHsv(secondary);
                new StringBuilder("onTvAmbilightLoungeReceived:generated color primary:").append(primary)
                        .append(", secondary:").append(secondary).append(" hsv1:").append(primaryHsv).append(", hsv2:").append(secondaryHsv);
                if (fragment.colorPicker.setPrimaryColor(primaryHsv)) {
                    fragment.colorPicker.setSecondaryColor(secondaryHsv);
                } else {
                    new StringBuilder("Setting initial color:").append(primaryHsv).append(",sec:").append(secondaryHsv);
                    fragment.colorPicker.setInitialPrimaryColor(primaryHsv);
                    fragment.colorPicker.setInitialSecondaryColor(secondaryHsv);
                }
                // For "Auto-Cycle-Hue" or "Automatic", in any letter case, a loop is started with
                // the table delay; if startColorLoop refuses, the delay is kept as the initial
                // loop speed instead.
                if ((mode.equalsIgnoreCase("Auto-Cycle-Hue") || mode.equalsIgnoreCase("Automatic"))
                        && !fragment.colorPicker.startColorLoop(fragment.speedLookup.get(fragment.speed), false)) {
                    fragment.colorPicker.setInitialLoopSpeed(fragment.speedLookup.get(fragment.speed));
                }
            } else {
                // Without a delta the colour is copied unchanged and the secondary point is
                // cleared, giving single-colour mode.
                primary.hue = color.hue;
                primary.saturation = color.saturation;
                primary.brightness = color.brightness;
                fragment.colorPicker.setSecondaryPickerPoint(null);
                HsvColor primaryHsv = AmbilightUtils.colorToHsv(primary);
                if (!fragment.colorPicker.setPrimaryColor(primaryHsv)) {
                    new StringBuilder("Setting initial color:").append(primaryHsv);
                    fragment.colorPicker.setInitialPrimaryColor(primaryHsv);
                }
            }
        } else {
            fragment.ambilightControl.selectItem(0, true);
            fragment.ambilightButtonLayout.setVisibility(View.VISIBLE);
            fragment.ambilightControl.setListener(fragment);
        }
    }

    /**
     * Applies the side colors reported by the TV; all black on the first two means Ambilight is off.
     */
    static void applyTvColors(LoungeLightFragment fragment, RgbColor firstColor, RgbColor secondColor,
            RgbColor thirdColor, RgbColor fourthColor) {
        // A colour counts as black only when present with all channels 0; a null colour never
        // does. When both the first and second are black, the screen shows light off: overlay
        // AMBLOUNGE set to 1, mode item 0, lounge inactive, toggle unlocked.
        boolean firstBlack = firstColor != null && firstColor.red == 0 && firstColor.green == 0 && firstColor.blue == 0;
        boolean secondBlack = secondColor != null && secondColor.red == 0 && secondColor.green == 0
                && secondColor.blue == 0;
        if (firstBlack && secondBlack) {
            fragment.contextualControl.updateItem(OverlayType.AMBLOUNGE, 1, true);
            fragment.ambilightButtonLayout.setVisibility(View.VISIBLE);
            fragment.ambilightControl.selectItem(0, true);
            fragment.ambilightControl.setListener(fragment);
            fragment.statusText.setText(fragment.getResources().getString(R.string.al_ambilight));
            fragment.loungeActive = false;
            fragment.colorUpdatesEnabled = false;
        } else if (fragment.ambilightLauncherLayout.getVisibility() == View.VISIBLE && fragment.followTvColors) {
            fragment.statusText.setText(fragment.getResources().getString(R.string.al_tv_colors));
            // Tested before the flag is cleared below, so item 1 is selected only on the first
            // report after updates were re-enabled.
            if (fragment.colorUpdatesEnabled) {
                fragment.ambilightControl.selectItem(1, true);
            }
            // Re-arms the 2-second poll so mirroring continues while reports keep arriving.
            if (fragment.handler != null) {
                fragment.handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
                fragment.handler.sendEmptyMessageDelayed(EventType.FOLLOW_TV_COLORS.ordinal(), 2000L);
            }
            fragment.followTvColors = true;
            if (fragment.handler != null) {
                // The runnable receives the colours in the order third, second, first, fourth, not
                // in parameter order.
                fragment.handler.post(new LoungeColorsRunnable(fragment, thirdColor, secondColor, firstColor, fourthColor));
            }
            fragment.colorUpdatesEnabled = false;
            fragment.loungeActive = true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.performClick();
        colorPicker.stopColorLoop();
        return false;
    }

    /**
     * Posts the given Ambilight mode to the TV.
     */
    private void postAmbilightMode(final String ambilightMode) {
        // Sends {"current": mode} as a POST when the request exists; the top bar is set
        // transparent even if no request could be created.
        AmbilightModeRequest ambimodeRequest =
                DeviceFunctionFactory.createPlaybackStateFunction(tv, this);
        if (ambimodeRequest != null) {
            ambimodeRequest.requestInfo.method = HttpMethod.POST;
            ambimodeRequest.requestInfo.sendResponse = true;
            ambimodeRequest.requestInfo.body = new JSONObject();
            try {
                ambimodeRequest.requestInfo.body.put("current", ambilightMode);
            } catch (JSONException jsonException) {
                new StringBuilder("Failed to create Ambilight mode ").append(jsonException.getMessage());
            }
            ambimodeRequest.submitRequest();
        }
        activity.topBar.setBackgroundTransparency(true);
    }

    private void showError(String error) {
        // Looks the error layout up from rootLayout each time and only sets text and visibility;
        // the views it should replace are hidden by the callers.
        RelativeLayout errorLayout = (RelativeLayout) rootLayout.findViewById(R.id.error_layout);
        if (errorLayout != null) {
            TextView errorAlert = (TextView) errorLayout.findViewById(R.id.error_alert);
            errorAlert.setText(error);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the UI for the currently selected TV.
     */
    private void refreshTvState() {
        // Every refresh restarts at speed 5, including after Wi-Fi returns or the TV capability is
        // added.
        this.speed = 5;
        // Without an engine nothing happens, not even the gallery load.
        if (getEngine() != null) {
            tv = getEngine().selectedDevice;
            if (tv != null) {
                String macAddress = tv.settings.macAddress;
                // Without JSON_NOTIFICATION, a TV with a MAC address gets the power control, whose
                // POWER case starts a WakeUpCall; one without a MAC only gets an error.
                if (!tv.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                    if (macAddress == null || macAddress.isEmpty()) {
                        powerLayout.setVisibility(View.GONE);
                        ambilightLauncherLayout.setVisibility(View.GONE);
                        showError(getResources().getString(R.string.al_lounge_light_turn_on));
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        powerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A capable TV is asked for its mode and the mode list is shown, with this
                    // fragment as its listener.
                    statusText.setText(getResources().getString(R.string.al_ambilight));
                    requestColors();
                    powerLayout.setVisibility(View.GONE);
                    ambilightButtonLayout.setVisibility(View.VISIBLE);
                    ambilightControl.setListener(this);
                }
            } else {
                powerLayout.setVisibility(View.GONE);
                ambilightLauncherLayout.setVisibility(View.GONE);
                showError("Select TV");
            }
            // Gallery images load whenever the engine exists, whether or not a TV is selected.
            galleryFragment.loadGalleryImages(activity);
        }
    }

    private void requestColors() {
        // GET with no body and the fragment as listener; no request is sent if the factory returns
        // null.
        AmbilightModeRequest ambimodeRequest =
                DeviceFunctionFactory.createPlaybackStateFunction(tv, this);
        if (ambimodeRequest != null) {
            ambimodeRequest.requestInfo.method = HttpMethod.GET;
            ambimodeRequest.requestInfo.sendResponse = true;
            ambimodeRequest.requestInfo.body = null;
            ambimodeRequest.submitRequest();
        }
    }

    private void tintPickerButtons() {
        // Both backgrounds are cast to GradientDrawable, so the layout must use shape drawables
        // for these buttons; each is recoloured to the disabled button colour.
        ImageView loop = (ImageView) rootLayout.findViewById(R.id.loop_picker);
        ImageView gallery = (ImageView) rootLayout.findViewById(R.id.gallery_picker);
        Drawable loopBg = loop.getBackground();
        GradientDrawable shape0 = (GradientDrawable) loopBg;
        shape0.setColor(AppUtils.getColor(getResources(), R.color.cac_button_disabled));
        Drawable galleryBg = gallery.getBackground();
        GradientDrawable shape1 = (GradientDrawable) galleryBg;
        shape1.setColor(AppUtils.getColor(getResources(), R.color.cac_button_disabled));
    }

    @Override
    public final void onWakeUpFinished() {
        wakeUpTask = null;
    }

    /**
     * If the first hue is above the second, 256 is added to the second so the arc goes through the
     * wrap: 250 and 10 become 250 and 266, giving centre (516 / 2) % 256 = 2 and delta 8.
     * Saturation 200 and 100 gives centre 150 and a signed delta of 50.
     */
    @Override
    public final void onPositionChanged(int color1, int color2, boolean modeChanged) {
        new StringBuilder("onTwoColorSelected:").append(color1).append(" - ").append(color2).append(",loop:").append(modeChanged);
        primaryColorView.setBackgroundFillColor(color1);
        secondaryColorView.setBackgroundFillColor(color2);
        AmbilightSetting color = AmbilightUtils.intToColor(color1);
        AmbilightSetting otherColor = AmbilightUtils.intToColor(color2);
        int brightness = ColorPickerLayout.indexToHue(this.brightness);
        AmbilightSetting colorSetting = new AmbilightSetting();
        AmbilightSetting deltaSetting = new AmbilightSetting();
        new StringBuilder("onTwoColorSelected: generated color primary:").append(color).append(", secondary:").append(otherColor)
                .append(" hsv1:").append(new HsvColor(color1)).append(", hsv2:").append(new HsvColor(color2));
        if (color.hue > otherColor.hue) {
            otherColor.hue = otherColor.hue + 256;
        }
        colorSetting.hue = ((color.hue + otherColor.hue)/2) % 256;
        deltaSetting.hue = (Math.abs(color.hue - otherColor.hue))/2;
        colorSetting.saturation = (color.saturation + otherColor.saturation)/2;
        deltaSetting.saturation = (color.saturation - otherColor.saturation)/2;
        // Colour and delta get the same brightness b, so the reconstruction in applyLoungeStatus
        // yields 2b for the first end and 0 for the second.
        colorSetting.brightness = brightness;
        deltaSetting.brightness = brightness;
        postLounge(colorSetting, deltaSetting, speed, modeChanged);
        postColorPair(colorSetting, deltaSetting);
    }

    @Override
    public final void onTouchStart(int color1) {
        primaryColorView.setBackgroundFillColor(color1);
    }

    @Override
    public final void onTouchEnd(int color1) {
        secondaryColorView.setBackgroundFillColor(color1);
    }

    @Override
    public final void onSelectionChanged(int color1, boolean modeChanged) {
        new StringBuilder("onSingleColorSelected:").append(color1).append(",loop:").append(modeChanged);
        primaryColorView.setBackgroundFillColor(color1);
        secondaryColorView.setDisabledBackgroundColor();
        AmbilightSetting color = AmbilightUtils.intToColor(color1);
        new StringBuilder("b : ").append(color.brightness);
        int brightness = ColorPickerLayout.indexToHue(this.brightness);
        color.brightness = brightness;
        postLounge(color, null, speed, modeChanged);
        postColorPair(color, null);
    }

    @Override
    public final void onIndexChanged(int id) {

    }

    /**
     * Sets up the top bar when the fragment is shown.
     */
    @Override
    public final void onShown() {
       super.onShown();
        if (activity != null) {
            TopBar topBar = activity.topBar;
            topBar.setupLeftButton(true);
            topBar.setTitle(Screen.LOUNGE_LIGHT);
        }
    }

    /**
     * Returning from the gallery: restore the title, leave the gallery, reset buttons and go to
     * single-colour mode. The overlay brightness follows applyBrightness, but the brightness sent
     * is the one intToColor reads from the picked colour, and the mode sent is always "Default".
     */
    @Override
    public final void onPositionSelected(int color) {
        activity.setTopBarTitleFromMenu(Screen.LOUNGE_LIGHT);
        activity.handleBackNavigation();
        tintPickerButtons();
        colorPicker.setSecondaryPickerPoint(null);
        secondaryColorView.setDisabledBackgroundColor();
        colorPicker.setVisibility(View.VISIBLE);
        int brightnessIndex = colorPicker.applyBrightness(color);
        contextualControl.updateItem(OverlayType.BRIGHTNESS, brightnessIndex, true);
        AmbilightSetting color1 = AmbilightUtils.intToColor(color);
        postColorPair(color1, null);
        postLounge(color1, null, speed, false);
    }

    /**
     * Reads the "layer1" entry: the first and last items of the left list are taken as top and
     * left, those of the right list as right and bottom. A one-item list gives the same colour
     * twice; with no entry, nothing is posted.
     */
    @Override
    public final void onMap(Map map) {
        final String tuningSide = "layer1";
        AmbilightSides colors = (AmbilightSides)map.get(tuningSide);
        RgbColor leftcolor = null, rightcolor = null, topColor = null, bottomColor = null;
        if (colors != null) {
            List leftSide = colors.left;
            List rightSide = colors.right;
            int size;
            if (leftSide != null) {
                new StringBuilder("size: ").append(leftSide.size());
                size = leftSide.size();
                topColor = (RgbColor) leftSide.get(0);
                new StringBuilder("top colors:r ").append(topColor.red).append("g : ").append(topColor.green).append("b : ").append(topColor.blue);
                leftcolor = (RgbColor) leftSide.get(size - 1);
                new StringBuilder("left colors:r ").append(leftcolor.red).append("g : ").append(leftcolor.green).append("b : ").append(leftcolor.blue);
            }
            if (rightSide != null) {
                size = rightSide.size();
                rightcolor = (RgbColor) rightSide.get(0);
                new StringBuilder("right colors:r ").append(rightcolor.red).append("g : ").append(rightcolor.green).append("b : ").append(rightcolor.blue);
                bottomColor = (RgbColor) rightSide.get(size - 1);
                new StringBuilder("bottom colors:r ").append(bottomColor.red).append("g : ").append(bottomColor.green).append("b : ").append(bottomColor.blue);
            }
            new StringBuilder("left: ").append(leftcolor).append(" right: ").append(rightcolor).append(" topcolor: ").append(topColor).append("bottom Color: ").append(bottomColor);
            // Reading the field once means the null check and the post use the same Handler even
            // if onDetach nulls the field in between.
            Handler h = handler;
            if (h != null) {
                h.post(new ApplyColorsRunnable(this, leftcolor, rightcolor, topColor, bottomColor));
            }
        }
    }

    @Override
    public final void onStateChanged(StatusText status) {
        Handler h = handler;
        if (colorUpdatesEnabled && h != null)
            h.post(new ApplyStatusRunnable(this, status));
    }

    @Override
    public final void onText(String state) {
        if (state != null) {
            if (state.contains("internal") || state.contains("manual") || state.contains("expert")) {
                AmbilightProcessedRequest a5kRequest = new AmbilightProcessedRequest(tv, this);
                a5kRequest.getData();
                Handler h = handler;
                if (h != null) {
                    h.post(new SetLoungeBusyRunnable(this));
                }
            } else if (state.contains("lounge")) {
                AmbilightLoungeRequest alRequest =  DeviceFunctionFactory.createClockFunction(tv, this);
                if (alRequest != null) {
                    alRequest.getLounge();
                }
                Handler h = handler;
                if (h != null) {
                    h.post(new ClearLoungeBusyRunnable(this));
                }
            }
        }
    }
}
