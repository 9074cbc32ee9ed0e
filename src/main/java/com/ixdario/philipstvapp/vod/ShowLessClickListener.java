/*
 * Collapses the expanded part of a content card when moreContainer is clicked. Touch scrolling in
 * the card's scroller is turned off, moreContainer is hidden and lessText is shown, which reverses
 * ShowMoreClickListener.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;

final class ShowLessClickListener implements View.OnClickListener
{
    final CastViewHolder holder;
    final VodDetailsAdapter adapter;

    ShowLessClickListener(VodDetailsAdapter vodDetailsAdapter,
            CastViewHolder holder)
    {
        this.adapter = vodDetailsAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view)
    {
        holder.scroller.setTouchEnabled(false);
        int visibility = holder.moreContainer.getVisibility();
        if (visibility != View.GONE)
        {
            holder.moreContainer.setVisibility(View.GONE);
        }

        visibility = holder.lessText.getVisibility();
        if (visibility != View.VISIBLE)
        {
            holder.lessText.setVisibility(View.VISIBLE);
        }
    }
}
