/*
 * Shows the Ambilight screen: a horizontal list of mode cards, a contextual control of presets,
 * styles, colour and speed for the selected mode, and a slide-up panel with brightness and
 * saturation. User actions from cards, overlays, the contextual control and the colour or audio
 * configuration screens are turned into calls on one AmbilightPresenter, which reports back
 * through showLoading, showError, showMessage and hideLoading. selectedIndex (the chosen card) and
 * configChanged are shared by most handlers. The host activity is stored in onAttach and cleared
 * in onDetach, and nearly every method checks it first. Until the legal message is accepted,
 * onActivityCreated shows the legal layout instead of starting the presenter; accepting it starts
 * the presenter.
 */
package com.ixdario.philipstvapp.ambilight;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayEventListener;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.framework.BackHandler;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.request.RgbColor;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.ContextualControlLayout;
import com.ixdario.philipstvapp.simplyshare.ContextualControlRegistry;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.wakeup.WakeUpCall;
import com.ixdario.philipstvapp.widgets.ChildViewListener;
import com.ixdario.philipstvapp.widgets.FourColorGradient;
import com.ixdario.philipstvapp.widgets.HorizontalListView;
import com.ixdario.philipstvapp.widgets.ItemListener;

/**
 * Serves as the presenter's view, the data source and listener for overlays and the contextual
 * control, the item listener of the mode list, and the receiver of style choices from the
 * follow-audio and follow-color configuration screens.
 */
public class AmbilightFragment
        extends BaseMainFragment
        implements View.OnClickListener, StyleChangeListener, StyleSelectionListener, AmbilightCallback, OverlayDataProvider, OverlayEventListener, ItemListener, ChildViewListener {
    static final String TAG = AmbilightFragment.class.getSimpleName();

    /**
     * Contextual control entries for the follow-audio mode; unlike COLOR_OPTIONS it has no SPEED
     * entry.
     */
    static final OverlayType[] AUDIO_OPTIONS = new OverlayType[]{
            OverlayType.PRESETS, OverlayType.STYLES, OverlayType.COLOR};

    /**
     * Contextual control entries for the follow-color mode, the only mode given a SPEED control.
     */
    static final OverlayType[] COLOR_OPTIONS = new OverlayType[]{
            OverlayType.PRESETS, OverlayType.STYLES, OverlayType.COLOR, OverlayType.SPEED};

    /**
     * Adapter of the mode cards; onItemSelected gives it the selected card's gradient view, and
     * its sub label shows the current preset name.
     */
    final SourceSelectorAdapter modeAdapter;

    /**
     * Created once in the constructor; because onCreateView calls setRetainInstance(true), the
     * fragment and this presenter outlive configuration changes.
     */
    final AmbilightPresenter presenter;

    ContextualControl contextualControl;

    HorizontalListView modesList;

    private ImageButton brightnessButton;

    private ImageButton saturationButton;

    LinearLayout settingsButton;

    private TextView saturationText;

    /**
     * Reused each time the follow-color screen is opened; setChecked wires it to this fragment and
     * the presenter before pushing it.
     */
    private final FollowColorConfiguration followColorConfig;

    /**
     * Reused each time the follow-audio colour screen is opened; setChecked wires it before
     * pushing it.
     */
    private final FollowAudioConfiguration followAudioConfig;

    /**
     * Host activity, set in onAttach and nulled in onDetach; callbacks that may arrive later check
     * it before touching the UI.
     */
    JeevesLauncherActivity launcherActivity;

    /**
     * Snapshot of the contextual control's data, taken in onSaveInstanceState.
     */
    ContextualControlRegistry controlRegistry;

    /**
     * Starts true so the first onItemSelected after creation or after onConfigurationChanged only
     * refreshes the card gradient and label, without treating the list's own re-selection as a
     * user mode change.
     */
    public boolean configChanged = true;

    /**
     * Position of the selected card in the presenter's mode list; used as the mode index by
     * presets, styles, labels and overlays.
     */
    int selectedIndex = 0;

    public AmbilightFragment() {
        this.modeAdapter = new SourceSelectorAdapter(this);
        this.followAudioConfig = new FollowAudioConfiguration();
        this.followColorConfig = new FollowColorConfiguration();
        this.presenter = new AmbilightPresenter();
    }

    /**
     * Hides the status, lounge, legal, error and progress layouts, shows the modes layout with its
     * controls and settings button, then titles the top bar after the selected mode. It does
     * nothing once the fragment is detached or has no view.
     */
    void showAmbilightModes() {
        if (this.launcherActivity != null && getView() != null) {
            ((LinearLayout) getView().findViewById(R.id.fetch_ambilight_status_layout)).setVisibility(8);
            ((RelativeLayout) getView().findViewById(R.id.lounge_layout)).setVisibility(8);
            ((RelativeLayout) getView().findViewById(R.id.legal_message_layout)).setVisibility(8);
            ((RelativeLayout) getView().findViewById(R.id.error_layout)).setVisibility(8);
            ((RelativeLayout) getView().findViewById(R.id.ambilight_modes_layout)).setVisibility(0);
            this.contextualControl.setVisibility(0);
            this.settingsButton.setVisibility(0);
            ((LinearLayout) getView().findViewById(R.id.ambilight_wow_progress_layout)).setVisibility(8);
            ((ContextualControlLayout) getView().findViewById(R.id.ambilight_controls)).setVisibility(0);
            // This call only changes the top bar title; the per-mode control setup is done by
            // updateModeControls.
            openScreenForMode(this.presenter.modeNameAt(this.selectedIndex));
        }
    }

    /**
     * Moves the list's selection, which reaches onItemSelected through the listener set in
     * onCreateView.
     */
    void scrollToMode(int position) {
        this.modesList.setSelectedIndex(position);
    }

    /**
     * Builds an overlay picker and adds it on top of R.id.jeeves_layout under this fragment's TAG,
     * with this fragment as listener for its selections. totalCount is the number of entries and
     * selectedPosition the one first marked; for brightness with max 10 this is 11 entries,
     * positions 0 to 10.
     */
    private void showOverlay(OverlayType overlayType, int selectedPosition, OverlayDataProvider provider, int totalCount) {
        if (this.launcherActivity != null) {
            OverlayFragment fragment = new OverlayFragment();
            fragment.overlayType = overlayType;
            fragment.totalCount = totalCount;
            fragment.setItems(provider);
            fragment.setListener(this, TAG);
            fragment.selectedPosition = selectedPosition;
            this.launcherActivity.getSupportFragmentManager().beginTransaction().add(R.id.jeeves_layout, fragment, TAG).commit();
        }
    }

    @Override
    public int getCount() {
        // The overlay item count is taken straight from the presenter's isAmbilightReady result.
        return this.presenter.isAmbilightReady();
    }

    /**
     * For presets, styles and speed the hint is just the position as text; other types get null.
     */
    @Override
    public String getHint(OverlayType type, int position) {
        String result = null;
        switch (type) {
            case PRESETS:
                result = String.valueOf(position);
                break;
            case STYLES:
                result = String.valueOf(position);
                break;
            case SPEED:
                result = String.valueOf(position);
                break;
        }
        return result;
    }

    /**
     * Gives the text shown under each overlay entry. Presets use the presenter's preset name for
     * the selected mode; styles use the mode's setting labels, localized for follow-audio and
     * follow-color; speed shows the position. Other types, and styles of a mode with no setting,
     * get null.
     */
    @Override
    public String getSummary(OverlayType type, int position) {
        String result = null;
        switch (type) {
            case PRESETS:
                result = this.presenter.presetLabelAt(this.selectedIndex, position);
                break;
            case BRIGHTNESS:
                break;
            case STYLES:
                AmbilightPresenter pres = this.presenter;
                // Each mode entry's context field holds the mode key, such as
                // "ambilight_follow_audio", which also keys settingsByMode.
                String modeName = ((NodeStaticStructure) pres.modes.get(this.selectedIndex)).context;
                if (pres.settingsByMode.get(modeName) != null) {
                    List<String> labels = ((AmbilightSetting) pres.settingsByMode.get(modeName)).labels;
                    result = (String) labels.get(position);
                    if ("ambilight_follow_audio".equals(modeName)) {
                        result = AudioAlgorithm.getLocalizedName(pres.activity, result);
                    } else if ("ambilight_follow_color".equals(modeName)) {
                        result = HueMode.getLabel(pres.activity, result);
                    }
                }
                break;
            case COLOR:
                break;
            case SPEED:
                result = String.valueOf(position);
                break;
        }
        return result;
    }

    /**
     * Options need no handling on this screen, so this callback is empty.
     */
    @Override
    public void setOption(OverlayType type, Object view, int position) {

    }

    /**
     * Labels are the position as text for presets and styles; every other type gets null.
     */
    @Override
    public String getLabel(OverlayType type, int position) {
        String result = null;
        switch (type) {
            case PRESETS:
                result = String.valueOf(position);
                break;
            case BRIGHTNESS:
                break;
            case STYLES:
                result = String.valueOf(position);
                break;
        }
        return result;
    }

    /**
     * Only the COLOR entry reacts, and only while the contextual control is enabled. Follow-audio
     * opens the audio colour screen; every other mode opens the follow-color screen. Each screen
     * gets this fragment and the presenter as collaborators first, and the isScreenShown check
     * keeps a repeated tap from pushing the same screen twice onto the back stack.
     */
    @Override
    public void setChecked(OverlayType type, Object view, boolean isChecked) {
        switch (type) {
            case COLOR:
                if (this.contextualControl.isEnabled() && this.launcherActivity != null) {
                    String mode = this.presenter.modeNameAt(this.selectedIndex);
                    if ("ambilight_follow_audio".equals(mode)) {
                        this.followAudioConfig.presenter = this;
                        this.followAudioConfig.sharedSettings = this.presenter;
                        if (!this.launcherActivity.isScreenShown(Screen.FOLLOW_AUDIO_SELECT_COLOR)) {
                            this.launcherActivity.addFragmentToBackStack(this.followAudioConfig, R.id.main_container, Screen.FOLLOW_AUDIO_SELECT_COLOR.name());
                        }
                    } else {
                        this.followColorConfig.colorController = this;
                        this.followColorConfig.colorStore = this.presenter;
                        if (!this.launcherActivity.isScreenShown(Screen.FOLLOW_COLOR)) {
                            this.launcherActivity.addFragmentToBackStack(this.followColorConfig, R.id.main_container, Screen.FOLLOW_COLOR.name());
                        }
                    }
                }
                break;
        }
    }

    /**
     * The presenter always takes style and speed together, so a change of one is paired with the
     * other's current state in the contextual control. For example, with style state 2 and a new
     * speed of 5 the call is applySelection(2, 5); a new style 1 with speed state 3 gives
     * applySelection(1, 3).
     */
    @Override
    public void setValue(OverlayType type, Object o, int position) {
        switch (type) {
            case PRESETS:
                applyPreset(position);
                return;
            case SPEED:
                int style = this.contextualControl.getItemState(OverlayType.STYLES);
                this.presenter.applySelection(style, position);
                return;
            case STYLES:
                int speed = this.contextualControl.getItemState(OverlayType.SPEED);
                this.presenter.applySelection(position, speed);
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilds the contextual control for the mode at position. Follow-audio and follow-color get
     * their option sets; both follow-video modes show the preset button instead and leave opts
     * null, so the data steps below are skipped. For modes with options it sets each entry's
     * count, then its selection, then enables styles, colour and speed only when the mode's preset
     * is the custom one.
     */
    void updateModeControls(int position) {
        if (this.launcherActivity != null) {
            String modeName = this.presenter.modeNameAt(position);
            if (getView() != null) {
                ImageButton presetCont = (ImageButton) getView().findViewById(R.id.btn_presets);
                LinearLayout pageIndicatorLayout = (LinearLayout) getView().findViewById(R.id.controls_page_indicator_layout);
                TextView presetText = (TextView) getView().findViewById(R.id.preset_text);
                OverlayType[] opts = null;
                if ("ambilight_follow_audio".equals(modeName)) {
                    opts = AUDIO_OPTIONS;
                    this.contextualControl.setVisibility(0);
                    pageIndicatorLayout.setVisibility(8);
                    presetCont.setVisibility(8);
                    presetText.setVisibility(8);
                } else if ("ambilight_follow_color".equals(modeName)) {
                    opts = COLOR_OPTIONS;
                    this.contextualControl.setVisibility(0);
                    pageIndicatorLayout.setVisibility(0);
                    presetCont.setVisibility(8);
                    presetText.setVisibility(8);
                } else if ("ambilight_follow_video".equals(modeName) || "ambilight_follow_video_projection".equals(modeName)) {
                    presetCont.setVisibility(0);
                    this.contextualControl.setVisibility(8);
                    pageIndicatorLayout.setVisibility(8);
                    presetText.setVisibility(0);
                }
                // Only modes with an option set reach the steps below; a null opts, from a video
                // or unknown mode, leaves the control unchanged.
                if (!(opts == null || this.contextualControl == null)) {
                    this.contextualControl.applyData(this.contextualControl.getData(), this, opts);
                    this.contextualControl.setItemValue(OverlayType.PRESETS,
                            this.presenter.presetCount(position));
                    ContextualControl contextualControl = this.contextualControl;
                    OverlayType overlayType = OverlayType.STYLES;
                    AmbilightPresenter ambilightPresenter = this.presenter;
                    String str = ((NodeStaticStructure) ambilightPresenter.modes.get(position)).context;
                    // Style entry count is the number of labels in the mode's setting, falling
                    // back to 2 when the mode has none.
                    contextualControl.setItemValue(overlayType, ambilightPresenter.settingsByMode.get(str) != null ? ((AmbilightSetting) ambilightPresenter.settingsByMode.get(str)).labels.size() : 2);
                    contextualControl = this.contextualControl;
                    OverlayType overlayType2 = OverlayType.SPEED;
                    ambilightPresenter = this.presenter;
                    str = ((NodeStaticStructure) ambilightPresenter.modes.get(position)).context;
                    // Speed entry count is the scaled speed plus one, so positions 0 up to the
                    // scaled value are selectable; with a scaled value of 9 there are 10 entries,
                    // the same as the fallback used when the mode has no setting.
                    contextualControl.setItemValue(overlayType2, ambilightPresenter.settingsByMode != null && ambilightPresenter.settingsByMode.get(str) != null ? AmbilightPresenter.scaleToTen(((AmbilightSetting) ambilightPresenter.settingsByMode.get(str)).speed) + 1 : 10);
                    this.contextualControl.updateItem(OverlayType.PRESETS,
                            this.presenter.selectableCount(position), false);
                    contextualControl = this.contextualControl;
                    overlayType = OverlayType.STYLES;
                    ambilightPresenter = this.presenter;
                    str = ((NodeStaticStructure) ambilightPresenter.modes.get(position)).context;
                    // The selected style is the ordinal of the mode's configured algorithm, or 0
                    // when the mode has no algorithm or is neither follow-audio nor follow-color.
                    int algorithm = 0;
                    if ("ambilight_follow_audio".equals(str)) {
                        if (ambilightPresenter.audioConfig.algorithm != null ) {
                            algorithm = ambilightPresenter.audioConfig.algorithm.ordinal();
                        }
                    } else if ("ambilight_follow_color".equals(str) && ambilightPresenter.colorConfig.algorithm != null ) {
                        new StringBuilder("color settings algorithm: ").append(ambilightPresenter.colorConfig.algorithm.toString());
                        algorithm = ambilightPresenter.colorConfig.algorithm.ordinal();
                    }
                    contextualControl.updateItem(overlayType, algorithm, false);
                    contextualControl = this.contextualControl;
                    overlayType2 = OverlayType.SPEED;
                    ambilightPresenter = this.presenter;
                    // A speed selection is only read from a follow-color config; in any other case
                    // the speed entry is set to 0.
                    int speed = 0;
                    if (ambilightPresenter.currentConfig != null && AmbilightMode.FOLLOW_COLOR.equals(ambilightPresenter.currentConfig.mode)) {
                        ColorAmbilightStyle color_style = (ColorAmbilightStyle) ambilightPresenter.currentConfig;
                        if (color_style.colorSettings != null) {
                            speed = AmbilightPresenter.scaleToTen(color_style.colorSettings.speed);
                        }
                    }
                    contextualControl.updateItem(overlayType2, speed, false);
                    // A preset other than the custom one fixes style, colour and speed, so those
                    // entries are disabled and only the preset stays usable.
                    if (this.launcherActivity.getResources().getString(R.string.al_preset_custom).equals(this.presenter.presetLabel(this.selectedIndex))) {
                        this.contextualControl.setItemActive(OverlayType.STYLES, true);
                        this.contextualControl.setItemActive(OverlayType.COLOR, true);
                        this.contextualControl.setItemActive(OverlayType.SPEED, true);
                        return;
                    }
                    this.contextualControl.setItemActive(OverlayType.STYLES, false);
                    this.contextualControl.setItemActive(OverlayType.COLOR, false);
                    this.contextualControl.setItemActive(OverlayType.SPEED, false);
                }
            }
        }
    }

    /**
     * Applies the preset at position for the selected mode. The custom preset enables style,
     * colour and speed, marks the mode custom and resends the control's current style and speed;
     * any other preset disables those entries and is selected as is. Both paths finish by updating
     * the card's sub label with the resulting preset name.
     */
    private void applyPreset(int position) {
        String presetLabel = this.presenter.presetLabelAt(this.selectedIndex, position);
        if (getResources().getString(R.string.al_preset_custom).equals(presetLabel)) {
            this.contextualControl.setItemActive(OverlayType.STYLES, true);
            this.contextualControl.setItemActive(OverlayType.COLOR, true);
            this.contextualControl.setItemActive(OverlayType.SPEED, true);
            this.presenter.setCustomPreset(this.selectedIndex, true);
            this.presenter.applySelection(
                    this.contextualControl.getItemState(OverlayType.STYLES),
                    this.contextualControl.getItemState(OverlayType.SPEED));
        } else {
            this.contextualControl.setItemActive(OverlayType.STYLES, false);
            this.contextualControl.setItemActive(OverlayType.COLOR, false);
            this.contextualControl.setItemActive(OverlayType.SPEED, false);
            this.presenter.setCustomPreset(this.selectedIndex, false);
            this.presenter.selectPreset(position);
        }
        this.modeAdapter.setSubLabel(this.presenter.presetLabel(this.selectedIndex));
    }

    /**
     * A position of -1 is ignored; otherwise the new index is stored before the refresh is posted,
     * so the runnable works on the chosen mode.
     */
    @Override
    public void onSourceSelected(int position) {
        if (this.launcherActivity != null && position != -1) {
            this.selectedIndex = position;
            this.launcherActivity.runOnUiThread(new RefreshAmbilightRunnable(this));
        }
    }

    /**
     * Posts the error display to the UI thread, so this may be called from any thread; without a
     * view nothing is shown.
     */
    private void showErrorMessage(String message) {
        if (getView() != null) {
            this.launcherActivity.runOnUiThread(new ShowErrorRunnable(this, message));
        }
    }

    /**
     * Posts the fetching-status display to the UI thread; it is skipped when the view is gone.
     */
    private void showFetchingStatus() {
        if (getView() != null) {
            this.launcherActivity.runOnUiThread(new FetchingStatusRunnable(this));
        }
    }

    /**
     * Follow-app mode has no options, so the modes layout is shown with the contextual controls
     * hidden and the title set to FOLLOW_APP.
     */
    void showFollowAppMode() {
        if (this.launcherActivity != null) {
            ((LinearLayout) getView().findViewById(R.id.fetch_ambilight_status_layout)).setVisibility(8);
            ((RelativeLayout) getView().findViewById(R.id.lounge_layout)).setVisibility(8);
            ((RelativeLayout) getView().findViewById(R.id.ambilight_modes_layout)).setVisibility(0);
            this.modeAdapter.notifyDataSetChanged();
            this.launcherActivity.setTopBarTitleFromMenu(Screen.FOLLOW_APP);
            ((ContextualControlLayout) getView().findViewById(R.id.ambilight_controls)).setVisibility(8);
        }
    }

    /**
     * Live overlay selections: brightness and saturation are sent to the presenter at once, while
     * colour and speed are ignored here.
     */
    @Override
    public void onOverlaySelectionChanged(OverlayType type, int position) {
        switch (type) {
            case BRIGHTNESS:
                this.presenter.setBrightness(position);
                break;
            case COLOR:
                break;
            case SATURATION:
                this.presenter.setSaturation(position);
                break;
            case SPEED:
                break;
        }
    }

    /**
     * Returns the contextual control entries for the mode at index: the audio set, the colour set,
     * or null for any other mode or an unknown index.
     */
    OverlayType[] getOptionsForMode(int index) {
        String mode = this.presenter.modeNameAt(index);
        if (mode == null) {
            return null;
        }
        if ("ambilight_follow_audio".equals(mode)) {
            return AUDIO_OPTIONS;
        }
        if ("ambilight_follow_color".equals(mode)) {
            return COLOR_OPTIONS;
        }
        return null;
    }

    @Override
    public void onItemLeft(ViewGroup parent, int position, View item) {

    }

    /**
     * Sets only the top bar title for a mode key; both follow-video variants share the FOLLOW_TV
     * title, and an unknown key or null mode leaves the title unchanged.
     */
    private void openScreenForMode(String mode) {
        if (this.launcherActivity != null && mode != null) {
            switch (mode) {
                case "ambilight_follow_app":
                    this.launcherActivity.setTopBarTitleFromMenu(Screen.FOLLOW_APP);
                    break;
                case "ambilight_follow_audio":
                    this.launcherActivity.setTopBarTitleFromMenu(Screen.FOLLOW_AUDIO);
                    break;
                case "ambilight_follow_color":
                    this.launcherActivity.setTopBarTitleFromMenu(Screen.FOLLOW_COLOR);
                    break;
                case "ambilight_follow_video":
                    this.launcherActivity.setTopBarTitleFromMenu(Screen.FOLLOW_TV);
                    break;
                case "ambilight_follow_video_projection":
                    this.launcherActivity.setTopBarTitleFromMenu(Screen.FOLLOW_TV);
                    break;
            }
        }
    }

    /**
     * Starts the presenter and restores the list selection only if the legal message was accepted
     * earlier; otherwise the legal layout is shown alone and the presenter waits for the
     * R.id.al_accept button.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Preferences.getBoolean(SettingKey.BOOL_AMBILIGHT_LEGAL_MESSAGE_SHOWN)) {
            this.presenter.start(this, this.launcherActivity);
            this.modesList.setSelectedIndex(this.selectedIndex);
            return;
        }
        ((RelativeLayout) getView().findViewById(R.id.legal_message_layout)).setVisibility(0);
        ((RelativeLayout) getView().findViewById(R.id.lounge_layout)).setVisibility(8);
        ((LinearLayout) getView().findViewById(R.id.fetch_ambilight_status_layout)).setVisibility(8);
        ((RelativeLayout) getView().findViewById(R.id.ambilight_modes_layout)).setVisibility(8);
        ((RelativeLayout) getView().findViewById(R.id.error_layout)).setVisibility(8);
        ((LinearLayout) getView().findViewById(R.id.ambilight_wow_progress_layout)).setVisibility(8);
    }

    @Override
    public void onItemRefreshed(ViewGroup parent, int position, View item, boolean isNew) {
    }

    /**
     * The host must be a JeevesLauncherActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.launcherActivity = (JeevesLauncherActivity) context;
        new StringBuilder("onAttach() ").append(this.launcherActivity);
    }

    /**
     * Handles every button wired in onCreateView. itemCount is the overlay size used when no
     * setting supplies one, giving 11 entries.
     */
    @Override
    public void onClick(View v) {
        int selectedItem;
        int itemCount = 10;
        switch (v.getId()) {
            // Recording acceptance lets later onActivityCreated calls start the presenter straight
            // away; the presenter is started here as well, because onActivityCreated has already
            // run.
            case R.id.al_accept:
                Preferences.putBoolean(SettingKey.BOOL_AMBIMUSIC_DISABLED, false);
                Preferences.putBoolean(SettingKey.BOOL_AMBILIGHT_LEGAL_MESSAGE_SHOWN, true);
                this.presenter.start(this, this.launcherActivity);
                this.modesList.setSelectedIndex(this.selectedIndex);
                return;
            // The presets overlay marks the presenter's current preset for the selected mode and
            // lists all of its presets.
            case R.id.btn_presets:
                showOverlay(OverlayType.PRESETS, this.presenter.selectableCount(this.selectedIndex),
                        new AmbilightOverlayAdapter(this.presenter), this.presenter.presetCount(this.selectedIndex));
                return;
            // With no brightness setting the overlay opens at 0 with 11 entries; otherwise it
            // opens at the current slider value with max + 1 entries.
            case R.id.btn_brightness:
                selectedItem = 0;
                if (this.presenter.brightnessSetting != null) {
                    selectedItem = this.presenter.brightnessSetting.sliderFrame.value;
                    itemCount = this.presenter.brightnessSetting.max;
                }
                showOverlay(OverlayType.BRIGHTNESS, selectedItem,
                        new AmbilightOverlayAdapter(this.presenter), itemCount + 1);
                return;
            // Turning on the lounge light takes one of two paths. With a JSON notification
            // available, the fetching status is shown, Ambilight follow is switched on through the
            // data manager when one exists, and fetching starts; otherwise the wake-up path below
            // is taken.
            case R.id.btn_turn_on_lounge: {
                new StringBuilder("onLoungeButtonClick()==> is OnLine: ").append(this.presenter.hasJsonNotification());
                AmbilightPresenter ambilightPresenter = this.presenter;
                if (this.presenter.hasJsonNotification()) {
                    showFetchingStatus();
                    if (ambilightPresenter.tvDataManager != null) {
                        ambilightPresenter.tvDataManager.updateAmbilightFollow(true);
                    }
                    if (ambilightPresenter.view != null) {
                        ambilightPresenter.view.hideLoading();
                    }
                    ambilightPresenter.startFetchingData();
                    return;
                }
                if (getView() != null) {
                    this.launcherActivity.runOnUiThread(new ShowProgressRunnable(this));
                }
                // TV is offline: try to wake it up and time out after 45 seconds
                ambilightPresenter.wakingUp = true;
                // The timeout message is only queued while the presenter still has a handler,
                // which onDetach clears.
                if (ambilightPresenter.handler != null) {
                    ambilightPresenter.handler.sendEmptyMessageDelayed(EventType.TRYING_TO_WAKE_UP.ordinal(), 45000L);
                }
                // The TV is treated as unreachable until the wake-up completes; the wake-up call
                // runs on its own thread with the presenter.
                ambilightPresenter.activity.tvReachable = false;
                if (ambilightPresenter.appDevice != null) {
                    new WakeUpCall(ambilightPresenter, ambilightPresenter.appDevice).thread.start();
                }
                return;
            }
            // Overlay positions start at 0, so the slider value is shifted by min. For a range -50
            // to 50 at value 0 the selection is 50 and itemCount is 100, giving 101 entries; a
            // range starting at 0 or above uses max as itemCount.
            case R.id.btn_saturation:
                selectedItem = this.presenter.saturationSetting.sliderFrame.value - this.presenter.saturationSetting.min;
                if (this.presenter.saturationSetting != null) {
                    if (this.presenter.saturationSetting.min < 0) {
                        itemCount = Math.abs(this.presenter.saturationSetting.min) + Math.abs(this.presenter.saturationSetting.max);
                    } else {
                        itemCount = this.presenter.saturationSetting.max;
                    }
                }
                showOverlay(OverlayType.SATURATION, selectedItem,
                        new AmbilightOverlayAdapter(this.presenter), itemCount + 1);
                return;
            // Declining the legal message asks the host to hide this content; the host activity
            // must implement BackHandler.
            case R.id.al_cancel:
                if (getActivity() != null) {
                    ((BackHandler) getActivity()).hideContent();
                }
                return;
            // The saturation control is shown only when the presenter has a saturation setting;
            // INVISIBLE keeps its space in the panel. The settings panel then slides up by its own
            // height over 300 ms.
            case R.id.settings_button:
                if (getView() != null) {
                    if (this.presenter.saturationSetting != null) {
                        this.saturationButton.setVisibility(View.VISIBLE);
                        this.saturationText.setVisibility(View.VISIBLE);
                    } else {
                        this.saturationButton.setVisibility(View.INVISIBLE);
                        this.saturationText.setVisibility(View.INVISIBLE);
                    }
                    final RelativeLayout ambilightSettingsLayout = (RelativeLayout) getView().findViewById(R.id.ambilight_settings_layout);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(ambilightSettingsLayout, "translationY", new float[]{(float) (-ambilightSettingsLayout.getHeight())});
                    animY.setDuration(300);
                    animY.start();
                    return;
                }
                return;
            // Tapping the raised panel slides it back to its resting position over 300 ms.
            case R.id.ambilight_settings_layout:
                if (getView() != null) {
                    ObjectAnimator animY = ObjectAnimator.ofFloat((RelativeLayout) getView().findViewById(R.id.ambilight_settings_layout), "translationY",
                            new float[]{0});
                    animY.setDuration(300);
                    animY.start();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    /**
     * Builds an expert follow-audio style from the presenter's audio config updated with the
     * chosen colours and tuning. It then becomes the last config and the pending request, which is
     * saved before the style is sent to the TV.
     */
    @Override
    public void onStylesChanged(AmbilightSetting style, AmbilightSetting color, int selectedSpeed) {
        this.presenter.audioConfig.tuning = selectedSpeed;
        this.presenter.audioConfig.color = style;
        this.presenter.audioConfig.colorDelta = color;
        AudioAmbilightStyle audio_style = new AudioAmbilightStyle();
        audio_style.audioSettings = this.presenter.audioConfig;
        audio_style.expert = true;
        audio_style.mode = AmbilightMode.FOLLOW_AUDIO;
        AmbilightPresenter ambilightPresenter = this.presenter;
        ambilightPresenter.lastConfig = audio_style;
        ambilightPresenter.pendingRequest.style = ambilightPresenter.lastConfig;
        ambilightPresenter.pendingRequest.title = "ambilight_follow_audio";
        // The pending request stores the presenter's selectable count for the active mode as its
        // index.
        ambilightPresenter.pendingRequest.index = ambilightPresenter.selectableCount(ambilightPresenter.activeModeIndex);
        ambilightPresenter.pendingRequest.enabled = true;
        AmbilightUtils.saveState(ambilightPresenter.pendingRequest);
        ambilightPresenter.sendConfig(audio_style);
    }

    /**
     * Marks the configuration change so the list's next selection callback is not taken as a user
     * mode change, and reapplies the card height, which resources may define per orientation or
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.configChanged = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.modesList.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.al_cards_height);
        this.modesList.setLayoutParams(layoutParams);
    }

    /**
     * Overlay entries on this screen have no detail text.
     */
    @Override
    public String getDetail(OverlayType type, int position) {
        return null;
    }

    /**
     * Posts a settings refresh onto the view's queue; it does nothing once the view is gone.
     */
    @Override
    public void showLoading() {
        if (getView() != null) {
            getView().post(new RefreshSettingsRunnable(this));
        }
    }

    /**
     * Overlay entries on this screen have no icons.
     */
    @Override
    public Bitmap getIcon(OverlayType type, int position) {
        return null;
    }

    /**
     * Changes from the contextual control: presets go through applyPreset, brightness and
     * saturation go to the presenter, and style and speed changes are ignored here.
     */
    @Override
    public void onItemChanged(OverlayType type, int position) {
        switch (type) {
            case PRESETS:
                applyPreset(position);
                return;
            case BRIGHTNESS:
                this.presenter.setBrightness(position);
                return;
            case STYLES:
                return;
            case SPEED:
                return;
            case SATURATION:
                this.presenter.setSaturation(position);
                return;
            default:
                return;
        }
    }

    /**
     * The overlay selection reported to callers is always 0.
     */
    @Override
    public int getSelection() {
        return 0;
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    /**
     * Inflates the layout and wires each clickable view and the mode list to this fragment. The
     * contextual control opens its overlays in R.id.jeeves_layout, the same container showOverlay
     * uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ambilight, container, false);
        setRetainInstance(true);
        ((ImageButton) view.findViewById(R.id.btn_turn_on_lounge)).setOnClickListener(this);
        this.modesList = (HorizontalListView) view.findViewById(R.id.ambilight_modes);
        this.modesList.setOnItemSelectedListener(this);
        this.settingsButton = (LinearLayout) view.findViewById(R.id.settings_button);
        ((RelativeLayout) view.findViewById(R.id.ambilight_settings_layout)).setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        this.contextualControl = (ContextualControl) view.findViewById(R.id.ambilight_cc);
        ((ImageButton) view.findViewById(R.id.btn_presets)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.al_accept)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.al_cancel)).setOnClickListener(this);
        this.contextualControl.setLauncherId(R.id.jeeves_layout);
        this.brightnessButton = (ImageButton) view.findViewById(R.id.btn_brightness);
        this.brightnessButton.setOnClickListener(this);
        this.saturationButton = (ImageButton) view.findViewById(R.id.btn_saturation);
        this.saturationText = (TextView) view.findViewById(R.id.txt_saturation);
        this.saturationButton.setOnClickListener(this);
        this.modesList.setAdapter(this.modeAdapter);
        return view;
    }

    /**
     * Checked on every resume, so losing Wi-Fi while away is reported as soon as the screen
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceUtils.isWifiConnected()) {
            showError(getResources().getString(R.string.wifi_lost));
        }
    }

    /**
     * The fragment is retained across configuration changes, so listeners are removed here,
     * leaving destroyed views without a path back into it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.modesList.setOnItemSelectedListener(null);
        this.settingsButton.setOnClickListener(null);
        this.saturationButton.setOnClickListener(null);
        this.brightnessButton.setOnClickListener(null);
    }

    /**
     * Unregisters the presenter's handler from the event bus, drops its pending FOLLOW_TV_COLORS
     * messages and nulls it, then clears both references to the activity so later callbacks see
     * null and do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AmbilightPresenter ambilightPresenter = this.presenter;
        EventBus.unregister(ambilightPresenter.handler, AmbilightPresenter.observedEvents);
        if (ambilightPresenter.handler != null) {
            ambilightPresenter.handler.removeMessages(EventType.FOLLOW_TV_COLORS.ordinal());
        }
        ambilightPresenter.handler = null;
        new StringBuilder().append(AmbilightPresenter.TAG).append("--Avery");
        ambilightPresenter.activity = null;
        this.launcherActivity = null;
    }

    /**
     * Each time the screen is shown, the top bar gets its left button and the Ambilight title.
     */
    @Override
    public void onShown() {
        super.onShown();
        if (this.launcherActivity != null) {
            TopBar topBar = this.launcherActivity.topBar;
            topBar.setupLeftButton(true);
            topBar.setTitle(Screen.AMBILIGHT);
        }
    }

    @Override
    public ScreenId getScreenName() {
        return ScreenId.AMBILIGHT;
    }

    /**
     * Stores the contextual control's current data in controlRegistry.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.controlRegistry = this.contextualControl.getData();
    }

    /**
     * Follow-color counterpart of onStylesChanged: puts the chosen hue and colour delta into the
     * presenter's colour config, builds an expert follow-color style, records it as last config
     * and pending request, saves the request and sends the style.
     */
    @Override
    public void onStyleSelected(AmbilightSetting primarySetting, AmbilightSetting secondarySetting) {
        AmbilightPresenter ambilightPresenter = this.presenter;
        ambilightPresenter.colorConfig.hueColor = primarySetting;
        ambilightPresenter.colorConfig.colorDelta = secondarySetting;
        ColorAmbilightStyle color_style = new ColorAmbilightStyle();
        color_style.colorSettings = ambilightPresenter.colorConfig;
        color_style.expert = true;
        color_style.mode = AmbilightMode.FOLLOW_COLOR;
        ambilightPresenter.lastConfig = color_style;
        ambilightPresenter.pendingRequest.style = ambilightPresenter.lastConfig;
        ambilightPresenter.pendingRequest.title = "ambilight_follow_color";
        ambilightPresenter.pendingRequest.index = ambilightPresenter.selectableCount(ambilightPresenter.activeModeIndex);
        ambilightPresenter.pendingRequest.enabled = true;
        AmbilightUtils.saveState(ambilightPresenter.pendingRequest);
        ambilightPresenter.sendConfig(color_style);
    }

    /**
     * Colours may arrive off the UI thread, so they are applied through a runnable, which takes
     * the corners in the order left-top, left-bottom, right-top, right-bottom.
     */
    @Override
    public void onColorsChanged(RgbColor lefttop, RgbColor righttop, RgbColor leftbottom, RgbColor rightbottom) {
        if (this.launcherActivity != null) {
            this.launcherActivity.runOnUiThread(
                    new ApplyColorsToTvRunnable(this, lefttop, leftbottom, righttop, rightbottom));
        }
    }

    /**
     * Always reports not ready.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Acts on a user mode change only when the position differs and no configuration change is
     * pending. Then it makes the mode active in the presenter, rebuilds the controls and sets the
     * title. Either way it resets the flag, hands the selected card's gradient view to the adapter
     * and refreshes the preset sub label.
     */
    @Override
    public void onItemSelected(View view, int position) {
        if (this.selectedIndex != position && !this.configChanged) {
            this.selectedIndex = position;
            this.presenter.setActiveIndex(position);
            updateModeControls(position);
            openScreenForMode(this.presenter.modeNameAt(position));
        }
        this.configChanged = false;
        this.modeAdapter.gradientView = (FourColorGradient) view;
        this.modeAdapter.setSubLabel(this.presenter.presetLabel(this.selectedIndex));
    }

    /**
     * A null message falls back to the generic fetch-failed text. Any exception is swallowed, such
     * as one thrown by getResources when the fragment is not attached.
     */
    @Override
    public void showError(String message) {
        try {
            if (message != null) {
                showErrorMessage(message);
            } else if (getResources() != null) {
                showErrorMessage(getResources().getString(R.string.alh_info_fetch_failed));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the lounge-off display with the message to the UI thread; it is skipped when the view
     * is gone.
     */
    @Override
    public void showMessage(String message) {
        if (getView() != null) {
            this.launcherActivity.runOnUiThread(new LoungeOffRunnable(this, message));
        }
    }

    /**
     * Ending the loading state redisplays the fetching-status layout.
     */
    @Override
    public void hideLoading() {
        showFetchingStatus();
    }

    /**
     * Detached list items need no handling, so this callback is empty.
     */
    @Override
    public void onItemDetached(ViewGroup parent, View item) {

    }
}
