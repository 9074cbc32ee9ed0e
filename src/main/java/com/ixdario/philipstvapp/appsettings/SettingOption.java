package com.ixdario.philipstvapp.appsettings;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * The options of one setting (Screen.APPLOCK_OPTIONS): the language and video quality lists and the app lock switch.
 */
public class SettingOption extends Fragment {

    static final String TAG = SettingOption.class.getSimpleName();

    final OptionItem[] languages = ApplicationSettings.getLanguages();

    String[] videoQualities;

    JeevesLauncherActivity launcher;

    CompoundButton appLockSwitch;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        launcher = activity instanceof JeevesLauncherActivity ? (JeevesLauncherActivity) activity : null;
        videoQualities = getResources().getStringArray(R.array.video_qualities);
    }

    public void refreshAppLockState() {
        if (appLockSwitch != null) {
            appLockSwitch.setChecked(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
        }
    }
}
