/*
 * Reacts to a pick in the language spinner. It shows the chosen name on the language button and
 * stores that language's code as the TV guide language. It also stores the spinner position as the
 * voice language index and posts a voice-language change event.
 */
package com.ixdario.philipstvapp.search;

import android.view.View;
import android.widget.AdapterView;

import com.ixdario.philipstvapp.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

final class LanguageSelectionListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final Searchlayout layout;

    LanguageSelectionListener(Searchlayout searchlayout)
    {
        layout = searchlayout;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        String selectedItem = (String)layout.languageSpinner.getSelectedItem();
        if(selectedItem != null)
        {
            layout.languageButton.setText(selectedItem);
            String s = ApplicationSettings.getLanguageCode(selectedItem);
            Preferences.put(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE, s);
        }
        // This also runs when no item text was found, in which case the guide language code keeps
        // its old value while the index changes.
        Preferences.put(SettingKey.INT_VOICE_LANGUAGE, position);
        EventBus.post(EventType.SETTINGS_VOICE_LANGAUGE_CHANGE);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
