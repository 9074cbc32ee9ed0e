/*
 * Runnable that recenters the information panel of its view by calling the static
 * RemotePlayerInformationView.centerInformation.
 */
package com.ixdario.philipstvapp.simplyshare;

final class ViewRefreshTask
  implements Runnable
{
  final RemotePlayerInformationView view;
  
  ViewRefreshTask(RemotePlayerInformationView paramRemotePlayerInformationView)
  {
    view = paramRemotePlayerInformationView;
  }
  
  public final void run()
  {
    RemotePlayerInformationView.centerInformation(view);
  }
}
