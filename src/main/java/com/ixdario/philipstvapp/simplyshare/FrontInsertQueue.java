package com.ixdario.philipstvapp.simplyshare;

import java.util.concurrent.LinkedBlockingDeque;

// Queues new tasks at the head, so the most recent one runs first
final class FrontInsertQueue
  extends LinkedBlockingDeque
{
  /**
   * Elements must be Runnable; anything else throws ClassCastException at the cast.
   */
  public final void put(Object paramObject)
    throws InterruptedException
  {
    putFirst((Runnable)paramObject);
  }
}
