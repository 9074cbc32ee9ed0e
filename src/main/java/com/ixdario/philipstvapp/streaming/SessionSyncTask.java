/*
 * A Runnable that postSessionSync posts onto the proxy's handler; when run, it picks up the
 * proxy's session listener if one is set.
 */
package com.ixdario.philipstvapp.streaming;

final class SessionSyncTask implements Runnable {
   final StreamProxy proxy;

   SessionSyncTask(StreamProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public final void run() {
      if(this.proxy.session != null) {
         StatusListener session = this.proxy.session;
      }

   }
}
