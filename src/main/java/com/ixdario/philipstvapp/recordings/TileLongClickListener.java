/*
 * Long-click handler for a tile. It marks the tile's layout tag as true and then reports the row
 * and column to the helper's onTileLongClick.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;
import android.widget.RelativeLayout;

final class TileLongClickListener
  implements View.OnLongClickListener
{
  final RecordingsListAdapter owner;
  final RelativeLayout layout;
  final int row;
  final int column;
  
  TileLongClickListener(RecordingsListAdapter paramRecordingsListAdapter, RelativeLayout paramRelativeLayout, int paramInt1, int paramInt2)
  {
    this.owner = paramRecordingsListAdapter;
    this.layout = paramRelativeLayout;
    this.row = paramInt1;
    this.column = paramInt2;
  }
  
  public final boolean onLongClick(View paramView)
  {
    // The tag is set before the callback so TileClickListener sees it on the click that follows.
    this.layout.setTag(Boolean.valueOf(true));
    if (this.owner.helper != null) {
      this.owner.helper.onTileLongClick(this.row, this.column);
    }
    // Returning false leaves the long press unconsumed, so the platform still delivers a click on
    // release. The tag set above makes that click be ignored.
    return false;
  }
}
