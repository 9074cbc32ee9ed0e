/*
 * A Runnable that postSessionCheck posts to the proxy's handler; when run, it reads the proxy's
 * session listener if one is set.
 */
package com.ixdario.philipstvapp.streaming;

final class SessionCheckTask implements Runnable {
   final StreamProxy proxy;

   SessionCheckTask(StreamProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public final void run() {
      if(this.proxy.session != null) {
         StatusListener session = this.proxy.session;
      }

   }
}
