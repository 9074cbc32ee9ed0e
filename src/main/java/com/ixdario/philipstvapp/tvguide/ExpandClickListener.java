/*
 * Expands a channel details card on click: after recording a tap event it shows the footer view,
 * scrolls the card's scroller back to its top and enables touch scrolling.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;

final class ExpandClickListener implements View.OnClickListener {
    final ChannelDetailsAdapter adapter;
    final ChannelDetailsViewHolder holder;

    ExpandClickListener(final ChannelDetailsAdapter adapter, final ChannelDetailsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "Channel Details", -1L);
        // When the footer is already visible, only the analytics event happens.
        if (this.holder.footerView.getVisibility() != View.VISIBLE) {
            this.holder.footerView.setVisibility(View.VISIBLE);
            this.holder.scroller.scrollTo(0, 0);
            this.holder.scroller.setTouchEnabled(true);
        }
    }
}
