/*
 * Click handler that forwards a view and position to the helper's onViewClick. The view passed is
 * the one captured at construction, not the view the click arrived on.
 */
package com.ixdario.philipstvapp.recordings;

import android.view.View;
import android.view.ViewGroup;

final class TileViewClickListener
  implements View.OnClickListener
{
  final RecordingsListAdapter owner;
  final ViewGroup parentGroup;
  final View view;
  final int position;
  
  TileViewClickListener(RecordingsListAdapter paramRecordingsListAdapter, ViewGroup paramViewGroup, View paramView, int paramInt)
  {
    this.owner = paramRecordingsListAdapter;
    this.parentGroup = paramViewGroup;
    this.view = paramView;
    this.position = paramInt;
  }
  
  public final void onClick(View paramView)
  {
    if (this.owner.helper != null) {
      // The helper's boolean result is ignored, and nothing happens while the helper is null.
      this.owner.helper.onViewClick(this.view, this.position);
    }
  }
}
