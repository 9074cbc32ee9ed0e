/*
 * Item click handler for the voice language list: it refreshes the list, stores the clicked
 * language's code and position in preferences, then posts a voice-language change event.
 */
package com.ixdario.philipstvapp.appsettings;

import android.view.View;
import android.widget.AdapterView;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * Listener to handle click event when a menu item is selected in the language list shown listview.
 */
/* package */ final class LanguageItemClickListener implements AdapterView.OnItemClickListener {

    final SettingOption option;
    final LanguageAdapter adapter;

    LanguageItemClickListener(final SettingOption settingOption, final LanguageAdapter languageAdapter) {
        this.option = settingOption;
        this.adapter = languageAdapter;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        final String item = (String) adapter.getItem(position);
        final String str = SettingOption.TAG;
        ((LanguageAdapter) adapterView.getAdapter()).notifyDataSetChanged();

        // getItem returns the label; a null label skips the code update, but the position is still
        // saved below.
        if (item != null) {
            // The label is mapped to a language code, which is saved as the TV guide language.
            final String language = ApplicationSettings.getLanguageCode(item);
            final String str2 = SettingOption.TAG;
            Preferences.putString(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE, language);
        }

        // This position is what LanguageAdapter compares to choose the ticked row.
        Preferences.putInt(SettingKey.INT_VOICE_LANGUAGE, position);
        EventBus.post(EventType.SETTINGS_VOICE_LANGAUGE_CHANGE);
    }
}
