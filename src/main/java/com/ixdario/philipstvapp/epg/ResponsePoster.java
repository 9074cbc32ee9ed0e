package com.ixdario.philipstvapp.epg;

import com.android.volley.toolbox.r;

final class ResponsePoster implements Runnable {
   final RecordingImageListener listener;
   final r response;

   ResponsePoster(RecordingImageListener listener, r response) {
      this.listener = listener;
      this.response = response;
   }

   @Override
   public final void run() {
      this.listener.a(this.response, false);
   }
}
