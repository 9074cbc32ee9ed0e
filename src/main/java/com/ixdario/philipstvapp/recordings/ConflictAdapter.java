/*
 * Lists the ways a recording conflict can be resolved, one row per resolution group. The
 * constructor buckets the conflict's recordings by group id into a map and copies the keys into an
 * array, so a list position indexes the array and then the map. getView summarises each group in
 * one of two ways. A partial-recording entry gives a "Partially record" message with a time range.
 * Delete entries are joined into a "Cancel ..." line of programme names, each found through a
 * chain of fallbacks. The row's radio button mirrors the ListView's checked state.
 */
package com.ixdario.philipstvapp.recordings;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConflictAdapter extends BaseAdapter {

    private static final String TAG = ConflictAdapter.class.getSimpleName();
    /**
     * Maps a group id to its list of recordings, kept in input order; recordings that share an id
     * land in the same list.
     */
    private final Map groups = new HashMap();
    /**
     * Row order comes from HashMap iteration, so it is not the input order. groups is filled only
     * in the constructor, so keys and groups stay the same size.
     */
    private String[] keys;
    private final ConflictInfo schedule;

    public ConflictAdapter(final ConflictInfo schedule) {
        this.schedule = schedule;
        groupRecordings(schedule.recordings);
    }

    /**
     * Example: group ids A, B, A give two groups, A holding two recordings and B holding one, and
     * a keys array of length two.
     */
    private void groupRecordings(final List scheduledRecordings) {
        // Group the recordings by their group id
        for (final Recording r : (List<Recording>) scheduledRecordings) {
            final String groupId = r.groupId;
            if (groups.get(groupId) == null) {
                groups.put(groupId, new ArrayList());
            }
            new StringBuilder("prepareDisplayList()==> ").append(groupId).append(" --Add--").append(r.toString());
            ((ArrayList) groups.get(groupId)).add(r);
        }

        keys = (String[]) groups.keySet().toArray(new String[groups.size()]);
    }

    public final List getGroup(final int i) {
        return (List) groups.get(keys[i]);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(final int i) {
        return getGroup(i);
    }

    @Override
    public long getItemId(final int i) {
        return 0L;
    }

    @Override
    public View getView(final int groupPosition, final View view,
            final ViewGroup parent) {
        // A new row inflates the layout and caches its child views in a holder set as the tag. A
        // recycled row reuses that holder, so every view below is reset on each bind.
        ConflictViewHolder holder = null;
        View v = view;
        if (v == null) {
            final LayoutInflater inflater
                    = LayoutInflater.from(DeviceUtils.getContext());
            v = inflater.inflate(R.layout.recording_conflictv6_list_item, parent,
                    false);
            holder = new ConflictViewHolder();
            holder.radioSelect = (RadioButton) v
                    .findViewById(R.id.radio_select);
            holder.resolutionMsg = (TextView) v
                    .findViewById(R.id.text_resolution_msg);
            holder.actionText = (TextView) v.findViewById(R.id.text_action);
            holder.overlapTime = (TextView) v
                    .findViewById(R.id.text_overlap_time);
            holder.partialBar = (ImageView) v
                    .findViewById(R.id.partial_rec_bar);
            v.setTag(holder);
        } else {
            holder = (ConflictViewHolder) v.getTag();
        }

        // Which radio button shows selected comes from the ListView's choice state, not from the
        // adapter; parent must be a ListView.
        final boolean isChecked = ((ListView) parent).isItemChecked(groupPosition);
        final List group = getGroup(groupPosition);
        // A title that is empty, or is the text "null" in any case, falls back to the subtitle.
        String chan = this.schedule.title;
        if (TextUtils.isEmpty(chan) || chan.equalsIgnoreCase("null")) {
            chan = this.schedule.subtitle;
        }
        String msg = "Schedule " + chan;
        String actionText = "";
        String timeText = "";
        // Visibilities are reset first because a recycled row may still show the partial layout
        // left by another group.
        holder.partialBar.setVisibility(View.GONE);
        holder.actionText.setVisibility(View.VISIBLE);
        holder.overlapTime.setVisibility(View.VISIBLE);
        for (int i = 0; i < group.size(); i++) {
            final Recording rec = (Recording) group.get(i);
            // A partial entry overwrites msg and timeText, so if a group holds several, the last
            // one's times are shown.
            if (rec.resolveAction.equalsIgnoreCase("resolve_action_partial_recording")) {
                msg = "Partially record " + chan;
                // Times are stored in seconds and multiplied by 1000 before formatting; for
                // example, startTime 3600 becomes 3,600,000 ms.
                timeText = AppUtils.formatTime(rec.startTime * 1000L, "hh:mm a") + " - " + AppUtils.formatTime(rec.endTime * 1000L, "hh:mm a");
                actionText += "Conflict: % overlapped";
                holder.partialBar.setVisibility(View.VISIBLE);
                holder.actionText.setVisibility(View.GONE);
            } else if (rec.resolveAction.equalsIgnoreCase("resolve_action_delete")) {
                // Names are tried in this order: the recording's title, then its name, then the
                // TV's scheduled item with the same recordingId (its title, then name, then its
                // channel's name). Each step accepts only non-empty text other than "null". With
                // no selected device, the TV lookup is skipped.
                String rName = rec.title;
                if (TextUtils.isEmpty(rName) || rName.trim().equals("null")) {
                    rName = rec.name;
                }
                if (TextUtils.isEmpty(rName) || rName.equalsIgnoreCase("null")) {
                    final AppDevice sd = AppEngine.getInstance().selectedDevice;
                    if (sd != null) {
                        final TvDataManager tvdManager = (TvDataManager) sd.getCapability(ServiceType.TV_DATA_MANAGER);
                        final Recording scheduleRec = tvdManager.getScheduledItemById(rec.recordingId);
                        if (scheduleRec != null) {
                            rName = scheduleRec.title;
                            if (TextUtils.isEmpty(rName) || rName.trim().equals("null")) {
                                rName = scheduleRec.name;
                            }
                            if (TextUtils.isEmpty(rName) || rName.trim().equals("null")) {
                                final Channel2 ch = tvdManager.getChannelForId(scheduleRec.channelId);
                                if (ch != null) {
                                    rName = ch.getName();
                                }
                            }
                        }
                    }
                }
                // Example: a delete group whose names resolve to News and Film gives "Cancel News,
                // Film". A name that stays empty is left out.
                if (!TextUtils.isEmpty(rName) && !rName.trim().equals("null")) {
                    if (i == 0) {
                        actionText = "Cancel ";
                    }
                    actionText += rName;
                    if (i != group.size() - 1) {
                        actionText += ", ";
                    }
                }
                holder.overlapTime.setVisibility(View.GONE);
            }
        }
        holder.radioSelect.setChecked(isChecked);
        holder.resolutionMsg.setText(msg);
        holder.actionText.setText(actionText);
        holder.overlapTime.setText(timeText);
        return v;
    }

}
