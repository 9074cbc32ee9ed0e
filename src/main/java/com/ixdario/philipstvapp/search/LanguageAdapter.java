package com.ixdario.philipstvapp.search;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixdario.philipstvapp.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp.appsettings.OptionItem;

/**
 * Spinner adapter of the voice search languages: the labels of {@link ApplicationSettings#LANGUAGES}, in order,
 * so a spinner position is the index stored as {@code INT_VOICE_LANGUAGE}.
 */
final class LanguageAdapter extends ArrayAdapter<String> {

    LanguageAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        for (OptionItem item : ApplicationSettings.LANGUAGES) {
            add(item.label);
        }
    }
}
