package com.ixdario.philipstvapp.appsettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * Application settings screen (Screen.SETTINGS, opened by the left panel's settings button): the TV list, the voice
 * language, the video quality, the app lock, file sharing and About; holds the voice/TV guide languages the app
 * supports. A tablet sets the video quality, the app lock and file sharing in their rows; a phone opens the
 * options of the row tapped (SettingOption) and switches file sharing with a tap on its row.
 */
public class ApplicationSettings extends Fragment implements View.OnClickListener {

    private static final String TAG = ApplicationSettings.class.getSimpleName();

    /**
     * Supported languages: key is the system language, label is shown to the user (and matched against the TV's
     * language label), value is the TV guide / voice language code.
     */
    public static final OptionItem[] LANGUAGES = {
            new OptionItem("nl", "Dutch", "nld-NLD"),
            new OptionItem("en", "English", "eng-GBR"),
            new OptionItem("fr", "French", "fra-FRA"),
            new OptionItem("de", "German", "deu-DEU"),
            new OptionItem("it", "Italian", "ita-ITA"),
            new OptionItem("ru", "Russian", "rus-RUS"),
            new OptionItem("es", "Spanish", "spa-ESP")
    };

    TextView videoQualityText;

    SettingItem currentItem;

    CompoundButton appLockSwitch;

    private TextView languageText;

    private TextView appLockText;

    private View fileSharing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_settings, container, false);
        boolean tablet = DeviceUtils.isTablet();
        int[] rows = { R.id.settings_pair_tv, R.id.settings_voice_language, R.id.settings_video_quality,
                R.id.settings_app_lock, R.id.settings_file_sharing, R.id.settings_about };
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }
        languageText = (TextView) view.findViewById(R.id.settings_voice_language_value);
        videoQualityText = (TextView) view.findViewById(R.id.settings_video_quality_value);
        appLockText = (TextView) view.findViewById(R.id.settings_app_lock_value);
        fileSharing = view.findViewById(R.id.settings_file_sharing);

        View videoQuality = view.findViewById(R.id.settings_video_quality);
        videoQuality.setTag(ExpandState.CLOSE);
        RadioGroup qualities = (RadioGroup) view.findViewById(R.id.video_quality_radio);
        qualities.check(Preferences.getInt(SettingKey.INT_VIDEO_QUALITY_SELECTED_POS) == 1 ? R.id.video_quality_low
                : R.id.video_quality_high);
        qualities.setOnCheckedChangeListener(new VideoQualityCheckedListener(this, videoQuality));
        appLockSwitch = (CompoundButton) view.findViewById(R.id.app_lock_switch);
        refreshAppLockState();
        appLockSwitch.setOnCheckedChangeListener(new AppLockSwitchListener());
        View changePassword = view.findViewById(R.id.app_lock_change_password);
        changePassword.setOnClickListener(new ChangePasswordClickListener(this));

        int inline = tablet ? View.VISIBLE : View.GONE;
        qualities.setVisibility(inline);
        appLockSwitch.setVisibility(inline);
        changePassword.setVisibility(inline);
        appLockText.setVisibility(tablet ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int language = Preferences.getInt(SettingKey.INT_VOICE_LANGUAGE);
        languageText.setText(language >= 0 && language < LANGUAGES.length ? LANGUAGES[language].label : "");
        String[] qualities = getResources().getStringArray(R.array.video_qualities);
        videoQualityText.setText(qualities[Preferences.getInt(SettingKey.INT_VIDEO_QUALITY_SELECTED_POS) == 1 ? 1 : 0]);
        refreshAppLockState();
    }

    @Override
    public void onClick(View view) {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) getActivity();
        boolean tablet = DeviceUtils.isTablet();
        switch (view.getId()) {
            case R.id.settings_pair_tv:
                launcher.showPairTv();
                break;
            case R.id.settings_voice_language:
                showOption(launcher, Screen.VOICE_LANGUAGE);
                break;
            case R.id.settings_video_quality:
                if (!tablet) {
                    showOption(launcher, Screen.VIDEO_QUALITY);
                }
                break;
            case R.id.settings_app_lock:
                if (!tablet) {
                    showOption(launcher, Screen.APPLOCK_OPTIONS);
                }
                break;
            case R.id.settings_file_sharing:
                if (!tablet) {
                    // SettingsFileSharing keeps its switch hidden on a phone: the row's tap clicks it.
                    fileSharing.findViewById(R.id.item_file_sharing_toggle_button).performClick();
                    ((TextView) fileSharing.findViewById(R.id.item_file_sharing_selection_details)).setText(
                            Preferences.getBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS)
                                    ? R.string.settings_app_lock_on : R.string.settings_app_lock_off);
                }
                break;
            case R.id.settings_about:
                launcher.addFragmentToBackStack(new About(), R.id.main_container, Screen.SETTINGS_ABOUT.name());
                break;
            default:
                break;
        }
    }

    /** The options of one setting (its languages, its video qualities or the app lock), on top of the settings. */
    private static void showOption(JeevesLauncherActivity launcher, Screen screen) {
        SettingOption option = new SettingOption();
        Bundle arguments = new Bundle();
        arguments.putSerializable(SettingOption.SCREEN, screen); // kept when the fragment is recreated
        option.setArguments(arguments);
        launcher.addFragmentToBackStack(option, R.id.main_container, screen.name());
        launcher.setTopBarTitleFromMenu(screen);
    }

    public static OptionItem[] getLanguages() {
        return LANGUAGES;
    }

    /**
     * @return the language code of the language with the given label, English when it is not listed
     */
    public static String getLanguageCode(String label) {
        for (OptionItem item : LANGUAGES) {
            if (item.label.equals(label)) {
                return item.value;
            }
        }
        return LANGUAGES[1].value;
    }

    /**
     * @return the TV guide language code when voice search supports it, English otherwise
     */
    public static String toVoiceLanguageCode(String code) {
        for (OptionItem item : LANGUAGES) {
            if (item.value.equalsIgnoreCase(code)) {
                return item.value;
            }
        }
        return LANGUAGES[1].value;
    }

    public void refreshAppLockState() {
        if (appLockSwitch != null) {
            appLockSwitch.setChecked(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
        }
        if (appLockText != null) {
            appLockText.setText(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK) ? R.string.settings_app_lock_on
                    : R.string.settings_app_lock_off);
        }
    }
}
