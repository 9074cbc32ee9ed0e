/*
 * Callback contract for one browse request: one method receives the fetched children, the other
 * reports failure.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

public abstract interface BrowseResultListener
{
  public abstract void onBrowseComplete(int startIndex, UPnPAVObject[] browsedItems, UPnPAVObject container, String key);
  
  public abstract void onBrowseFailed(String key, UPnPAVObject container, int startIndex);
}
