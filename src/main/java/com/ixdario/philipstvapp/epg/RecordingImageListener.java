package com.ixdario.philipstvapp.epg;

import com.android.volley.aa;
import com.android.volley.toolbox.r;
import com.android.volley.toolbox.s;
import com.ixdario.philipstvapp.utils.AppUtils;

final class RecordingImageListener implements s {
   final RecordingDetails details;

   RecordingImageListener(RecordingDetails details) {
      this.details = details;
   }

   @Override
   public final void a(r response, boolean isCached) {
      if(this.details.activity != null && response != null && response.a != null) {
         if(isCached) {
            this.details.blurImageView.post(new ResponsePoster(this, response));
         } else {
            AppUtils.applyImageResponse(response, this.details.activityHelper, this.details.getResources(), this.details.blurImageView);
         }

      }
   }

   @Override
   public final void a(aa errorResponse) {
   }
}
