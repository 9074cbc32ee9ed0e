/*
 * Supplies the drop-down rows for the manual-recording channel search field, drawing each row from
 * the fragment's filteredChannels list rather than from the adapter's own items. Matching is
 * delegated to a ChannelFilter bound to the same fragment, which rebuilds filteredChannels and
 * then refills this adapter.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;

final class ChannelAutoCompleteAdapter
  extends ArrayAdapter
{
  /**
   * Created on the first getFilter call and reused for every later query.
   */
  private Filter filter;
  final ManualRecordingFragment fragment;
  
  public ChannelAutoCompleteAdapter(ManualRecordingFragment paramManualRecordingFragment, Context paramContext)
  {
    super(paramContext, android.R.id.custom);
    this.fragment = paramManualRecordingFragment;
  }
  
  public final Filter getFilter()
  {
    if (this.filter == null) {
      this.filter = new ChannelFilter(this.fragment);
    }
    return this.filter;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null) {
      // A row view is inflated only when there is none to reuse; recycled rows keep their old name
      // and logo until they are set below.
      paramView = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.auto_comp_channel_view, paramViewGroup, false);
    }
    ImageView localImageView = (ImageView)paramView.findViewById(R.id.rec_channel_logo);
    TextView localTextView = (TextView)paramView.findViewById(R.id.rec_channel_name);
    // The shared filtered list can be replaced by a newer filtering pass, so positions past its
    // end are skipped and the row is returned without new content.
    if (paramInt < this.fragment.filteredChannels.size())
    {
      Channel2 localChannel2 = (Channel2)this.fragment.filteredChannels.get(paramInt);
      localTextView.setText(localChannel2.getName());
      // The logo lookup needs the channel id that tvDataManager derives from the channel's own id.
      String str = this.fragment.tvDataManager.getChannelIdOf(localChannel2.getId());
      localImageView.setImageBitmap(this.fragment.tvDataManager.getChannelLogo(localChannel2, str));
    }
    return paramView;
  }
}
