/*
 * Holds the views of one inflated content card, so VodDetailsAdapter looks them up once and finds
 * them again through the card's tag when the card is recycled.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.widgets.Scroller;

public final class CastViewHolder
{
    TextView     titleView;
    HybridImageView imageView;
    TextView     subtitleView;
    TextView     textView;
    Scroller     scroller;
    TableLayout  castTable;
    View         moreContainer;
    View         scrollChild;
    View         lessText;
}
