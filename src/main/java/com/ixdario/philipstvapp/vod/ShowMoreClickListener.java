/*
 * Expands a content card when lessText is clicked. If moreContainer is not yet visible, it is
 * shown, the scroller returns to the top and touch scrolling is turned on.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;

final class ShowMoreClickListener implements View.OnClickListener
{
    final CastViewHolder holder;
    final VodDetailsAdapter adapter;

    ShowMoreClickListener(VodDetailsAdapter vodDetailsAdapter,
            CastViewHolder holder)
    {
        this.adapter = vodDetailsAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view)
    {
        int visibility = holder.moreContainer.getVisibility();
        if (visibility != View.VISIBLE)
        {
            holder.moreContainer.setVisibility(View.VISIBLE);
            holder.scroller.scrollTo(0, 0);
            holder.scroller.setTouchEnabled(true);
        }
    }
}
