/*
 * Long-click handler for a tile's select control that reports the captured row and column to the
 * helper's onTileLongClick. Unlike TileLongClickListener, it sets no tag.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

final class TileSelectLongClickListener
  implements View.OnLongClickListener
{
  final RecordingsListAdapter owner;
  final int row;
  final int column;
  
  TileSelectLongClickListener(RecordingsListAdapter paramRecordingsListAdapter, int paramInt1, int paramInt2)
  {
    this.owner = paramRecordingsListAdapter;
    this.row = paramInt1;
    this.column = paramInt2;
  }
  
  public final boolean onLongClick(View paramView)
  {
    if (this.owner.helper != null) {
      this.owner.helper.onTileLongClick(this.row, this.column);
    }
    // The long press is not consumed, so a click listener on the same view can also fire on
    // release.
    return false;
  }
}
