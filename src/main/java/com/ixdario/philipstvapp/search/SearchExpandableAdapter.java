/*
 * Lays out search results as an expandable list where each group is a BrowseItem adapter from a
 * keyed map, shown in the map's order. A group with more than four items starts collapsed, showing
 * four item rows plus a more row. When its state is expanded, it shows every item plus a trailing
 * less row, and clicks on those rows go to a PositionListener. setGroups loads the groups and
 * rebuilds the per-group state, and inflater and activity must be set before rows are drawn.
 * getGroupView opens every group as it is drawn, so the rows shown come from getChildrenCount and
 * this adapter's own state.
 */
package com.ixdario.philipstvapp.search;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ContentProviderService;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SearchExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Maps group position (Integer) to Boolean: true shows all items plus a less row, false shows
     * four items plus a more row. getChildrenCount unboxes this value, so every group position
     * needs an entry.
     */
    @SuppressLint("UseSparseArrays")
    private final Map expandedState = new HashMap();

    /**
     * Keys of groups in iteration order, where index i is group position i; initGroupState and
     * notifyDataSetChanged refresh it.
     */
    private Object[] groupKeys;

    private int groupCount = 0;

    /**
     * Set through setGroups as a LinkedHashMap copy; every value is cast to BrowseItem.
     */
    Map groups = null;

    /**
     * activity supplies the resources for group height and background, and inflater builds every
     * row; neither is set here, so both must be assigned before the list draws.
     */
    BaseFragmentActivity activity;

    LayoutInflater inflater;

    /**
     * Receives more/less row clicks through onMoreRowClicked; when it is null, those clicks do
     * nothing.
     */
    PositionListener listener;

    public SearchExpandableAdapter() {
        super();
        // groups is still null at this point, so this only resets the state to zero groups.
        initGroupState();
    }

    private View getChildRow(View view, BrowseItem item, int index, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.childrow, parent, false);
        }
        view.setAnimation(null);
        view.setClickable(false);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        // If the recycled view is not a child row layout, no title is found and a fresh child row
        // is inflated in its place.
        if (titleView == null) {
            view = inflater.inflate(R.layout.childrow, parent, false);
            titleView = (TextView) view.findViewById(R.id.title);
        }
        final TextView subTitleView = (TextView) view.findViewById(R.id.subtitle);

        final HybridImageView imageView = (HybridImageView) view
                .findViewById(R.id.search_data_icon);

        // Clears the recycled image and resets the URL before the group adapter's setImage chooses
        // the real thumbnail.
        imageView.setImageBitmap(null);
        titleView.setText(item.getName(index));
        subTitleView.setText(item.getTitle(index));

        imageView.setDefaultImageResId(R.drawable.cd_placeholder);
        imageView.setErrorImageResId(R.drawable.cd_placeholder);
        
        imageView.setImageUrl(null,
                BaseFragmentActivity.getAppEngine().remoteManager.defaultImageLoader);

        // Each group adapter picks its own thumbnail source, for example clid for the EPG adapters
        // and programId for recordings.
        item.setImage(imageView, index);

        return view;
    }

    private View getMoreRow(final ViewGroup parent, View view, final boolean isMore,
            final int groupPosition, final int position) {
        int items = 0;
        if (view == null) {
            view = inflater.inflate(R.layout.more_item, parent, false);
        }

        final TextView details = (TextView) view.findViewById(R.id.more_details);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_progress_bar);

        final ImageView imageView = (ImageView) view.findViewById(R.id.more_less_icon);
        // All setup happens only when the layout has the icon view; otherwise the row is returned
        // without text or click handling.
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            view.setClickable(true);
            
            // Hands this adapter, the row's widgets and its positions to
            // SearchResultClickListener, in the same order as the arguments of onMoreRowClicked.
            view.setOnClickListener(new SearchResultClickListener(this, isMore, details, progress, imageView, groupPosition, position));

            final BrowseItem item = (BrowseItem) groups.get(groupKeys[groupPosition]);

            items = item.getSize();

            String count;
            int bgColor;
            if (isMore) {
                // Only four items are visible when collapsed, so the label gives the hidden count:
                // a group of 7 reads 3 followed by the more string.
                count = String.valueOf(items - 4);
                bgColor = R.drawable.mn_search_more_bt;
                count = count + " " + view.getResources().getString(R.string.search_list_more);
            }
            else {
                bgColor = R.drawable.mn_search_less_bt;
                count = view.getResources().getString(R.string.search_list_less);
            }
            details.setText(count);
            imageView.setImageResource(bgColor);
        }
        return view;
    }

    private void initGroupState() {
        if (groups != null) {
            groupKeys = groups.keySet().toArray();
            groupCount = groupKeys.length;

            expandedState.clear();

            for (int i = 0, maxi = getGroupCount(); i < maxi; i++) {
                BrowseItem group = (BrowseItem) groups.get(groupKeys[i].toString());
                // Groups of up to four items need no more/less row and start expanded: sizes 3 and
                // 4 map to true, sizes 5 and up map to false.
                expandedState.put(i, group.getSize() <= 4 ? true : false);
            }
        }
        else {
            groupKeys = null;
            groupCount = 0;
            expandedState.clear();
        }

    }

    /**
     * Handles a click on the more/less row of a group
     */
    static void onMoreRowClicked(SearchExpandableAdapter adapter, boolean isMore, TextView details,
            ProgressBar progress, ImageView icon, int groupPosition, int position) {
        if (adapter.listener != null) {
            // A more click puts the row into a loading state (text, spinner shown, icon hidden)
            // and reports onPositionChanged; a less click reports onPositionSelected instead.
            if (isMore) {
                details.setText(R.string.search_loading);
                progress.setVisibility(View.VISIBLE);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                }
                adapter.listener.onPositionChanged(groupPosition, position);
            }
            else {
                adapter.listener.onPositionSelected(groupPosition, position);
            }
        }
    }

    private boolean isGroupExpanded(final int groupPosition) {
        boolean isExpanded = false;
        if (!expandedState.containsKey(groupPosition)) {
            isExpanded = getChildrenCount(groupPosition) > 4 ? false : true;
        }
        else {
            isExpanded = (Boolean) expandedState.get(groupPosition);
        }
        return isExpanded;
    }

    public final BrowseItem getGroupAdapter(final int groupPosition) {
        return (BrowseItem) groups.get(groupKeys[groupPosition]);
    }

    /**
     * Changes only the stored state; getChildrenCount is read again only after
     * notifyDataSetChanged.
     */
    public final void setGroupExpanded(int groupPosition, boolean isExpanded) {
        expandedState.put(groupPosition, isExpanded);
    }

    public final void setGroups(final Map groups) {
        if (groups != null) {
            // Copying into a LinkedHashMap fixes the key order seen at this call, which groupKeys
            // relies on for group positions, and separates this adapter from later edits to the
            // caller's map.
            this.groups = new LinkedHashMap(groups);
            // Expansion state is rebuilt from scratch, so expand/collapse choices made for the
            // previous groups are dropped.
            initGroupState();
        }
        else {
            // With null, notifyDataSetChanged below clears the keys, count and expansion state.
            this.groups = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        BrowseItem item = (BrowseItem) groups.get(groupKeys[groupPosition]);
        return item.getItem(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        boolean more = false;
        // Type 1 marks the more/less row, which uses the more_item layout, and type 0 is an item
        // row. Expanded groups with more than five rows put the less row last; collapsed groups
        // put the more row at index 4.
        if (isGroupExpanded(groupPosition)) {
            if (getChildrenCount(groupPosition) > 5) {
                more = (childPosition == (getChildrenCount(groupPosition) - 1)) ? true : false;
            }
        }
        else {
            more = (childPosition == 4) ? true : false;
        }
        return more ? 1 : 0;
    }

    @Override
    public final int getChildTypeCount() {
        return 2;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View view, ViewGroup parent) {
        final BrowseItem item = getGroupAdapter(groupPosition);
        // Uses the same row-type decision as getChildType. With 7 items, the expanded group has 8
        // rows and row 7 is the less row, while the collapsed group has 5 rows and row 4 is the
        // more row.
        if (isGroupExpanded(groupPosition)) {
            if (getChildrenCount(groupPosition) > 5) {
                boolean isMore = (childPosition == (getChildrenCount(groupPosition) - 1)) ? true
                        : false;
                if (isMore) {
                    view = getMoreRow(parent, view, false, groupPosition, childPosition);
                }
                else {
                    view = getChildRow(view, item, childPosition, parent);
                }
            }
            else {
                view = getChildRow(view, item, childPosition, parent);
            }
        }
        else {
            boolean isMore = (childPosition == 4) ? true : false;
            if (isMore) {
                view = getMoreRow(parent, view, true, groupPosition, childPosition);
            }
            else {
                view = getChildRow(view, item, childPosition, parent);
            }
        }

        View divider = view.findViewById(R.id.search_result_divider);
        if (divider != null) {
            // Dividers hide after the fourth row and after the last item, but with more than five
            // rows the fourth row keeps its divider. Trace for size 7 collapsed: 5 rows, row 3
            // hidden, row 4 shown. Expanded: 8 rows, row 3 forced visible, row 6 hidden as the
            // last item, row 7 shown.
            divider.setVisibility((childPosition + 1) != 4 && item.getSize() != (childPosition + 1) ? View.VISIBLE
                    : View.INVISIBLE);
            if (getChildrenCount(groupPosition) > 5) {
                if (childPosition == 3) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        view.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if the position has no entry in expandedState, so setGroups
        // must have built the state first.
        boolean expanded = (Boolean) expandedState.get(groupPosition);
        final BrowseItem item = (BrowseItem) groups.get(groupKeys[groupPosition]);
        int count = item.getSize();

        // Expanded groups with more than four items get one extra less row, and collapsed ones are
        // capped at four items plus the more row. Size 7 gives 8 rows expanded and 5 collapsed;
        // size 3 gives 3 either way.
        if (expanded) {
            if (count > 4) {
                count += 1;
            }
        }
        else {
            if (count > 4) {
                count = 5;
            }
        }

        return count;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupAdapter(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groupCount;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view,
            ViewGroup parent) {

        final StringBuilder builder = new StringBuilder();
        builder.append("groupPosition:").append(groupPosition);
        builder.append(", isExpanded:").append(isExpanded);

        final BrowseItem item = getGroupAdapter(groupPosition);
        if (view == null) {
            view = inflater.inflate(R.layout.grouprow, parent, false);
            // New group rows take the full width and the height of the search_group_height
            // dimension.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity
                    .getResources().getDimensionPixelSize(R.dimen.search_group_height)));
        }
        view.setAnimation(null);

        TextView tag = (TextView) view.findViewById(R.id.search_groupname);
        // A recycled view without the group name view is replaced by a freshly inflated group row
        // with the same sizing.
        if (tag == null) {
            view = inflater.inflate(R.layout.grouprow, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity
                    .getResources().getDimensionPixelSize(R.dimen.search_group_height)));
            tag = (TextView) view.findViewById(R.id.search_groupname);
        }

        tag.setText(item.getPath());

        ImageView imageView = (ImageView) view.findViewById(R.id.search_groupicon);
        // The header icon depends on the group adapter's class; any other class leaves the
        // recycled row's icon unchanged.
        if (item instanceof UpnpItemsAdapter) {
            final UpnpItemsAdapter upnpAdapter = (UpnpItemsAdapter) getGroupAdapter(groupPosition);
            final AppDevice device = upnpAdapter.serviceLocator;
            int deviceIcon = R.drawable.mn_ic_cb_phone;

            ContentProviderService cps = (ContentProviderService) device
                    .getCapability(ServiceType.CONTENT_PROVIDER);
            if (cps != null) {
                // A content provider without useLargeBatches gets the server icon; with it, or
                // with no content provider capability, the icon is the phone one.
                if (cps.useLargeBatches == false) {
                    deviceIcon = R.drawable.mn_ic_cb_server;
                }
                else {
                    deviceIcon = R.drawable.mn_ic_cb_phone;
                }
            }

            imageView.setImageResource(deviceIcon);
        }
        else if (item instanceof ChannelResultsAdapter) {
            imageView.setImageResource(ChannelResultsAdapter.getHeaderIcon());
        }
        else if (item instanceof EpgSearchAdapter) {
            imageView.setImageResource(EpgSearchAdapter.getIconResId());
        }
        else if (item instanceof AppResultsAdapter) {
            imageView.setImageResource(AppResultsAdapter.getIconResId());
        }
        else if (item instanceof CatchUpResultsAdapter) {
            imageView.setImageResource(CatchUpResultsAdapter.getHeaderIcon());
        }
        else if (item instanceof VodResultsAdapter) {
            imageView.setImageResource(VodResultsAdapter.getHeaderIcon());
        }
        else if (item instanceof RecordingsAdapter) {
            imageView.setImageResource(RecordingsAdapter.getIconResId());
        }
        else if (item instanceof NowOnTvAdapter) {
            imageView.setImageResource(R.drawable.mn_ic_search_nowontv);
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);
        // Group headers get a translucent white background, while child rows are set transparent.
        view.setBackgroundColor(AppUtils
                .getColor(activity.getResources(), R.color.white_with_ten_opecity));

        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Keys and count are re-read from groups, but expandedState is cleared only when groups is
        // null, so entries made earlier remain.
        if (groups != null) {
            groupKeys = groups.keySet().toArray();
            groupCount = groups.keySet().size();
        }
        else {
            groupKeys = null;
            groupCount = 0;
            expandedState.clear();
        }
        super.notifyDataSetChanged();
    }

}
