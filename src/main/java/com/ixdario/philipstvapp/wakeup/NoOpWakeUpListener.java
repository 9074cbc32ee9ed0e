package com.ixdario.philipstvapp.wakeup;

/**
 * Used when no listener is given, so the runnable can always call onWakeUpFinished.
 */
final class NoOpWakeUpListener
   implements WakeUpListener {

   @Override // From WakeUpListener
   public final void onWakeUpFinished() {
      // Nothing to do here...
   }
}
