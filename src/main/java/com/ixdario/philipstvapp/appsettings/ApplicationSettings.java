package com.ixdario.philipstvapp.appsettings;

import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * Application settings screen (tablet); holds the voice/TV guide languages the app supports.
 */
public class ApplicationSettings extends Fragment {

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
    }
}
