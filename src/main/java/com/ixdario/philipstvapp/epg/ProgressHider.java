/*
 * Runnable that switches the details screen to its unavailable state, then hides the loading
 * layout (8 is View.GONE).
 */
package com.ixdario.philipstvapp.epg;

final class ProgressHider implements Runnable {
   final RecordingDetails details;

   ProgressHider(RecordingDetails details) {
      this.details = details;
   }

   @Override
   public final void run() {
      this.details.showUnavailableState();
      this.details.loadingLayout.setVisibility(8);
   }
}
