/*
 * Background thread that calls updateProgress on its player about once a second while the run flag
 * is set. Clearing the flag stops it after the current sleep. An interrupt only skips that one
 * update.
 */
package com.ixdario.philipstvapp.simplyshare;

final class ProgressTicker
  extends Thread
{
  boolean run;
  final BasePlayerView player;
  
  ProgressTicker(BasePlayerView paramBasePlayerView)
  {
    run = true;
    player = paramBasePlayerView;
  }
  
  public final void run()
  {
    setName(BasePlayerView.TAG + "-Progress");
    while (run) {
      try
      {
        Thread.sleep(1000L);
        player.updateProgress();
      }
      catch (InterruptedException localInterruptedException)
      {
        String str = BasePlayerView.TAG;
      }
    }
  }
}
