/*
 * Runnable that tells the fragment's image, video and content adapters, in that order, that their
 * data changed, so all three lists redraw.
 */
package com.ixdario.philipstvapp.simplyshare;

final class AdapterRefreshTask
  implements Runnable
{
  final ContentBrowserFragment fragment;
  
  AdapterRefreshTask(ContentBrowserFragment paramContentBrowserFragment)
  {
    fragment = paramContentBrowserFragment;
  }
  
  public final void run()
  {
    fragment.imageAdapter.notifyDataSetChanged();
    fragment.videoAdapter.notifyDataSetChanged();
    fragment.contentAdapter.notifyDataSetChanged();
  }
}
