/*
 * Click handler attached to the card's short-text container. It logs the same tap event as
 * collapsing; if the expanded container is not already visible, it shows it and lets the scroller
 * take touch again. The short container is left as it is.
 */
package com.ixdario.philipstvapp.epg;

import android.view.View;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;

final class CardExpandListener implements View.OnClickListener {
   final RecordingCardAdapter adapter;
   final CardViewHolder holder;

   CardExpandListener(RecordingCardAdapter adapter, CardViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "Channel Details", -1L);
      if(this.holder.moreContainer.getVisibility() != 0) {
         this.holder.moreContainer.setVisibility(0);
         // Reset to the top so the expanded text starts at its beginning rather than at an earlier
         // scroll offset.
         this.holder.scroller.scrollTo(0, 0);
         this.holder.scroller.setTouchEnabled(true);
      }

   }
}
