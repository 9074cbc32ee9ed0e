/*
 * Item click handler for the video quality list: it refreshes the list, stores the clicked
 * position as the selected quality and posts a video-quality change event.
 */
package com.ixdario.philipstvapp.appsettings;

import android.view.View;
import android.widget.AdapterView;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * Listener to handle click event when a video quality item is selected in the list view
 */
final class VideoQualityItemClickListener implements AdapterView.OnItemClickListener {

    final SettingOption option;
    final VideoQualityAdapter adapter;

    VideoQualityItemClickListener(final SettingOption settingOption, final VideoQualityAdapter videoQualityAdapter) {
        super();
        this.option = settingOption;
        this.adapter = videoQualityAdapter;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The returned item is discarded; only the position is saved.
        adapter.getItem(position);
        final String str = SettingOption.TAG;
        ((VideoQualityAdapter) parent.getAdapter()).notifyDataSetChanged();
        // This is the same preference VideoQualityAdapter reads for the tick and
        // VideoQualityCheckedListener writes.
        Preferences.putInt(SettingKey.INT_VIDEO_QUALITY_SELECTED_POS, position);
        EventBus.post(EventType.SETTINGS_VIDEO_QUALITY_CHANGE);
    }
}
