package com.ixdario.philipstvapp.wakeup;

import com.ixdario.philipstvapp.tvdata.AppDevice;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * A WakeUpCall utility that can be used to send a Wake-On-Lan
 * packet over a number of bursts, and few reties to a specific device.
 *
 *
 */
public class WakeUpCall {

   static final String TAG =
         WakeUpCall.class.getSimpleName();

   /**
    * A No-Op implementation of the WakeUpListener.
    */
   private static final WakeUpListener NO_OP_LISTENER =
         new NoOpWakeUpListener();

   final String macAddress;

   /**
    * Created but not started here. Once a caller starts it, it sends the packets and then calls
    * the listener on this thread.
    */
   public final Thread thread = new Thread(new WakeUpRunnable(this), TAG);

   final WakeUpListener listener;

   public WakeUpCall(WakeUpListener listener, AppDevice device) {
      // device must not be null. Its MAC is read once here.
      Checks.checkNotNull(TAG, device);
      this.macAddress = device.dbDevice.mac;
      if (listener != null) {
         this.listener = listener;
      } else {
         this.listener = NO_OP_LISTENER;
      }
   }

}
