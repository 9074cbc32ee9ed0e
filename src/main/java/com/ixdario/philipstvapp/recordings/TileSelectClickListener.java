/*
 * Click handler for a tile's select control. It passes the captured row and column to the helper's
 * onAction, and does nothing while the helper is null.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

final class TileSelectClickListener
  implements View.OnClickListener
{
  final RecordingsListAdapter owner;
  final int row;
  final int column;
  
  TileSelectClickListener(RecordingsListAdapter paramRecordingsListAdapter, int paramInt1, int paramInt2)
  {
    this.owner = paramRecordingsListAdapter;
    this.row = paramInt1;
    this.column = paramInt2;
  }
  
  public final void onClick(View paramView)
  {
    if (this.owner.helper != null) {
      this.owner.helper.onAction(this.row, this.column);
    }
  }
}
