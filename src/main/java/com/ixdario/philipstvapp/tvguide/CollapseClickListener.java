/*
 * Collapses a channel details card on click: it records a tap event, turns off touch on the card's
 * scroller, hides the footer view and shows the loading view, which carries the expand handler.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;

final class CollapseClickListener implements View.OnClickListener {
    final ChannelDetailsAdapter adapter;
    final ChannelDetailsViewHolder holder;

    CollapseClickListener(final ChannelDetailsAdapter adapter, final ChannelDetailsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "Channel Details", -1L);
        this.holder.scroller.setTouchEnabled(false);
        // 8 is GONE and 0 is VISIBLE; each check skips the call when the state already matches.
        if (this.holder.footerView.getVisibility() != 8) {
            this.holder.footerView.setVisibility(8);
        }
        if (this.holder.loadingView.getVisibility() != 0) {
            this.holder.loadingView.setVisibility(0);
        }
    }
}
