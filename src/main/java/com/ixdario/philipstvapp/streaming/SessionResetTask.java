/*
 * A Runnable that notifyStateChanged posts onto the proxy's handler thread; it reads the proxy's
 * session listener when that is non-null.
 */
package com.ixdario.philipstvapp.streaming;

final class SessionResetTask implements Runnable {
   final StreamProxy proxy;

   SessionResetTask(StreamProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public final void run() {
      if(proxy.session != null) {
         StatusListener session = proxy.session;
      }

   }
}
