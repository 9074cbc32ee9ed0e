/*
 * Drives a lighting settings screen for the selected TV: it reads the TV's menu setting nodes into
 * an ordered list of selectable modes, reports them to a view callback, and writes mode, preset,
 * brightness and saturation changes back through settings update requests. start must be called
 * first; it registers the handler for app events and keeps the activity and view, which most later
 * paths use. Bus events, device callbacks and a one-second poll message all arrive on the handler
 * or the callback methods and converge on refreshModes, applyActiveMode and setActiveIndex. The
 * last chosen mode, preset position and style are persisted through AmbilightUtils so the
 * selection can be restored when the follow-app mode reports back.
 */
package com.ixdario.philipstvapp.ambilight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.wakeup.WakeUpListener;
import com.ixdario.philipstvapp.request.AmbilightProcessedRequest;
import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.request.AmbilightSides;
import com.ixdario.philipstvapp.request.RgbColor;
import com.ixdario.philipstvapp.request.SettingsUpdateRequest;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AmbilightCallback;
import com.ixdario.philipstvapp.tvdata.AmbilightListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.DeviceInfo;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.ListListener;
import com.ixdario.philipstvapp.tvdata.MapCallback;
import com.ixdario.philipstvapp.tvdata.PowerState;
import com.ixdario.philipstvapp.tvdata.RefreshListener;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.ActiveNodeFrame;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EnumItemNode;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.NodeData;
import com.ixdario.philipstvapp.utils.ListNode;
import com.ixdario.philipstvapp.utils.SliderNode;
import com.ixdario.philipstvapp.utils.ParentNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmbilightPresenter implements Handler.Callback, AmbilightCallback, ListListener, MapCallback, IndexListener, WakeUpListener
{
    static final String TAG = AmbilightPresenter.class.getSimpleName();
    /**
     * Event types passed to EventBus.register in start; each has a branch in handleMessage, whose
     * default case ignores any other event value.
     */
    static final EventType[] observedEvents = new EventType[]{
            EventType.SETTINGS_DATA_CHANGED,
            EventType.ADM_TV_CAPABILITY_LOST,
            EventType.ADM_TV_CAPABILITY_ADDED,
            EventType.TRYING_TO_WAKE_UP,
            EventType.MENU_SETTINGS_FETCH_FAILED,
            EventType.MENU_SETTINGS_FETCHED,
            EventType.AMBILIGHT_STATE_CHANGED,
            EventType.NM_WIFI_DISABLED,
            EventType.POWER_STATE_CHANGED
    };
    /**
     * Source of resources for messages and of the context for network and remote-key helpers; set
     * in start and checked for null before most string lookups.
     */
    JeevesLauncherActivity activity;
    /**
     * Receives all screen output: loading state, messages, errors, the selected mode index and the
     * edge colors; set in start and used without a null check in most paths.
     */
    com.ixdario.philipstvapp.ambilight.AmbilightCallback view;
    private boolean ambiMusicDisabled = false;
    /**
     * Mode setting nodes that exist and are available, in the fixed order built by refreshModes;
     * activeModeIndex and every mode index the view passes in point into this list, so rebuilding
     * it can shift those indices.
     */
    final List modes = new ArrayList();
    /**
     * AmbilightSetting per mode, keyed by the same context strings as the mode nodes; filled by
     * onListLoaded and never cleared, so a later list overwrites earlier entries key by key, and
     * applySelection looks up the active mode here.
     */
    final HashMap settingsByMode = new HashMap();
    /**
     * Working audio and color settings reused by applySelection; reloadModes may replace them with
     * the very objects held by the saved style, so later edits here also change that style's
     * settings.
     */
    AudioSettings audioConfig = new AudioSettings();
    ColorSettings colorConfig = new ColorSettings();
    /**
     * State persisted through AmbilightUtils: the style, the mode context (title), the preset row
     * (index) and whether the custom preset is in use (enabled); applyActiveMode reads it back to
     * restore the selection.
     */
    PendingSetting pendingRequest = new PendingSetting();
    /**
     * Style last sent or restored; onAmbilightData compares each reported style with it to decide
     * whether the TV has moved to a different style.
     */
    AmbilightStyle lastConfig = null;
    TvDataManager tvDataManager = null;
    AppDevice appDevice;
    /**
     * Built with this presenter as its callback, so both bus events and the delayed poll message
     * 1001 land in handleMessage; the constructor without a Looper argument binds it to the
     * creating thread's Looper.
     */
    Handler handler = new Handler(this);
    /**
     * Index into modes of the selected mode; starts at 0 and keeps its value when the TV's active
     * node is the follow-app mode or is not in modes.
     */
    int activeModeIndex = 0;
    /**
     * Parent node whose active node id names the TV's current mode; isFollowAppActive and
     * setActiveIndex read its content directly, so they depend on refreshModes having found it.
     */
    private NodeStaticStructure styleNode;
    SliderNode brightnessSetting;
    SliderNode saturationSetting;
    /**
     * Set when a follow-app style differs from the saved one and cleared by onDone or
     * reloadSettings; while set, isAmbilightReady reports 1 instead of counting modes.
     */
    boolean isPendingSwitch = false;
    /**
     * Only ever cleared in this code, when the shown device regains a capability; a
     * TRYING_TO_WAKE_UP event shows the wake-up error only while it is true.
     */
    boolean wakingUp = false;
    /**
     * Style most recently reported by the device through onAmbilightData.
     */
    AmbilightStyle currentConfig;

    /**
     * Wraps one node in a single-element list and sends it as a settings update in the ambilight
     * manager's context; when the factory returns null nothing is sent and nothing is reported.
     * Callers set the new value on the node before calling.
     */
    private void notifyModeChanged(NodeStaticStructure setting) {
        List settings = new ArrayList();
        settings.add(setting);

        SettingsUpdateRequest updateRequest = (SettingsUpdateRequest) DeviceFunctionFactory.createSettingsUpdateRequest(tvDataManager.ambilightManager.tvContext, tvDataManager.ambilightManager, settings);
        if (updateRequest != null) {
            updateRequest.sendUpdate();
        }
    }

    /**
     * Maps a 0..255 channel to 0..10 with integer division, multiplying first to keep precision:
     * 128 gives 1280 / 255 = 5, 255 gives 10, and anything below 26 gives 0.
     */
    static int scaleToTen(int value) {
        return 10 * value / 255;
    }

    /**
     * Picks the selected device and decides the screen from its power state and whether it has the
     * JSON notification capability. With that capability the TV data manager is taken from the
     * device; on ON or STANDBY the screen either asks for the lighting to be switched on or starts
     * fetching, and in any other state loading is just hidden. Without it, a named device on the
     * phone's current network gets a switch-on-TV message and every other case an error.
     */
    private void refreshTvState() {
        // Re-read on each refresh so refreshModes can leave out the audio mode when the preference
        // disables it.
        ambiMusicDisabled = Preferences.getBoolean(SettingKey.BOOL_AMBIMUSIC_DISABLED);
        if (AppEngine.getInstance() != null) {
            appDevice = AppEngine.getInstance().selectedDevice;
        }
        if (appDevice != null) {
            TvDevice dbInfo = appDevice.dbDevice;
            String name = dbInfo.friendlyName;
            DeviceInfo settings = appDevice.settings;
            new StringBuilder("updateLayouts()==> TvCurrentInfo: ").append(settings.data);
            PowerState powerState = appDevice.settings.powerState;
            new StringBuilder("updateLayouts()==> powerstate: ").append(powerState.toString());
            if (PowerState.ON.equals(powerState) && appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                tvDataManager = (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                // Mode data is fetched only while the lighting follows video; otherwise the user
                // is told to switch it on first.
                if (!tvDataManager.isAmbilightFollowingVideo()) {
                    view.showMessage(activity.getResources().getString(R.string.al_on_ambilight));
                } else {
                    showAndFetch();
                }
            } else if (PowerState.STANDBY.equals(powerState) && appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                tvDataManager = (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                if (!tvDataManager.isAmbilightFollowingVideo()) {
                    view.showMessage(activity.getResources().getString(R.string.al_on_ambilight));
                } else {
                    showAndFetch();
                }
            } else if (appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                tvDataManager = (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                view.hideLoading();
            } else if (dbInfo.networkName.equalsIgnoreCase(AppUtils.getNetworkName((Context) activity)) && name != null
                    && !name.isEmpty()) {
                // Reached only without the notification capability: a device on the same network
                // as the phone, with a non-empty name, gets the switch-on request as a message,
                // while a device on another network falls through to the error below.
                view.showMessage(activity.getResources().getString(R.string.notify_fav_switch_on_tv));
            } else if (activity != null) {
                view.showError(activity.getResources().getString(R.string.notify_fav_switch_on_tv));
            }
            new StringBuilder("updateLayouts()==> mTvDataManager: ").append(tvDataManager);
        } else if (activity != null) {
            view.showError(activity.getResources().getString(R.string.notify_fav_switch_on_tv));
        }
    }

    /**
     * Rebuilds the mode list, then restores the persisted state and copies the saved style's
     * settings into colorConfig or audioConfig so later edits start from them. Only then does it
     * ask the device's hue function, with this presenter as callback, to refresh; replies through
     * onAmbilightData or onDone read modes and pendingRequest, so both are set first.
     */
    private void reloadModes() {
        refreshModes();

        pendingRequest = AmbilightUtils.loadState();
        lastConfig = pendingRequest.style;
        if (lastConfig instanceof ColorAmbilightStyle) {
            colorConfig = ((ColorAmbilightStyle) lastConfig).colorSettings;
        } else if (lastConfig instanceof AudioAmbilightStyle) {
            audioConfig = ((AudioAmbilightStyle) lastConfig).audioSettings;
        }

        if (appDevice != null) {
            RefreshListener listener = DeviceFunctionFactory.createAmbilightHueFunction(appDevice, this);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Rebuilds modes in a fixed order: follow video, video projection, follow audio (skipped when
     * the preference disables it), follow color, then follow app, keeping only nodes that exist
     * and are available. If only video, color and app are available they get indices 0, 1 and 2.
     * It then syncs activeModeIndex with the style node and caches the brightness and saturation
     * sliders.
     */
    private void refreshModes() {
        modes.clear();
        // Only when no manager is held yet: it is taken from the selected device and told to apply
        // menu settings before any setting lookup.
        if (tvDataManager == null && AppEngine.getInstance() != null) {
            appDevice = AppEngine.getInstance().selectedDevice;
            if (appDevice != null) {
                tvDataManager = (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                tvDataManager.applyMenuSettings("");
            }
        }
        if (tvDataManager != null) {
            if (tvDataManager.getAmbilightSetting("ambilight_follow_video") != null) {
                NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_follow_video");
                if (ambilightMode.available) {
                    modes.add(ambilightMode);
                }
            }

            if (tvDataManager.getAmbilightSetting("ambilight_follow_video_projection") != null) {
                NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_follow_video_projection");
                if (ambilightMode.available) {
                    modes.add(ambilightMode);
                }
            }

            if (!ambiMusicDisabled) {
                if (tvDataManager.getAmbilightSetting("ambilight_follow_audio") != null) {
                    NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_follow_audio");
                    if (ambilightMode.available) {
                        modes.add(ambilightMode);
                    }
                }
            }

            if (tvDataManager.getAmbilightSetting("ambilight_follow_color") != null) {
                NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_follow_color");
                if (ambilightMode.available) {
                    modes.add(ambilightMode);
                }
            }

            if (tvDataManager.getAmbilightSetting("ambilight_follow_app") != null) {
                NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_follow_app");
                if (ambilightMode.available) {
                    modes.add(ambilightMode);
                }
            }
            new StringBuilder("Modes array: ").append(modes.size());
            // The style node's active id selects activeModeIndex, so it is read only after modes
            // is complete.
            styleNode = tvDataManager.getAmbilightSetting("ambilight_style");
            if (styleNode != null) {
                ParentNode data = (ParentNode) styleNode.content;
                setActiveIndexById(data.activeNodeFrame.activeNodeId);
            }

            NodeStaticStructure brightness = tvDataManager.getAmbilightSetting("ambilight_brightness");
            if (brightness != null) {
                brightnessSetting = (SliderNode) brightness.content;
            }

            NodeStaticStructure saturation = tvDataManager.getAmbilightSetting("ambilight_saturation");
            if (saturation != null) {
                saturationSetting = (SliderNode) saturation.content;
            }
        }
    }

    private void showAndFetch() {
        view.hideLoading();
        startFetchingData();
    }

    /**
     * Stops at the first mode whose node id matches; when nothing matches, activeModeIndex keeps
     * its earlier value.
     */
    private void setActiveIndexById(int activeNodeId) {
        for (int i = 0; i < modes.size(); i++) {
            NodeStaticStructure currentNode = (NodeStaticStructure) modes.get(i);
            if (currentNode.nodeId == activeNodeId) {
                new StringBuilder("----Active currentNode:at: ").append(i).append(" name: ").append(currentNode.context);
                // The follow-app mode is never kept as the selected mode
                if (!"ambilight_follow_app".equals(currentNode.context)) {
                    activeModeIndex = i;
                }

                break;
            }
        }
    }

    /**
     * True only when the style node's active id belongs to a mode in modes whose context is the
     * follow-app key; an id that is not in modes gives false.
     */
    private boolean isFollowAppActive() {
        boolean isAmbiFollowAppActive = false;
        ParentNode styleNode = (ParentNode) this.styleNode.content;
        int activeNodeId = styleNode.activeNodeFrame.activeNodeId;
        new StringBuilder("mAmbilightModes: ").append(modes.size());
        for (int i = 0; i < modes.size(); i++) {
            NodeStaticStructure currentNode = (NodeStaticStructure) modes.get(i);
            if (currentNode.nodeId == activeNodeId) {
                if ("ambilight_follow_app".equals(currentNode.context)) {
                    isAmbiFollowAppActive = true;
                } else {
                    new StringBuilder("current node: ").append(currentNode.context);
                }

                return isAmbiFollowAppActive;
            }
        }

        return isAmbiFollowAppActive;
    }

    /**
     * Handles changed settings data: clears any pending switch, rebuilds modes and updates the
     * view. When lighting does not follow video, an ON or STANDBY device gets the switch-on
     * message, and any exception while doing so is caught and dropped; otherwise the view gets the
     * active index, or an error when no mode is selectable. Without a manager only the loading
     * indicator is hidden.
     */
    private void reloadSettings() {
        modes.clear();
        isPendingSwitch = false;
        refreshModes();
        if (tvDataManager != null) {
            if (!tvDataManager.isAmbilightFollowingVideo()) {
                try {
                    if (appDevice != null && appDevice.settings != null) {
                        PowerState powerState = appDevice.settings.powerState;
                        if ((PowerState.STANDBY.equals(powerState) || PowerState.ON.equals(powerState)) && activity.getResources() != null) {
                            view.showMessage(activity.getResources().getString(R.string.al_on_ambilight));
                        }
                    }
                } catch (Exception ex) {
                    new StringBuilder("Exception:").append(ex.getMessage());
                }
            } else if (countAvailableModes() > 0) {
                view.onSourceSelected(activeModeIndex);
            } else if (activity != null) {
                view.showError(activity.getResources().getString(R.string.alh_info_fetch_failed));
            } else {
                view.showError((String) null);
            }
        } else if (view != null) {
            view.hideLoading();
        }

    }

    /**
     * Counts selectable modes, rebuilding the list first when it is empty; the follow-app mode is
     * never counted because the user cannot pick it. With modes video, color and app the result is
     * 2.
     */
    int countAvailableModes() {
        if (modes.size() == 0) {
            refreshModes();
        }

        int available = 0;
        for (Object mode : modes) {
            NodeStaticStructure currentMode = (NodeStaticStructure) mode;
            if (!currentMode.context.equals("ambilight_follow_app") && currentMode.available) {
                ++available;
            }
        }
        new StringBuilder("getNumberOfAvailableModes()==> available: ").append(available).append("/").append(modes.size());
        return available;
    }

    @Override
    public final void onWakeUpFinished() {
    }

    /**
     * Returns a count rather than a flag: 1 while a follow-app switch is pending, otherwise the
     * number of selectable modes, where 0 means none.
     */
    public final int isAmbilightReady() {
        return isPendingSwitch ? 1 : countAvailableModes();
    }

    /**
     * Position of the mode with the given context, or 0 when it is absent, so a missing mode falls
     * back to the first entry.
     */
    final int indexOfMode(String nodeContext) {
        for (int i = 0; i < modes.size(); i++) {
            NodeStaticStructure currentMode = (NodeStaticStructure) modes.get(i);
            if (currentMode.context.equals(nodeContext)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Label of a mode's current preset: the custom label when the list node is flagged custom,
     * otherwise the display name of the selected item, looked up through the TV data manager.
     * Returns null when the content is not a list node or the selected index lies past the item
     * list.
     */
    public final String presetLabel(int index) {
        NodeData node = ((NodeStaticStructure) modes.get(index)).content;
        if (node instanceof ListNode) {
            ListNode selectableNode = (ListNode) node;
            if (selectableNode.pendingUpdate) {
                return activity.getResources().getString(R.string.al_preset_custom);
            } else {
                List items = selectableNode.availableItems;
                int selectedIndex = selectableNode.getSelectedIndex();
                if (selectedIndex < items.size()) {
                    String enumItem = ((EnumItemNode) selectableNode.availableItems.get(selectedIndex)).enumItemFrame.stringId;
                    return this.tvDataManager.getAmbilightNodeName(enumItem);
                }
            }
        }
        return null;
    }

    /**
     * Label for one row of a mode's preset list, whose content must be a list node. With 4
     * presets, rows 0 to 3 get the preset names, row 4 the custom label and row 5 or later null.
     */
    public final String presetLabelAt(int modeIndex, int presetIndex) {
        List items = ((ListNode) ((NodeStaticStructure) modes.get(modeIndex)).content).availableItems;
        if (items != null) {
            if (presetIndex < items.size()) {
                String name = ((EnumItemNode) items.get(presetIndex)).stringId;
                return this.tvDataManager.getAmbilightNodeName(name);
            } else if (presetIndex == items.size()) {
                // The entry after the presets is the custom setting
                return activity.getResources().getString(R.string.al_preset_custom);
            }
        }

        return null;
    }

    /**
     * Flags or clears a mode's list node as using the custom preset; the flag drives presetLabel,
     * selectableCount and what applyActiveMode restores.
     */
    public final void setCustomPreset(int modeIndex, boolean custom) {
        ListNode node = (ListNode) (((NodeStaticStructure) modes.get(modeIndex)).content);
        if (node != null) {
            node.pendingUpdate = custom;
        }
    }

    /**
     * Must run before the other methods: registers the handler for the observed events, keeps the
     * activity and view, then sets the initial screen through refreshTvState.
     */
    public final void start(com.ixdario.philipstvapp.ambilight.AmbilightCallback callback, JeevesLauncherActivity act) {
        EventBus.register(handler, observedEvents);
        activity = act;
        new StringBuilder("start()==> set mActivity: ").append(activity);
        view = callback;
        refreshTvState();
    }

    /**
     * Receives the style reported by the device. When follow-app is active, a style of a different
     * kind from lastConfig, or of the same kind but not equal, counts as a change: the switch is
     * marked pending and loading is shown until onDone. An unchanged style, or a null one,
     * restores the saved selection at once. Outside follow-app the view just gets the active mode,
     * or an error when none is selectable.
     */
    @Override
    public final void onAmbilightData(AmbilightStyle style) {
        boolean updateData = false;
        currentConfig = style;
        if (isFollowAppActive()) {
            if (currentConfig != null) {
                // For example, a saved color style and a reported audio style leave both flags
                // false, which counts as a change.
                boolean audio = (currentConfig instanceof AudioAmbilightStyle) && (lastConfig instanceof AudioAmbilightStyle);
                boolean color = (currentConfig instanceof ColorAmbilightStyle) && (lastConfig instanceof ColorAmbilightStyle);
                if (!audio && !color) {
                    updateData = true;
                } else {
                    if (color) {
                        ColorSettings currColor = ((ColorAmbilightStyle) currentConfig).colorSettings;
                        ColorSettings lastColor = ((ColorAmbilightStyle) lastConfig).colorSettings;

                        new StringBuilder("current config: ").append(currentConfig.mode).append(" color values h,s,b: ").append(currColor.hueColor.hue).append(" ").append(currColor.hueColor.saturation).append(" ").append(currColor.hueColor.brightness).append(" delta h s b : ").append(currColor.colorDelta.hue).append(" ").append(currColor.colorDelta.saturation).append(" ").append(currColor.colorDelta.brightness);
                        new StringBuilder("last set  config: ").append(lastConfig.mode).append(" color values h,s,b: ").append(lastColor.hueColor.hue).append(" ").append(lastColor.hueColor.saturation).append(" ").append(lastColor.hueColor.brightness).append(" delta h s b : ").append(lastColor.colorDelta.hue).append(" ").append(lastColor.colorDelta.saturation).append(" ").append(lastColor.colorDelta.brightness);
                    }

                    // Same-kind styles are compared with equals, so what counts as a change
                    // depends on how the style classes define equality.
                    if (!currentConfig.equals(lastConfig)) {
                        updateData = true;
                    }
                }
            }

            if (updateData) {
                isPendingSwitch = true;
                view.showLoading();
            } else {
                applyActiveMode();
            }
        } else if (countAvailableModes() > 0) {
            view.onSourceSelected(activeModeIndex);
        } else if (activity != null) {
            view.showError(activity.getResources().getString(R.string.alh_info_fetch_failed));
        } else {
            view.showError((String) null);
        }
    }

    /**
     * Indexes each reported setting by the mode key used in modes so applySelection can find the
     * algorithms of the active mode; settings of any other mode are ignored. Afterwards it asks
     * the device's lighting function, with this presenter as callback, to reset.
     */
    @Override
    public final void onListLoaded(List list) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            AmbilightSetting setting = (AmbilightSetting) iter.next();
            switch (setting.mode) {
                case FOLLOW_VIDEO:
                    settingsByMode.put("ambilight_follow_video", setting);
                    break;
                case FOLLOW_AUDIO:
                    settingsByMode.put("ambilight_follow_audio", setting);
                    break;
                case FOLLOW_COLOR:
                    settingsByMode.put("ambilight_follow_color", setting);
                    break;
                case OFF:
                    settingsByMode.put("ambilight_off", setting);
                    break;
                default:
                    break;
            }
        }

        if (appDevice != null) {
            AmbilightListener listener = DeviceFunctionFactory.createAmbilightFunction(appDevice, this);
            if (listener != null) {
                listener.onAmbilightReset();
            }
        }
    }

    /**
     * Handles the processed colors reply: takes the first and last color of the left and right
     * sides of layer1 and passes them to the view as left-last, left-first, right-first,
     * right-last. When layer1 is missing nothing happens and no further poll is scheduled.
     */
    @Override
    public final void onMap(Map map) {
        AmbilightSides colors = (AmbilightSides) map.get("layer1");
        if (colors != null) {
            List left = colors.left;
            List right = colors.right;
            int size = 0;
            RgbColor color1 = null;
            RgbColor color2 = null;
            // A null side leaves its two colors null, and the view can still be called with those
            // nulls.
            if (left != null) {
                size = left.size();
                color1 = (RgbColor) left.get(0);
                color2 = (RgbColor) left.get(size - 1);
            }
            RgbColor color3 = null;
            RgbColor color4 = null;
            if (right != null) {
                size = right.size();
                color3 = (RgbColor) right.get(0);
                color4 = (RgbColor) right.get(size - 1);
            }

            // The update is skipped when the left side's last color or the right side's first
            // color is pure black: a left-last color of (0,0,0) suppresses it, while (0,0,1) does
            // not. A null color is not treated as black.
            boolean leftColorsBlack = color2 != null && color2.red == 0;
            leftColorsBlack = leftColorsBlack && color2.green == 0 && color2.blue == 0;
            boolean rightColorsBlack = color3 != null && color3.red == 0;
            rightColorsBlack = rightColorsBlack && color3.green == 0 && color3.blue == 0;

            if (!leftColorsBlack && !rightColorsBlack) {
                view.onColorsChanged(color2, color1, color3, color4);
            }

            // Poll the colors again after one second
            if (handler != null) {
                // Removing first keeps at most one pending poll; message 1001 makes handleMessage
                // call requestSettings.
                handler.removeMessages(1001);
                handler.sendEmptyMessageDelayed(1001, 1000L);
            }
        }
    }

    /**
     * Context key of the mode at the index, or null for -1 or for an index at or past the end of
     * modes.
     */
    public final String modeNameAt(int index) {
        return index < modes.size() && index != -1 ? ((NodeStaticStructure) modes.get(index)).context : null;
    }

    /**
     * With the menu fetched it reloads modes and shows the active mode, or an error if none is
     * selectable; with a failed fetch it shows an error. With neither flag set it does nothing
     * here, and the handlers for MENU_SETTINGS_FETCHED and MENU_SETTINGS_FETCH_FAILED update the
     * screen instead.
     */
    final void startFetchingData() {
        new StringBuilder("startFetchingData()==> isSettingUpdated: ").append(this.tvDataManager.ambilightManager.menuFetched);
        if (this.tvDataManager.ambilightManager.menuFetched) {
            reloadModes();
            if (countAvailableModes() > 0) {
                view.onSourceSelected(activeModeIndex);
            } else if (activity != null) {
                view.showError(activity.getResources().getString(R.string.alh_info_fetch_failed));
            } else {
                view.showError((String) null);
            }
        } else if (this.tvDataManager.ambilightManager.fetchFailed) {
            if (activity != null) {
                view.showError(activity.getResources().getString(R.string.alh_info_fetch_failed));
            }
        }
    }

    /**
     * Applies the algorithm chosen for the active mode: selected indexes that mode's algorithm
     * names, and for follow color totalItems is a 0 to 10 speed level. A name that is not a
     * constant of the target enum makes it return without sending anything, and modes other than
     * audio and color do nothing. Only the color branch stores the style in lastConfig and
     * persists it as a custom selection; the audio branch only sends. With no setting for the mode
     * it reports lost Wi-Fi, or reloads settings when Wi-Fi is connected.
     */
    public final void applySelection(int selected, int totalItems) {
        String name = ((NodeStaticStructure) modes.get(activeModeIndex)).context;
        if (settingsByMode.get(name) != null) {
            AmbilightSetting settings = (AmbilightSetting) this.settingsByMode.get(name);
            String value = (String) settings.algorithms.get(selected);
            switch (name) {
                case "ambilight_follow_audio":
                    AudioAmbilightStyle audioStyle = new AudioAmbilightStyle();
                    audioStyle.mode = AmbilightMode.FOLLOW_AUDIO;
                    audioStyle.expert = true;
                    try {
                        audioConfig.algorithm = AudioAlgorithm.valueOf(value);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    audioStyle.audioSettings = audioConfig;
                    sendConfig(audioStyle);
                    break;
                case "ambilight_follow_color":
                    ColorAmbilightStyle colorStyle = new ColorAmbilightStyle();
                    colorStyle.mode = AmbilightMode.FOLLOW_COLOR;
                    colorStyle.expert = true;
                    try {
                        colorConfig.algorithm = HueMode.valueOf(value);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    // Scale the 0..10 level to 0..255, with 1 as the lowest speed
                    colorConfig.speed = 255 * totalItems / 10;
                    // For example totalItems 5 gives 1275 / 10 = 127, 10 gives 255, and 0 gives 0,
                    // which is raised to 1.
                    if (colorConfig.speed == 0) {
                        colorConfig.speed = 1;
                    }

                    colorStyle.colorSettings = colorConfig;
                    sendConfig(colorStyle);
                    // Saved with enabled true so that applyActiveMode later resends this style
                    // instead of picking a TV preset; the saved index is the custom row if the
                    // node is flagged custom.
                    lastConfig = colorStyle;
                    pendingRequest.style = lastConfig;
                    pendingRequest.title = "ambilight_follow_color";
                    pendingRequest.index = selectableCount(activeModeIndex);
                    pendingRequest.enabled = true;
                    AmbilightUtils.saveState(pendingRequest);
                    break;
                default:
                    break;
            }
        } else if (!com.ixdario.philipstvapp.DeviceUtils.isWifiConnected()) {
            if (activity != null) {
                view.showError(activity.getResources().getString(R.string.wifi_lost));
            }
        } else {
            reloadSettings();
        }

    }

    /**
     * Pushes a style to the device through its lighting function, with this presenter as callback;
     * nothing is sent without a device or when the factory returns null.
     */
    final void sendConfig(AmbilightStyle style) {
        if (appDevice != null) {
            AmbilightListener listener = DeviceFunctionFactory.createAmbilightFunction(appDevice, this);
            if (listener != null) {
                listener.onAmbilightUpdate(style);
            }
        }
    }

    /**
     * Number of rows in a mode's preset list, which must be a list node: the TV's presets plus one
     * custom row, so 4 presets give 5 rows, matching presetLabelAt.
     */
    public final int presetCount(int modeIndex) {
        String name = ((NodeStaticStructure) modes.get(modeIndex)).context;
        int size = ((ListNode) ((NodeStaticStructure) modes.get(modeIndex)).content).availableItems.size();
        // Video modes have no custom entry
        if (!"ambilight_follow_video".equals(name) && !"ambilight_follow_video_projection".equals(name)) {
            return size + 1;
        } else {
            return size;
        }
    }

    /**
     * Restores the saved selection. With no saved mode it prefers a video mode when one is
     * available and selects its first preset; with a saved mode it makes that mode active and
     * either flags it custom and resends lastConfig, or reselects the saved preset row. It then
     * writes the active index back to the TV and tells the view.
     */
    final void applyActiveMode() {
        String mode = pendingRequest.title;
        if (mode == null) {
            if (tvDataManager != null) {
                NodeStaticStructure video;
                video = tvDataManager.getAmbilightSetting("ambilight_follow_video");
                if (video != null && video.available) {
                    activeModeIndex = indexOfMode("ambilight_follow_video");
                } else {
                    video = tvDataManager.getAmbilightSetting("ambilight_follow_video_projection");
                    if (video != null && video.available) {
                        activeModeIndex = indexOfMode("ambilight_follow_video");
                    }
                }
            }

            // Runs even when no video node is available, in which case preset 0 of whatever mode
            // activeModeIndex already points at is selected.
            selectPreset(0);
        } else {
            // An unknown saved title yields index 0 through indexOfMode.
            activeModeIndex = indexOfMode(mode);
            if (pendingRequest.enabled) {
                ListNode selectableNode = (ListNode) ((NodeStaticStructure) modes.get(activeModeIndex)).content;
                selectableNode.pendingUpdate = true;
                sendConfig(lastConfig);
            } else {
                selectPreset(pendingRequest.index);
            }
        }

        // The index is unchanged at this point, so setActiveIndex keeps the custom flag set above
        // while it persists the state, sends the style node and requests colors.
        setActiveIndex(activeModeIndex);
        view.onSourceSelected(activeModeIndex);
    }

    /**
     * Completion callback: in follow-app it ends the pending switch and restores the saved
     * selection; otherwise it only reselects the current mode in the view.
     */
    @Override
    public final void onDone() {
        if (isFollowAppActive()) {
            isPendingSwitch = false;
            applyActiveMode();
        } else {
            view.onSourceSelected(activeModeIndex);
        }
    }

    @Override
    public final void onIndexChanged(int params) {
    }

    /**
     * False when no device is selected.
     */
    public final boolean hasJsonNotification() {
        return appDevice != null ? appDevice.hasCapability(ServiceType.JSON_NOTIFICATION) : false;
    }

    /**
     * Row of the chosen entry in the preset list: the item count, which is the custom row, when
     * the node is flagged custom, otherwise the TV's selected index. With 4 presets and the custom
     * flag set this gives 4.
     */
    public final int selectableCount(int modeIndex) {
        ListNode selectableNode = (ListNode) ((NodeStaticStructure) modes.get(modeIndex)).content;
        return selectableNode.pendingUpdate ? selectableNode.availableItems.size() : selectableNode.getSelectedIndex();
    }

    /**
     * Requests processed colors from the device with this presenter as callback; the one-second
     * poll message also lands here. No request is made without a device.
     */
    public final void requestSettings() {
        if (appDevice != null) {
            AmbilightProcessedRequest mfrcRequest = new AmbilightProcessedRequest(appDevice, this);
            mfrcRequest.getData();
        }
    }

    /**
     * Selects a TV preset for the active mode: stores the item's enum id as the node's selected
     * item, sends the node to the TV and persists the new state. A row at or past the item count,
     * such as the custom row, changes nothing.
     */
    public final void selectPreset(int listIndex) {
        NodeStaticStructure activeNode = (NodeStaticStructure) modes.get(activeModeIndex);
        new StringBuilder("activeNode: ").append(activeNode.context);
        ListNode data = (ListNode) activeNode.content;
        if (data != null && listIndex < data.availableItems.size()) {
            EnumItemNode item = (EnumItemNode) data.availableItems.get(listIndex);
            if (item != null) {
                data.selectedItem = item.enumId;
                new StringBuilder("current value set: ").append(item.enumId);
                notifyModeChanged(activeNode);

                pendingRequest.style = lastConfig;
                pendingRequest.title = activeNode.context;
                // Read after the change, so the stored row is the new selection, or the custom row
                // if the node is still flagged custom.
                pendingRequest.index = selectableCount(activeModeIndex);
                pendingRequest.enabled = ((ListNode) activeNode.content).pendingUpdate;
                AmbilightUtils.saveState(pendingRequest);
            }
        }

    }

    /**
     * Switches the active mode. When the index differs, the old mode's custom flag is cleared
     * first, since it belongs to that index. The new mode's node id becomes the style node's
     * active id, the state is persisted, the style node is sent to the TV and a color request is
     * issued.
     */
    public final void setActiveIndex(int index) {
        if (index != activeModeIndex) {
            setCustomPreset(activeModeIndex, false);
        }

        activeModeIndex = index;
        NodeStaticStructure node = (NodeStaticStructure) modes.get(activeModeIndex);
        ActiveNodeFrame frameNode = ((ParentNode) styleNode.content).activeNodeFrame;
        if (frameNode != null) {
            frameNode.activeNodeId = node.nodeId;
            new StringBuilder("activeNodeId set: ").append(frameNode.activeNodeId);
        }

        pendingRequest.style = lastConfig;
        pendingRequest.title = node.context;
        pendingRequest.index = selectableCount(activeModeIndex);
        pendingRequest.enabled = ((ListNode) node.content).pendingUpdate;
        AmbilightUtils.saveState(pendingRequest);

        notifyModeChanged(styleNode);
        requestSettings();
    }

    /**
     * Dispatches both the local poll message and app events; returning false lets the Handler's
     * own handleMessage run after this callback as well.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // Codes from 1000 up are local messages, lower codes are app events
        if (msg.what >= 1000) {
            switch (msg.what) {
                case 1001:
                    requestSettings();
                    break;
                default:
                    break;
            }
        } else {
            EventType type = EventType.fromValue(msg.what);
            switch (type) {
                case POWER_STATE_CHANGED:
                    if (activity != null) {
                        // Without an activity the refresh is skipped, since refreshTvState
                        // resolves its strings through it.
                        refreshTvState();
                    } else {
                        new StringBuilder().append(TAG).append("--Neek");
                    }
                    break;
                case SETTINGS_DATA_CHANGED:
                    reloadSettings();
                    break;
                case ADM_TV_CAPABILITY_LOST:
                    if (this.appDevice != null) {
                        // Only when the device has actually lost its notification capability:
                        // pending FOLLOW_TV_COLORS messages are dropped and the user is asked to
                        // switch the TV on.
                        if (!appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                            if (handler != null) {
                                handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
                            }

                            if (activity != null) {
                                view.showMessage(activity.getResources().getString(R.string.notify_fav_switch_on_tv));
                            }
                        }
                    }
                    break;
                case TRYING_TO_WAKE_UP:
                    if (this.wakingUp && activity != null) {
                        view.showError(activity.getResources().getString(R.string.player_tv_wakeup_error));
                    }
                    break;
                case NM_WIFI_DISABLED:
                    if (activity != null) {
                        view.showError(activity.getResources().getString(R.string.wifi_lost));
                    }
                    break;
                case AMBILIGHT_STATE_CHANGED:
                    // msg.obj must be a Boolean here; true means lighting is ready, so loading is
                    // hidden and modes are reloaded, while false asks the user to switch it on.
                    boolean ready = (Boolean) msg.obj;
                    if (ready) {
                        view.hideLoading();
                        reloadModes();
                        break;
                    } else {
                        if (activity != null) {
                            view.showMessage(activity.getResources().getString(R.string.al_on_ambilight));
                        } else {
                            new StringBuilder("AMBILIGHT_STATE_CHANGED==>activity: ").append(activity);
                        }
                        break;
                    }
                case ADM_TV_CAPABILITY_ADDED:
                    AppDevice newDevice = null;
                    if (msg.obj != null && (msg.obj instanceof AppDevice)) {
                        newDevice = (AppDevice) msg.obj;
                    }
                    if (appDevice != null && newDevice != null) {
                        // Only the device this screen shows counts: its pending wake-up messages
                        // are dropped, waking ends, loading is hidden and the lighting on/off
                        // remote key is sent.
                        if (AppUtils.isSameDevice(newDevice, appDevice)) {
                            if (handler != null) {
                                handler.removeMessages(EventType.TRYING_TO_WAKE_UP.ordinal());
                            }
                            wakingUp = false;
                            view.hideLoading();
                            AppUtils.sendKey(activity, RemoteKey.AMBILIGHT_ON_OFF);
                        }
                    }
                    break;
                case MENU_SETTINGS_FETCHED:
                    if (appDevice != null) {
                        // Re-reads the manager from the device so reloadModes works even when none
                        // was held before.
                        tvDataManager = (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                        new StringBuilder("MENU_SETTINGS_FETCHED==> mTvDataManager: ").append(tvDataManager);
                        reloadModes();
                    }
                    break;
                case MENU_SETTINGS_FETCH_FAILED:
                    if (activity != null) {
                        view.showError(activity.getResources().getString(R.string.alh_info_fetch_failed));
                    } else {
                        view.showError((String) null);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Writes the raw value into the brightness slider and sends that node; requires a manager and
     * an existing brightness node.
     */
    public final void setBrightness(int newBrightness) {
        NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_brightness");
        SliderNode o = (SliderNode) ambilightMode.content;
        if (o != null) {
            o.sliderFrame.value = newBrightness;
            notifyModeChanged(ambilightMode);
        }
    }

    /**
     * Takes a position counted from the slider's lowest value and uses the minimum cached by
     * refreshModes: with min -10, position 5 stores -5. Requires a manager, the saturation node
     * and a cached saturation slider.
     */
    public final void setSaturation(int newSaturation) {
        NodeStaticStructure ambilightMode = tvDataManager.getAmbilightSetting("ambilight_saturation");
        SliderNode o = (SliderNode) ambilightMode.content;
        if (o != null) {
            // The slider position is relative to the saturation minimum
            o.sliderFrame.value = saturationSetting.min + newSaturation;
            notifyModeChanged(ambilightMode);
        }
    }
}
