/*
 * List adapter for the voice language choices of a SettingOption: each row shows a language label,
 * and the row whose index matches the stored voice-language preference gets a tick and black text.
 */
package com.ixdario.philipstvapp.appsettings;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

final class LanguageAdapter extends BaseAdapter {

    final SettingOption option;

    LanguageAdapter(final SettingOption settingOption) {
        super();
        option = settingOption;
    }

    @Override
    public final int getCount() {
        return option.languages.length;
    }

    @Override
    public final Object getItem(final int position) {
        // Returns the label string, which LanguageItemClickListener maps to a language code.
        return option.languages[position].label;
    }

    @Override
    public final long getItemId(final int position) {
        // Every id is zero, so clicks are told apart by position only.
        return 0;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when the list passes no recycled view to reuse.
            view = option.getActivity().getLayoutInflater().inflate(R.layout.item_language, parent, false);
        }

        final TextView nameView = (TextView) view.findViewById(R.id.language);
        nameView.setText(option.languages[position].label);

        final ImageView tickView = (ImageView) view.findViewById(R.id.tick_mark);
        // The preference holds a list position, e.g. a stored 2 ticks the third row, so reordering
        // the languages array changes which entry looks selected.
        if (Preferences.getInt(SettingKey.INT_VOICE_LANGUAGE) == position) {
            tickView.setVisibility(View.VISIBLE);
            nameView.setTextColor(Color.BLACK);
        } else {
            tickView.setVisibility(View.GONE);
            nameView.setTextColor(AppUtils.getColor(option.getResources(), R.color.gray_text));
        }
        return view;
    }
}
