/*
 * Click handler for a tile that sends its row and column to the helper's onItemAction. It skips
 * that call when the layout's tag marks a long press just handled by TileLongClickListener. The
 * layout's tag must already hold a Boolean before the first click, because a null tag fails when
 * unboxed.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;
import android.widget.RelativeLayout;

final class TileClickListener
  implements View.OnClickListener
{
  final RecordingsListAdapter owner;
  final RelativeLayout layout;
  final int row;
  final int column;
  
  TileClickListener(RecordingsListAdapter paramRecordingsListAdapter, RelativeLayout paramRelativeLayout, int paramInt1, int paramInt2)
  {
    this.owner = paramRecordingsListAdapter;
    this.layout = paramRelativeLayout;
    this.row = paramInt1;
    this.column = paramInt2;
  }
  
  public final void onClick(View paramView)
  {
    // The tag is set by the long-click listener so the following click is ignored
    boolean bool = ((Boolean)this.layout.getTag()).booleanValue();
    if ((this.owner.helper != null) && (!bool)) {
      this.owner.helper.onItemAction(this.row, this.column);
    }
    // The flag is reset after every click so only the one click following a long press is
    // swallowed.
    this.layout.setTag(Boolean.valueOf(false));
  }
}
