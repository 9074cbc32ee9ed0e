/*
 * Click handler the adapter attaches to the card's expanded-text container. It logs a tap event,
 * then returns the card to its short form: it turns off touch scrolling, hides the expanded
 * container and shows the short one.
 */
package com.ixdario.philipstvapp.epg;

import android.view.View;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;

final class CardCollapseListener implements View.OnClickListener {
   final RecordingCardAdapter adapter;
   final CardViewHolder holder;

   CardCollapseListener(RecordingCardAdapter adapter, CardViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "Channel Details", -1L);
      this.holder.scroller.setTouchEnabled(false);
      // 8 is View.GONE and 0 is View.VISIBLE; each check sets only a value that differs from the
      // current one.
      if(this.holder.moreContainer.getVisibility() != 8) {
         this.holder.moreContainer.setVisibility(8);
      }

      if(this.holder.lessContainer.getVisibility() != 0) {
         this.holder.lessContainer.setVisibility(0);
      }

   }
}
