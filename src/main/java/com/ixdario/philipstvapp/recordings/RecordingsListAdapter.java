/*
 * Adapts the saved and scheduled recordings of the selected TV to an expandable list with exactly
 * two groups: group 0 lays saved recordings out two per grid row, and group 1 lists scheduled
 * recordings one per row. notifyDataSetChanged reloads both lists from dataManager's
 * recordingManager and collapses both groups, while setExpanded and setCollapsed change one
 * group's flag in expandedStates without reloading. getChildrenCount, getChildType and
 * getChildView must agree on which child position is a data row, the "more"/"less" toggle row or
 * the empty-state row, because the list recycles views by the type getChildType reports. Until
 * dataManager is assigned, both groups count as having no recordings and show the empty view.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ItemListSelection;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

import java.util.List;

public final class RecordingsListAdapter extends
        BaseExpandableListAdapter {


    private final Context context;
    /**
     * Not read anywhere in this adapter.
     */
    RecordingTileListener helper;
    /**
     * Expanded flag per group position; false means the group shows at most two data rows plus a
     * toggle.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();
    TvDataManager dataManager;
    /**
     * Playback position applied to the progress bar of the recording that matches the selected PVR
     * item; in the same unit as endTime minus startTime.
     */
    int progress = 0;

    private List savedRecordings = null;
    private List scheduledRecordings = null;

    public RecordingsListAdapter(Context context) {
        this.context = context;


        // getGroupCount is constant, so this seeds both groups as collapsed; no lists are loaded
        // yet because dataManager is still null.
        expandedStates.clear();
        for (int i = 0; i < getGroupCount(); i++) {
            expandedStates.put(i, false);
        }

    }

    /**
     * Fills one of the two tiles of a grid row; col is an index into savedRecordings, not a child
     * position, so an even index fills the left tile and an odd index fills the right one.
     */
    private View bindRow(int group, int col, View row) {
        Recording bp = (Recording) getChild(group, col);


        RelativeLayout imageContainer = null;
        HybridImageView image = null;
        TextView inforTitle = null;
        TextView contentTitle = null;
        TextView date = null;
        ProgressBar progressBar = null;


        // Tiles use the same aspect-ratio setup on both sides and differ only in which view IDs
        // they look up.
        if (col % 2 == 0) {
            imageContainer = (RelativeLayout) row.findViewById(R.id.grid_one);

            ((AspectRatioLayout) imageContainer).setAspectRatioMode(1);
            ((AspectRatioLayout) imageContainer).setVideoSize(context.getResources().getInteger(R.integer.record_saved_grid_tile_aspect_ration_width), context.getResources().getInteger(R.integer.record_saved_grid_tile_aspect_ration_height));

            if (bp == null) {

                // INVISIBLE rather than GONE keeps the empty slot's width, so a lone last
                // recording stays in the left column instead of stretching. With 5 recordings, row
                // 2 binds indices 4 and 5; index 5 gives null and only the right tile is hidden.
                imageContainer.setVisibility(View.INVISIBLE);
                return null;
            } else {
                imageContainer.setVisibility(View.VISIBLE);
            }
            image = (HybridImageView) imageContainer.findViewById(R.id.grid_one_tile);
            contentTitle = (TextView) imageContainer.findViewById(R.id.grid_one_content_title);
            inforTitle = (TextView) imageContainer.findViewById(R.id.grid_one_subcontent_title);
            date = (TextView) imageContainer.findViewById(R.id.grid_one_datetime);
            progressBar = (ProgressBar) imageContainer.findViewById(R.id.play_progress_one);

        } else {
            imageContainer = (RelativeLayout) row.findViewById(R.id.grid_two);

            ((AspectRatioLayout) imageContainer).setAspectRatioMode(1);
            ((AspectRatioLayout) imageContainer).setVideoSize(context.getResources().getInteger(R.integer.record_saved_grid_tile_aspect_ration_width), context.getResources().getInteger(R.integer.record_saved_grid_tile_aspect_ration_height));

            if (bp == null) {

                imageContainer.setVisibility(View.INVISIBLE);
                return null;
            } else {
                imageContainer.setVisibility(View.VISIBLE);
            }
            image = (HybridImageView) imageContainer.findViewById(R.id.grid_two_tile);
            contentTitle = (TextView) imageContainer.findViewById(R.id.grid_two_content_title);
            inforTitle = (TextView) imageContainer.findViewById(R.id.grid_two_subcontent_title);
            date = (TextView) imageContainer.findViewById(R.id.grid_two_datetime);
            progressBar = (ProgressBar) imageContainer.findViewById(R.id.play_progress_two);
        }


        AppEngine app = AppEngine.getInstance();
        int textColor = com.ixdario.philipstvapp.utils.AppUtils.getColor(context.getResources(), R.color.rec_success);
        if (app != null) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setDefaultImageResId(R.drawable.cd_placeholder);
            image.setErrorImageResId(R.drawable.cd_placeholder);

            image.setImageUrl(null, app.remoteManager.certImageLoader);
            // The tile image URL comes from RecordingScheduler.getRecordingStatus for this
            // recording; the placeholder is shown on default and on error.
            image.setImageUrl(RecordingScheduler.getRecordingStatus(bp), RecordingScheduler.getRequestQueue());
            com.ixdario.philipstvapp.utils.AppUtils.setImageBitmap((View) image, (Bitmap) null);
        } else {
            image.setImageResource(R.drawable.cd_placeholder);
        }


        contentTitle.setTextColor(textColor);

        String content = bp.title;
        String info = bp.subtitle;

        // Title fallback chain: title, then episodeTitle with the subtitle as the second line,
        // then subtitle alone with no second line. The literal text "null" counts as empty.
        if ((TextUtils.isEmpty(content) || content.trim().equals("null"))) {
            content = ((Recording) bp).episodeTitle;

            info = bp.subtitle;

        }
        if (TextUtils.isEmpty(content) || content.trim().equals("null")) {
            // Clearing info here keeps the subtitle from showing on both lines; e.g. title "null",
            // empty episodeTitle and subtitle "News" shows only "News".
            content = bp.subtitle;
            info = "";
        }


        if (TextUtils.isEmpty(content) || content.trim().equals("null")) {
            contentTitle.setVisibility(View.GONE);
        } else {
            contentTitle.setText(content);
            contentTitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(info) || info.trim().equals("null")) {
            inforTitle.setVisibility(View.GONE);
        } else {
            inforTitle.setText(info);
            inforTitle.setVisibility(View.VISIBLE);
        }


        // startTime is in seconds, so it is scaled to milliseconds for formatting; 0 means no
        // known start and leaves the date blank.
        if (bp.startTime != 0) {
            date.setText(com.ixdario.philipstvapp.utils.AppUtils.formatDate(bp.startTime * 1000l,
                    "dd MMM- hh:mm"));
        } else {
            date.setText("");
        }

        if (app != null) {
            AppDevice dev = (AppDevice) app.selectedDevice;
            if (dev != null) {

                ItemListSelection itemSelected = (ItemListSelection) dev.tadState;
                // The progress bar is only considered when the selected device's state is an
                // ItemListSelection whose item is a PVR recording.
                if (itemSelected != null && itemSelected.favoriteListItem.type == ItemListType.PVR_RECORDING) {
                    String id = bp.recordingId;
                    String channelId = itemSelected.favoriteListItem.itemId;

                    if (id != null && channelId != null) {
                        // IDs are compared without the "R_" prefix and case-insensitively, so a
                        // recordingId of "R_42" matches an itemId of "42".
                        id = id.replace("R_", "");
                        channelId = channelId.replace("R_", "");
                        if (channelId.equalsIgnoreCase(id)) {
                            // The maximum is the recording length in seconds, so progress must be
                            // in seconds too.
                            progressBar.setMax((int) (bp.endTime - bp.startTime));
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);

                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }


                }

            }
        }

        // Each bind resets the tag and attaches fresh listeners carrying the current group and
        // index, so a recycled tile never reports an old position.
        imageContainer.setTag(false);

        image.setOnClickListener(new TileClickListener(this, imageContainer, group, col));
        image.setOnLongClickListener(new TileLongClickListener(this, imageContainer, group, col));

        return row;
    }

    /**
     * Binds one scheduled recording; col is both the child position and the index into
     * scheduledRecordings, because group 1 has one recording per row.
     */
    private View bindRemoteRow(View row, int group, int col, ViewGroup parent) {
        // discard recycled views that were inflated from another layout
        if ((row == null)
                || (row != null && row.findViewById(R.id.reminders_cancel) == null)) {
            row = null;
        }
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.scheduled_rec_list_item_row, parent,
                    false);

        }
        // The row click, the cancel area click and the row long click each get their own listener
        // bound to this group and col.
        row.setOnClickListener(new TileActionClickListener(this, group, col));

        View cancelLayout = row.findViewById(R.id.reminders_cancel);
        cancelLayout.setOnClickListener(new TileSelectClickListener(this, group, col));
        row.setOnLongClickListener(new TileSelectLongClickListener(this, group, col));
        HybridImageView image = (HybridImageView) row
                .findViewById(R.id.content_tile);
        TextView programName = (TextView) row
                .findViewById(R.id.content_info_program_name);
        TextView channelName = (TextView) row
                .findViewById(R.id.content_info_channel_name);
        TextView dateTimeText = (TextView) row
                .findViewById(R.id.content_info_date_time);


        Recording bp = (Recording) getChild(group, col);
        String channelNameStr = "";
        if (bp != null) {
            boolean isTitle = false;

            image.setDefaultImageResId(R.drawable.cd_placeholder);
            image.setErrorImageResId(R.drawable.cd_placeholder);
            AppEngine app = AppEngine.getInstance();
            if (app != null) {
                image.setImageUrl(null, RecordingScheduler.getRequestQueue());
                image.setImageUrl(RecordingScheduler.getRecordingStatus(bp), RecordingScheduler.getRequestQueue());

            } else {
                image.setImageResource(R.drawable.cd_placeholder);
            }

            String title = bp.title;
            // Same "null"-as-empty rule as the grid tiles, but the fallback stops at episodeTitle
            // here.
            if ((TextUtils.isEmpty(title) || title.trim().equals("null"))) {

                title = ((Recording) bp).episodeTitle;
            }

            // Without a usable title the subtitle becomes the program name and isTitle stays
            // false, so the channel line is not written. With a title, the subtitle moves to the
            // channel line.
            if (title == null || title.trim().length() <= 0
                    || title.equals("null")) {
                channelNameStr = bp.subtitle;
                programName.setText(channelNameStr);
            } else {
                isTitle = true;
                channelNameStr = bp.subtitle;
                programName.setText(title);
            }



            if (bp.startTime != 0) {
                dateTimeText.setText(com.ixdario.philipstvapp.utils.AppUtils.formatDate(bp.startTime * 1000l,
                        "dd MMM- hh:mm"));
            } else {
                dateTimeText.setText("");
            }
            // An empty subtitle is replaced by the channel's name, looked up by channelId on the
            // selected device's TV data manager; an unknown channel gives an empty string.
            if ((channelNameStr == null || channelNameStr.isEmpty() || channelNameStr
                    .equalsIgnoreCase("null")) && app != null) {
                AppDevice dev = (AppDevice) app.selectedDevice;
                if (dev != null) {
                    TvDataManager manager = (TvDataManager) dev
                            .getCapability(ServiceType.TV_DATA_MANAGER);
                    Channel2 channel = manager.getChannelForId(bp.channelId);
                    if (channel != null) {
                        channelNameStr = channel.getName();
                    } else {
                        channelNameStr = "";
                    }
                }
            }

            if (channelNameStr != null && isTitle) {
                channelName.setText(channelNameStr);
            }

        }

        final View divider = row.findViewById(R.id.scheduled_rec_divider);
        if (divider != null) {

            // Divider rule: hidden under index 1 and under the last scheduled recording, but shown
            // again under index 1 when the group has more than three children. With 2 recordings,
            // index 1 is hidden; collapsed with 5 (3 children), index 1 is hidden; expanded with 5
            // (6 children), index 1 is shown and index 4 is hidden.
            if (col == 1 || col == (scheduledRecordings.size() - 1)) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            if (getChildrenCount(group) > 3) {
                if (col == 1) {
                    divider.setVisibility(View.VISIBLE);
                }
            }


        }
        // The background is reset every time, so a recycled row never keeps a colour set on it
        // earlier.
        row.setBackgroundColor(Color.TRANSPARENT);
        return row;
    }

    /**
     * Recycles convertView without checking its layout; this relies on getChildType reporting type
     * 0 only for grid rows.
     */
    private View bindGridRow(View row, ViewGroup parent, int group, int rowIndex) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.recording_grid_row, parent, false);
        }
        // each grid row shows two saved recordings side by side
        bindRow(group, rowIndex * 2, row);
        bindRow(group, rowIndex * 2 + 1, row);
        return row;
    }


    /**
     * True when at least one saved recording is loaded; false while dataManager or the list is
     * null.
     */
    private boolean hasSavedRecordings() {
        return getRecordingCount(0) > 0;
    }

    /**
     * Unlike the saved check, this asks dataManager.getRecordingIndex(0) rather than the size of
     * the loaded scheduledRecordings list.
     */
    private boolean hasScheduledRecordings() {
        return (dataManager != null) && (dataManager.getRecordingIndex(0)) > 0;
    }

    /**
     * Number of data rows when fully shown: for group 0 the recording count is rounded up to
     * pairs, so 5 recordings give 3 rows; for group 1 it is one per recording. Other groups give
     * 0.
     */
    private int visibleRowCount(int group) {
        int rows = 0;
        switch (group) {
            case 0:
                rows = getRecordingCount(group) / 2 + getRecordingCount(group)
                        % 2;
                break;
            case 1:
                rows = getRecordingCount(group);
                break;
        }

        return rows;
    }

    private boolean isExpanded(int group) {
        return expandedStates.get(group);
    }

    /**
     * The recording count is rounded up to even before comparing, so 3 or more recordings report a
     * toggle in either group. For saved groups of 3 or 4, getChildrenCount still returns only two
     * rows, so no toggle row is ever requested.
     */
    private boolean hasMoreToggle(int group) {
        int rows = getRecordingCount(group);
        rows = rows + rows % 2;

        switch (group) {
            case 0:
                return rows > 2;
            case 1:
                return rows > 2;
        }

        return false;
    }

    /**
     * Calls the superclass notify directly because this class's own override would reset every
     * group to collapsed and reload the lists.
     */
    public final void setExpanded(int groupPosition) {

        expandedStates.put(groupPosition, true);
        super.notifyDataSetChanged();
    }

    public final void setCollapsed(int groupPosition) {

        expandedStates.put(groupPosition, false);

        super.notifyDataSetChanged();
    }

    /**
     * Counts recordings, not rows; group 1 is counted whenever dataManager is set.
     */
    public final int getRecordingCount(int group) {
        int count = 0;
        switch (group) {
            case 0:
                if (dataManager != null && savedRecordings != null) {
                    count = savedRecordings.size();
                }
                break;
            case 1:
                if (dataManager != null) {
                    count = scheduledRecordings.size();
                }
                break;
        }

        return count;
    }

    @Override
    public final Object getChild(int group, int col) {
        // Any failed lookup, including an index past the end of the list, returns null; bindRow
        // relies on this to hide the spare right-hand tile.
        try {
            switch (group) {
                case 0:
                    return (dataManager == null) ? null : savedRecordings.get(col);
                case 1:
                    return (dataManager == null) ? null : scheduledRecordings.get(col);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return null;
    }

    @Override
    public final long getChildId(int group, int col) {
        return col;
    }

    /**
     * Types: 0 is a grid row, 1 is a scheduled row, 2 is the empty view and 3 is the toggle. When
     * collapsed, the toggle sits at position 2; when expanded, it sits one past the last data row,
     * so 7 saved recordings expanded give 4 rows and a toggle at position 4.
     */
    @Override
    public final int getChildType(int group, int col) {
        if ((group == 0 && !hasSavedRecordings())
                || (group == 1 && !hasScheduledRecordings())) {

            return 2;
        } else if (hasMoreToggle(group)) {
            if (!isExpanded(group) && col == 2) {
                return 3;
            } else
                if (col == visibleRowCount(group)) {
                    return 3;
                }
        }
        return group;
    }

    @Override
    public final int getChildTypeCount() {
        // Must match the four values getChildType can return.
        return 4;
    }

    @Override
    public final View getChildView(int group, int col, boolean isLastChild,
                                   View convertView, ViewGroup parent) {

        if (convertView != null) {
            // Drops any row click listener left on a recycled view before it is rebound.
            convertView.setOnClickListener(null);
        }

        View group_row = convertView;
        if (group == 0 && !hasSavedRecordings()) {
            group_row = bindEmptyView(convertView, parent);
        } else if (group == 1 && !hasScheduledRecordings()) {
            group_row = bindEmptyView(convertView, parent);
        } else {

            if (hasMoreToggle(group)) {

                if (!isExpanded(group) && col == 2) {


                    group_row = convertView;
                    if (group_row == null) {
                        LayoutInflater vi = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        group_row = vi.inflate(R.layout.exapand_collapse, parent,
                                false);

                        // The toggle height is applied only when the view is first inflated;
                        // recycled toggle rows keep it.
                        group_row
                                .getLayoutParams()
                                .height = context.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.record_expandcollapse_height);

                    }

                    TextView text = (TextView) group_row.findViewById(R.id.moreless_text);
                    ImageView icon = (ImageView) group_row.findViewById(R.id.moreless_icon);

                    // The "more" count is what the collapsed group hides: two grid rows show 4
                    // saved recordings, or two rows show 2 scheduled ones. For example, 9 saved
                    // recordings read "5 more".
                    int diff = getRecordingCount(group);
                    if (group == 0) {
                        diff -= 4;
                    } else {
                        diff -= 2;
                    }
                    text.setText(diff + " " + context.getResources().getString(R.string.search_list_more));
                    icon.setImageResource(R.drawable.mn_search_more_bt);

                    // The toggle listener gets the list, this row and the group.
                    group_row.setOnClickListener(new TileViewClickListener(this, parent, group_row, group));


                } else if (col == visibleRowCount(group)) {


                    group_row = convertView;
                    if (group_row == null) {
                        LayoutInflater vi = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        group_row = vi.inflate(R.layout.exapand_collapse, parent,
                                false);

                        group_row
                                .getLayoutParams()
                                .height = context.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.record_expandcollapse_height);

                    }

                    TextView text = (TextView) group_row.findViewById(R.id.moreless_text);
                    ImageView icon = (ImageView) group_row.findViewById(R.id.moreless_icon);


                    text.setText(R.string.search_list_less);
                    icon.setImageResource(R.drawable.mn_search_less_bt);

                    // Tapping "less" hands only the group to its listener.
                    group_row.setOnClickListener(new TilePositionClickListener(this, group));
                } else {


                    switch (group) {
                        case 0:
                            // For group 0, col here is a row position; bindGridRow turns it into
                            // two recording indices.
                            group_row = bindGridRow(convertView, parent, group, col);
                            break;
                        case 1:
                            group_row = bindRemoteRow(convertView, group, col, parent);
                            break;
                    }
                }


            } else {


                switch (group) {
                    case 0:
                        group_row = bindGridRow(convertView, parent, group, col);
                        break;
                    case 1:
                        group_row = bindRemoteRow(convertView, group, col, parent);
                        break;
                }
            }
        }

        return group_row;
    }

    @Override
    public final int getChildrenCount(int group) {

        int count;
        if ((group == 0 && !hasSavedRecordings())
                || (group == 1 && !hasScheduledRecordings())) {
            count = 1;
        } else {

            if (group == 0 && getRecordingCount(group) <= 4) {
                count = getRecordingCount(group) / 2 + getRecordingCount(group)
                        % 2;

            } else if (group == 1 && getRecordingCount(group) <= 2) {
                count = getRecordingCount(group);
            } else if (isExpanded(group)) {
                // all rows plus the "less" toggle
                switch (group) {
                    case 0:
                        count = getRecordingCount(group) / 2
                                + getRecordingCount(group) % 2 + 1;
                        break;
                    case 1:
                        count = getRecordingCount(group) + 1;
                        break;
                    default:
                        count = 1;
                }

            } else {
                count = 3;//default show 3 items
            }
        }

        return count;
    }

    @Override
    public final Object getGroup(int group) {
        return null;
    }

    @Override
    public final int getGroupCount() {
        return 2;
    }

    @Override
    public final long getGroupId(int group) {
        return group;
    }

    @Override
    public final View getGroupView(int group, boolean isExpanded,
                                   View row, ViewGroup parent) {

        // create the view if necessary
        TextView title;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.recordings_group, parent, false);

            title = (TextView) row.findViewById(R.id.title);

            row.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.record_header_height);
            title.setGravity(Gravity.CENTER);


        }
        title = (TextView) row.findViewById(R.id.title);
        View shadow = row.findViewById(R.id.shadow);
        // The shadow under the header is hidden for the saved group and shown for the scheduled
        // group.
        if (group == 0) {
            title.setText(R.string.recordings_saved);
            if (shadow != null) {
                shadow.setVisibility(View.GONE);
            }

        } else {

            if (shadow != null) {
                shadow.setVisibility(View.VISIBLE);
            }
            title.setText(R.string.recordings_scheduled);

        }

        ((ExpandableListView) parent).expandGroup(group);

        return row;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by both groups whenever one has no recordings.
     */
    private View bindEmptyView(View row, ViewGroup parent) {

        if (row == null) {

            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = vi.inflate(R.layout.no_recordings, parent, false);

            // Height is half of the parent height after removing both headers and both toggle
            // rows. For example, a parent of 1000 px with 80 px headers and 60 px toggles gives
            // (1000 − 160 − 120) / 2 = 360 px. It is computed only at inflation, from the parent's
            // height at that moment.
            int height = parent.getHeight();
            height -= (context.getResources().getDimensionPixelSize(R.dimen.record_header_height) * 2);
            height -= (context.getResources().getDimensionPixelSize(R.dimen.record_expandcollapse_height) * 2);
            height = (int) (height / 2);
            row.getLayoutParams().height = height;
        }

        final TextView no_data_error = (TextView) row.findViewById(R.id.no_data_error);
        if (no_data_error != null) {
            no_data_error.setText(R.string.recordings_no);
        }

        return row;
    }

    /**
     * Every refresh collapses both groups before reloading; the lists are only replaced when
     * dataManager is set, otherwise the previously loaded lists remain.
     */
    @Override
    public final void notifyDataSetChanged() {
        expandedStates.clear();
        for (int i = 0; i < getGroupCount(); i++) {

            expandedStates.put(i, false);
        }
        if (dataManager != null) {
            savedRecordings = dataManager.recordingManager.getRecordList();
            scheduledRecordings = dataManager.recordingManager.getScheduledList();

        }
        super.notifyDataSetChanged();
    }






}
