/*
 * Click handler that passes the position captured at bind time to the owner's setCollapsed, with
 * no check on the helper.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;

final class TilePositionClickListener
  implements View.OnClickListener
{
  final RecordingsListAdapter owner;
  final int position;
  
  TilePositionClickListener(RecordingsListAdapter paramRecordingsListAdapter, int paramInt)
  {
    this.owner = paramRecordingsListAdapter;
    this.position = paramInt;
  }
  
  public final void onClick(View paramView)
  {
    this.owner.setCollapsed(this.position);
  }
}
