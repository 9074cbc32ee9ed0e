/*
 * Lists the reminders held on a ReminderViewFragment, one row per ProgramInfo in
 * fragment.reminders. It reads fragment.expiredReminders to hide the cancel button on reminders
 * that have expired. Each row shows a start time relative to today, a thumbnail whose URL is a
 * stored base URL plus the program ID, and the channel name and logo from the selected device's TV
 * data manager. getItem and getItemId return fixed values, so callers reach data through the
 * fragment's list by position.
 */
package com.ixdario.philipstvapp.recordings;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.LayoutConfig;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

final class ReminderListAdapter extends BaseAdapter {

    final ReminderViewFragment fragment;

    ReminderListAdapter(ReminderViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null reminders list is treated as empty.
        return fragment.reminders != null ? fragment.reminders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (null == row) {
            row = fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.reminders_list_item_row, parent, false);
        }

        final ProgramInfo program = (ProgramInfo) fragment.reminders.get(position);

        if (null != program) {

            final HybridImageView image = (HybridImageView) row.findViewById(R.id.content_tile);
            TextView contentName = (TextView) row.findViewById(R.id.content_info_program_name);
            TextView channelName = (TextView) row.findViewById(R.id.content_info_channel_name);
            TextView dateText = (TextView) row.findViewById(R.id.content_info_date_time);
            ImageView divider = (ImageView) row.findViewById(R.id.reminders_divider);

            // start time relative to today: today, tomorrow or day name within a week
            long startTime = program.startTime;
            long now = System.currentTimeMillis() / 1000L;
            String timeRange = AppUtils.formatTime(1000L * startTime) + "-"
                    + AppUtils.formatTime(program.endTime * 1000L);
            String dateTime;
            if (startTime > now && startTime < AppUtils.getDayStartSeconds(1000L * now) + 86400L) {
                // The wide layout joins the day and time range on one line with a dash; the narrow
                // layout puts them on two lines.
                if (LayoutConfig.isWideLayout()) {
                    dateTime = fragment.getResources().getString(R.string.lp_epg_today) + "-" + timeRange;
                } else {
                    dateTime = fragment.getResources().getString(R.string.lp_epg_today) + "\n" + timeRange;
                }
            } else if (startTime >= AppUtils.getDayStartSeconds(1000L * now) + 86400L
                    && startTime < AppUtils.getDayStartSeconds(1000L * now) + 172800L) {
                if (LayoutConfig.isWideLayout()) {
                    dateTime = fragment.getResources().getString(R.string.lp_epg_tomorrow) + "-" + timeRange;
                } else {
                    dateTime = fragment.getResources().getString(R.string.lp_epg_tomorrow) + "\n" + timeRange;
                }
            } else if (startTime < AppUtils.getDayStartSeconds(now * 1000L) + 604800L) {
                if (LayoutConfig.isWideLayout()) {
                    dateTime = AppUtils.formatDay(fragment.getActivity(), startTime * 1000L) + " - " + timeRange;
                } else {
                    dateTime = AppUtils.formatDay(fragment.getActivity(), startTime * 1000L) + "\n" + timeRange;
                }
            } else {
                dateTime = null;
            }
            if (dateTime != null) {
                dateText.setText(dateTime);
            }

            final ImageView cancel = (ImageView) row.findViewById(R.id.reminders_cancel);
            cancel.setOnClickListener(new RecordingDeleteClickListener(this, position));

            cancel.setVisibility(View.VISIBLE);
            // The cancel button is shown by default and hidden when any expired reminder has the
            // same program ID.
            for (ProgramInfo item : (List<ProgramInfo>) fragment.expiredReminders) {
                if (item.programId == program.programId) {
                    cancel.setVisibility(View.GONE);
                }
            }

            final String eventId = String.valueOf(program.programId);
            final String contentUrlStart = Preferences.getString(SettingKey.RCID_BASETHUMBNAIL_URL);
            // The thumbnail URL is the base from preferences with the program ID appended.
            final String contentUrl = contentUrlStart + eventId;

            image.setErrorImageResId(R.drawable.pl_video_ph);

            if (fragment.getEngine() != null) {
                image.setImageUrl(contentUrl, fragment.getEngine().remoteManager.certImageLoader);
            }

            contentName.setText(program.title);

            AppEngine ae = fragment.getEngine();
            if (ae != null && ae.selectedDevice != null) {

                TvDataManager manager = (TvDataManager) ae.selectedDevice.getCapability(
                        ServiceType.TV_DATA_MANAGER);
                Channel2 channel = manager.findChannelById(program.scid);
                if (channel == null) {
                    // When the channel cannot be found, the row is returned as it is, without a
                    // channel name or logo.
                    return row;
                }

                String iconUrl = manager.getChannelIdOf(channel.getId());

                if (channel != null) {
                    channelName.setText(channel.getName());
                    // A usable channel logo replaces the placeholder as the image shown on load
                    // failure.
                    Bitmap channelLogo = manager.getChannelLogo(channel, iconUrl);
                    if (channelLogo != null && !channelLogo.isRecycled()) {
                        image.setErrorImageBitmap(channelLogo);
                    }
                    image.setErrorImageResId(0);
                }
            }

            // The last row has no divider under it.
            divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        }
        return row;
    }
}
