package com.ixdario.philipstvapp.wakeup;

import com.ixdario.philipstvapp.utils.AppUtils;

final class WakeUpRunnable
implements Runnable {

   final WakeUpCall owner;

   WakeUpRunnable(WakeUpCall owner) {
      this.owner = owner;
   }

   @Override // From Runnable
   public final void run() {

      // Five bursts of three packets, 100 ms apart: 15 packets over about 500 ms.
      int i = 0;
      do {
         new StringBuilder("Wake up call in Progress ,burst count:").append(i)
         .append(",mMacAddress:").append(owner.macAddress);
         final int count = 3;
         for (int j = 0; j < count; j++) {
            AppUtils.sendWakePacket(owner.macAddress);
         }
         i++;
         try {
            // Sleep for a little while before sending the next burst.
            Thread.sleep(100);
         } catch (InterruptedException ex) {
            // When this happens, just leave the loop and call onWakeUpFinished.
            new StringBuilder("InterruptedException:")
            .append(ex.getMessage());
            // An interrupt ends the bursts early, but the listener is still notified. The
            // interrupt flag is left cleared.
            break;
         }
      } while(i < 5);

      // Report back that we're finished.
      owner.listener.onWakeUpFinished();

   }
}
