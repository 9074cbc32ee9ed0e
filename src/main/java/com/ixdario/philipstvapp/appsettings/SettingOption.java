/*
 * Shows the options of one setting on a phone, picked by the SCREEN argument. onAttach stores the
 * launcher and the video quality labels before onCreateView runs. onCreateView then reads the
 * argument and builds either the app lock layout, with its switch and PIN change, or a ListView
 * with an adapter and click listener for the languages or the video qualities. With no arguments,
 * screen keeps its APPLOCK_OPTIONS default. Any screen other than APPLOCK_OPTIONS and
 * VOICE_LANGUAGE gets the video quality list.
 */
package com.ixdario.philipstvapp.appsettings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * The options of one setting on a phone, opened from its row of ApplicationSettings: the voice languages
 * (Screen.VOICE_LANGUAGE), the video qualities (Screen.VIDEO_QUALITY), or the app lock switch with the PIN change
 * (Screen.APPLOCK_OPTIONS).
 */
public class SettingOption extends Fragment {

    static final String TAG = SettingOption.class.getSimpleName();

    /**
     * ApplicationSettings.getLanguages returns its LANGUAGES array itself, so this field and
     * ApplicationSettings share one array.
     */
    final OptionItem[] languages = ApplicationSettings.getLanguages();

    String[] videoQualities;

    /**
     * Stays null when the host activity is not a JeevesLauncherActivity, so any use of it must
     * allow for null.
     */
    JeevesLauncherActivity launcher;

    CompoundButton appLockSwitch;

    /** The argument naming which setting's options are shown. */
    static final String SCREEN = "screen";

    /** Which setting's options are shown. */
    Screen screen = Screen.APPLOCK_OPTIONS;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        launcher = activity instanceof JeevesLauncherActivity ? (JeevesLauncherActivity) activity : null;
        // getResources needs an attached fragment, so the labels are read here, before any view is
        // created.
        videoQualities = getResources().getStringArray(R.array.video_qualities);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is read at each onCreateView, so a fragment recreated from saved state
        // shows the same setting again; without arguments the field keeps APPLOCK_OPTIONS.
        if (getArguments() != null) {
            screen = (Screen) getArguments().getSerializable(SCREEN);
        }
        if (screen == Screen.APPLOCK_OPTIONS) {
            View view = inflater.inflate(R.layout.app_lock_options, container, false);
            appLockSwitch = (CompoundButton) view.findViewById(R.id.app_lock_switch);
            // The stored state is set before the listener is attached, so showing it is not
            // handled as a user's change of the switch.
            refreshAppLockState();
            appLockSwitch.setOnCheckedChangeListener(new AppLockSwitchListener());
            view.findViewById(R.id.app_lock_change_password).setOnClickListener(new OptionChangePasswordClickListener(this));
            return view;
        }
        ListView list = (ListView) inflater.inflate(R.layout.setting_option_list, container, false);
        // The else branch takes VIDEO_QUALITY and every other screen except APPLOCK_OPTIONS.
        if (screen == Screen.VOICE_LANGUAGE) {
            LanguageAdapter adapter = new LanguageAdapter(this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new LanguageItemClickListener(this, adapter));
        } else {
            VideoQualityAdapter adapter = new VideoQualityAdapter(this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new VideoQualityItemClickListener(this, adapter));
        }
        return list;
    }

    /**
     * appLockSwitch is null before onCreateView and on the list screens, so this is then a no-op.
     */
    public void refreshAppLockState() {
        if (appLockSwitch != null) {
            appLockSwitch.setChecked(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
        }
    }
}
