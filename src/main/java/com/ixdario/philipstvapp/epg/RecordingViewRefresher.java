/*
 * Runnable that puts the details screen into its loading look. The full container and the list
 * become invisible (4 keeps their layout space), the loading layout becomes visible and the
 * adapter is told to rebind. Each step is skipped when its field is null.
 */
package com.ixdario.philipstvapp.epg;

final class RecordingViewRefresher implements Runnable {
   final RecordingDetails details;

   RecordingViewRefresher(RecordingDetails details) {
      this.details = details;
   }

   @Override
   public final void run() {
      if(this.details.fullContainer != null) {
         this.details.fullContainer.setVisibility(4);
      }

      if(this.details.listView != null) {
         this.details.listView.setVisibility(4);
      }

      if(this.details.loadingLayout != null) {
         this.details.loadingLayout.setVisibility(0);
      }

      if(this.details.adapter != null) {
         this.details.adapter.notifyDataSetChanged();
      }

   }
}
