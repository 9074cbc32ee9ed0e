/*
 * Runnable that replays an image response into RecordingImageListener.onResponse with isCached set
 * to false. The cached response posted to the view queue then takes the blur path when it runs.
 */
package com.ixdario.philipstvapp.epg;

import com.android.volley.toolbox.ImageLoader.ImageContainer;

final class ResponsePoster implements Runnable {
   final RecordingImageListener listener;
   final ImageContainer response;

   ResponsePoster(RecordingImageListener listener, ImageContainer response) {
      this.listener = listener;
      this.response = response;
   }

   @Override
   public final void run() {
      this.listener.onResponse(this.response, false);
   }
}
