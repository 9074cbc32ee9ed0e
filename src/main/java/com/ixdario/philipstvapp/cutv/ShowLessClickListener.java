/*
 * Collapses a program card's extra text: it turns off touch on the scroller, hides moreContainer
 * and shows lessText. The adapter attaches it to moreContainer, so clicking the expanded area
 * collapses it.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

final class ShowLessClickListener implements View.OnClickListener {

    final CutvDetailsAdapter adapter;

    final CutvCardHolder holder;

    ShowLessClickListener(CutvDetailsAdapter adapter, CutvCardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.scroller.setTouchEnabled(false);
        if (holder.moreContainer.getVisibility() != View.GONE) {
            holder.moreContainer.setVisibility(View.GONE);
        }

        if (holder.lessText.getVisibility() != View.VISIBLE) {
            holder.lessText.setVisibility(View.VISIBLE);
        }
    }
}
