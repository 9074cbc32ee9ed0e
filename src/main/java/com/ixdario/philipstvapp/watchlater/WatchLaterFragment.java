/*
 * Shows the watch later grid. onCreateView inflates the layout and keeps the grid, two buttons and
 * the inline message view; onActivityCreated then wires the listeners and the adapter; and
 * onResume asks the engine's WatchLaterLoader to reload before refreshing the grid, whose adapter
 * reads watchLaterItems directly.
 */
package com.ixdario.philipstvapp.watchlater;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.widgets.ChannelGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment for displaying watch later list
 */
public class WatchLaterFragment extends BaseMainFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ChannelGridView channelGrid = null;
    private Button reorderButton = null;
    private Button removeButton = null;
    /**
     * Created with the fragment; it only stores this reference and calls getActivity once rows are
     * built.
     */
    private WatchLaterAdapter adapter = new WatchLaterAdapter(this, (byte) 0);
    /**
     * Package-private so WatchLaterAdapter can read it; the adapter has no other data source.
     */
    final List watchLaterItems = new ArrayList();
    private RelativeLayout inlineMessageView = null;

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.WATCH_LATER_OVERVIEW;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having run first, which the fragment lifecycle guarantees before
        // onActivityCreated; the view fields are null until then.
        this.removeButton.setOnClickListener(this);
        this.reorderButton.setOnClickListener(this);
        this.channelGrid.setOnItemClickListener(this);
        this.channelGrid.setAdapter(this.adapter);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.watch_later_layout, container, false);

        this.channelGrid = (ChannelGridView) contentView.findViewById(R.id.watch_later_grid);
        final TextView emptyView = new TextView(getActivity());
        emptyView.setText(R.string.cop_cb_no_content);
        channelGrid.setEmptyView(emptyView);

        this.reorderButton = (Button) contentView.findViewById(R.id.watch_later_reorder);
        this.removeButton = (Button) contentView.findViewById(R.id.watch_later_remove);
        this.inlineMessageView = (RelativeLayout) contentView.findViewById(R.id.inline_message);
        return contentView;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position,
                            final long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an engine or a loader, the screen keeps whatever the list already holds.
        if (getEngine() == null) {
            return;
        }
        final WatchLaterLoader loader = getEngine().watchLaterLoader;
        if (loader == null) {
            return;
        }
        // Only queues the load on the database worker queue and returns; the grid refresh below
        // runs straight after.
        loader.loadItems();
        this.adapter.notifyDataSetChanged();
        // Only an empty list changes the inline message, making it visible.
        if (watchLaterItems.isEmpty()) {
            inlineMessageView.setVisibility(View.VISIBLE);
        }
    }
}
