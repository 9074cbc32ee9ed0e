/*
 * Passes item clicks on to the grid's onItemClickListener only while the grid is enabled and its
 * dragging flag is clear; with no listener set, clicks do nothing.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickForwarder implements AdapterView.OnItemClickListener {

    final DraggableChannelGridView gridView;

    ItemClickForwarder(DraggableChannelGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!this.gridView.dragging && this.gridView.isEnabled()) {
            if (this.gridView.onItemClickListener != null) {
                this.gridView.onItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    }
}
