/*
 * Runnable that carries a snapshot of the current, start and end times. When run, it shows the
 * details' full container only if the current time lies in the half-open range from start up to,
 * but not including, end.
 */
package com.ixdario.philipstvapp.epg;

final class ProgramVisibilityUpdater implements Runnable {
   final RecordingDetails details;
   final long currentTime;
   final long startTime;
   final long endTime;

   ProgramVisibilityUpdater(RecordingDetails details, long currentTime, long startTime, long endTime) {
      this.details = details;
      this.currentTime = currentTime;
      this.startTime = startTime;
      this.endTime = endTime;
   }

   @Override
   public final void run() {
      if(this.currentTime >= this.startTime && this.currentTime < this.endTime && this.details.fullContainer.getVisibility() != 0) {
         this.details.fullContainer.setVisibility(0);
      }

   }
}
