/*
 * Holds the views of one inflated content card, so RecordingCardAdapter.getView looks them up once
 * per inflation and then reads them back from the view tag.
 */
package com.ixdario.philipstvapp.epg;

import android.view.View;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.widgets.Scroller;

final class CardViewHolder {
   TextView titleView;
   TextView subtitleView;
   TextView bodyText;
   HybridImageView imageView;
   Scroller scroller;
   View scrollChild;
   View moreContainer;
   View lessContainer;
}
