/*
 * Callback interface for content browsing: item clicks, changed item ranges, a known duration, and
 * removed indices.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

public interface ContentBrowseCallback
{
  void onItemClicked(UPnPAVObject paramUPnPAVObject);
  
  void onItemRangeChanged(UPnPAVObject paramUPnPAVObject, int paramInt1, int paramInt2);
  
  void onDurationKnown(int paramInt);
  
  void onIndexRemoved(int paramInt);
}
