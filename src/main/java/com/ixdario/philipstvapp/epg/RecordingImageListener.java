/*
 * Volley image callback for the details screen's blurred background. A response with a bitmap,
 * while an activity is present, is blurred into blurImageView. Error responses are ignored.
 */
package com.ixdario.philipstvapp.epg;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixdario.philipstvapp.utils.AppUtils;

final class RecordingImageListener implements ImageListener {
   final RecordingDetails details;

   RecordingImageListener(RecordingDetails details) {
      this.details = details;
   }

   @Override
   public final void onResponse(ImageContainer response, boolean isCached) {
      if(this.details.activity != null && response != null && response.getBitmap() != null) {
         // A cached response is posted to blurImageView through ResponsePoster, which calls back
         // with isCached false, so the blur runs on a later pass of that view's message queue.
         if(isCached) {
            this.details.blurImageView.post(new ResponsePoster(this, response));
         } else {
            com.ixdario.philipstvapp.utils.UiUtils.showBlurredImage(response, this.details.activityHelper, this.details.getResources(), this.details.blurImageView);
         }

      }
   }

   @Override
   public final void onErrorResponse(VolleyError errorResponse) {
   }
}
