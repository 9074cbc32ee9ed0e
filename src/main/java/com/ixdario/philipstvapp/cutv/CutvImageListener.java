/*
 * Receives Volley image results for the details screen and shows the bitmap blurred in
 * blurImageView. Results with isCache true arrive while the request is still being made, so they
 * are posted to that view and replayed through ImageLoadedRunnable. Other results are blurred at
 * once.
 */
package com.ixdario.philipstvapp.cutv;

import com.android.volley.VolleyError;
import com.ixdario.philipstvapp.utils.AppUtils;

final class CutvImageListener implements com.android.volley.toolbox.ImageLoader.ImageListener {

    final CutvDetails details;

    CutvImageListener(CutvDetails details) {
        this.details = details;
    }

    @Override
    public final void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isCache) {
        // Nothing happens without an activity or a bitmap.
        if (details.activity != null && response != null && response.getBitmap() != null) {
            if (isCache) {
                details.blurImageView.post(new ImageLoadedRunnable(this, response));
            } else {
                com.ixdario.philipstvapp.utils.UiUtils.showBlurredImage(response, details.imageLoader, details.getResources(), details.blurImageView);
            }
        }

    }

    @Override
    public final void onErrorResponse(VolleyError error) {

    }
}
