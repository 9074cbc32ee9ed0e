/*
 * Callbacks for recording tile interactions, each addressed by row and column or by a view and
 * position. The Tile listeners call them for taps, select taps, long presses and view clicks.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

public abstract interface RecordingTileListener
{
  public abstract void onAction(int paramInt1, int paramInt2);
  
  public abstract boolean onViewClick(View paramView, int paramInt);
  
  public abstract void onItemAction(int paramInt1, int paramInt2);
  
  public abstract void onTileLongClick(int paramInt1, int paramInt2);
}
