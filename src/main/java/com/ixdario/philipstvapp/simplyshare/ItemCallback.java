/*
 * Callback contract through which a selected UPnP media item is handed on.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

interface ItemCallback {

  void onItemSelected(UPnPAVObject item);

}
