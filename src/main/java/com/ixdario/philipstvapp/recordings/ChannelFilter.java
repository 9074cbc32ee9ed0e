/*
 * Matches typed text against the fragment's channel list and feeds the matches to the fragment's
 * channel adapter. performFiltering lowercases the query and each channel name with the default
 * locale and keeps non-analog channels whose name contains the query. It stores the matches in the
 * fragment's shared filteredChannels field, which the adapter's getView reads. publishResults then
 * clears the adapter and refills it in that order. It does this only when the count is above zero.
 */
package com.ixdario.philipstvapp.recordings;

import android.widget.Filter;

import com.ixdario.philipstvapp.model.Channel2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

final class ChannelFilter
  extends Filter
{
  final ManualRecordingFragment fragment;
  
  ChannelFilter(ManualRecordingFragment paramManualRecordingFragment)
  {
    super();
    this.fragment = paramManualRecordingFragment;
  }
  
  // the field shows the channel picked by its name
  public final CharSequence convertResultToString(Object paramObject)
  {
    return ((Channel2)paramObject).getName();
  }
  
  protected final Filter.FilterResults performFiltering(CharSequence paramCharSequence)
  {
    FilterResults localFilterResults = new FilterResults();
    String localObject;
    if (paramCharSequence != null)
    {
      localObject = paramCharSequence.toString();
      // Both sides are lowercased with the same locale, so matching ignores case: the query "BB"
      // becomes "bb" and matches "BBC One".
      localObject = localObject.toLowerCase(Locale.getDefault());
    }
    else
    {
      localObject = null;
    }
    // A null or empty query produces a count of 0 and no values, so publishResults leaves the
    // current suggestions in place.
    if ((localObject != null) && (localObject.length() != 0))
    {
      // A fresh list replaces the shared reference on each pass instead of being cleared, and the
      // adapter's getView reads whichever list is current.
      this.fragment.filteredChannels = new ArrayList();
      Iterator localIterator = this.fragment.channels.iterator();
      while (localIterator.hasNext())
      {
        Channel2 localChannel2 = (Channel2)localIterator.next();
        String str = localChannel2.getName().toLowerCase(Locale.getDefault());
        if (str.contains(localObject))
        {
          String str1 = ManualRecordingFragment.TAG;
          new StringBuilder("auto complete item.getChannelType(): ").append(localChannel2.getChannelType().toString());
          // Analog channels are left out of the suggestions
          if (!localChannel2.getChannelType().equals("analog")) {
            this.fragment.filteredChannels.add(localChannel2);
          }
        }
      }
      // The same list object is handed to publishResults, so the adapter is refilled from exactly
      // what was stored on the fragment.
      localFilterResults.values = this.fragment.filteredChannels;
      localFilterResults.count = this.fragment.filteredChannels.size();
      return localFilterResults;
    }
    localFilterResults.count = 0;
    return localFilterResults;
  }
  
  protected final void publishResults(CharSequence paramCharSequence, Filter.FilterResults paramFilterResults)
  {
    if (paramFilterResults != null)
    {
      ArrayList localArrayList1 = (ArrayList)paramFilterResults.values;
      ArrayList localArrayList2 = new ArrayList();
      // With zero matches nothing is cleared, so the previous suggestions stay visible.
      if (paramFilterResults.count > 0)
      {
        // The adapter is emptied first so the old suggestions are not kept alongside the new ones,
        // and it is notified once after all additions.
        this.fragment.channelAdapter.clear();
        Iterator localIterator = localArrayList1.iterator();
        while (localIterator.hasNext()) {
          localArrayList2.add((Channel2)localIterator.next());
        }
        localIterator = localArrayList1.iterator();
        while (localIterator.hasNext())
        {
          Channel2 localChannel2 = (Channel2)localIterator.next();
          this.fragment.channelAdapter.add(localChannel2);
        }
        this.fragment.channelAdapter.notifyDataSetChanged();
      }
    }
  }
}
