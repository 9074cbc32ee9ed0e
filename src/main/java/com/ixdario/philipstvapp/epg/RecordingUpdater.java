package com.ixdario.philipstvapp.epg;

/**
 * Runnable that passes a loaded program to the details screen.
 */
final class RecordingUpdater implements Runnable {
   final RecordingDetails details;
   final ProgramInfo info;

   RecordingUpdater(RecordingDetails details, ProgramInfo info) {
      this.details = details;
      this.info = info;
   }

   @Override
   public final void run() {
      // RecordingDetails.onSectionChanged posts this while the details are shown; they may be gone when it runs
      if (this.details.getView() != null) {
         this.details.onProgramLoaded(this.info);
      }
   }
}
