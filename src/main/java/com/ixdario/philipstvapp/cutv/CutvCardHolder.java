/*
 * Holds one program card's child views, looked up once when the card is inflated and stored as its
 * tag, so a reused card is rebound without searching its layout again.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.widgets.Scroller;

/**
 * Holder for the program cards in the main list
 */
public final class CutvCardHolder {
    TextView title;
    TextView subtitle;
    TextView text;
    HybridImageView image;
    ImageView favIcon;
    Scroller scroller;
    View scrollChild;
    TableLayout table;
    View lessText;
    View moreContainer;
}
