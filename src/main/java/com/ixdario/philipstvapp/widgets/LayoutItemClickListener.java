/*
 * Item click handler for the local player layout. It slides the layout out first, then reports the
 * clicked position to the layout's event listener when one is set.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;
import android.widget.AdapterView;

final class LayoutItemClickListener implements AdapterView.OnItemClickListener
{
    final LocalPlayerLayout layout;

    LayoutItemClickListener(final LocalPlayerLayout layout) {
        super();
        this.layout = layout;
    }

    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id)
    {
        this.layout.slideOut();
        // With no event listener set, the click only slides the layout out.
        if (this.layout.eventListener != null)
        {
            this.layout.eventListener.onPositionChanged(position);
        }
    }
}
