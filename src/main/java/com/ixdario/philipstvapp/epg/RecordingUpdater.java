package com.ixdario.philipstvapp.epg;

final class RecordingUpdater implements Runnable {
   final RecordingDetails details;
   final ProgramInfo info;

   RecordingUpdater(RecordingDetails details, ProgramInfo info) {
      this.details = details;
      this.info = info;
   }

   @Override
   public final void run() {
      this.details.onSectionChanged(this.info);
   }
}
