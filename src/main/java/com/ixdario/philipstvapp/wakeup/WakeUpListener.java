package com.ixdario.philipstvapp.wakeup;

/**
 * A simple callback Interface to report that
 * the WakeUpCall has finished.
 *
 *
 */
public interface WakeUpListener {
   /**
    * Called when the WakeUpCall has finished it's attempts
    * to contact the target device.
    */
   void onWakeUpFinished();
}
