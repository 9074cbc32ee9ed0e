/*
 * Expands a program card when its lessText is clicked by showing moreContainer.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

final class ShowMoreClickListener implements View.OnClickListener {

    final CutvDetailsAdapter adapter;

    final CutvCardHolder holder;

    ShowMoreClickListener(CutvDetailsAdapter adapter, CutvCardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Acts only while collapsed, so repeated clicks do not reset the scroll position. On
        // expanding, the scroller returns to the top and starts accepting touch.
        if (holder.moreContainer.getVisibility() != View.VISIBLE) {
            holder.moreContainer.setVisibility(View.VISIBLE);
            holder.scroller.scrollTo(0, 0);
            holder.scroller.setTouchEnabled(true);
        }
    }
}
