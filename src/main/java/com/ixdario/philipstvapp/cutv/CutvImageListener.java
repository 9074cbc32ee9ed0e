package com.ixdario.philipstvapp.cutv;

import com.android.volley.aa;
import com.ixdario.philipstvapp.utils.AppUtils;

final class CutvImageListener implements com.android.volley.toolbox.s {

    final CutvDetails details;

    CutvImageListener(CutvDetails details) {
        this.details = details;
    }

    @Override
    public final void a(com.android.volley.toolbox.r response, boolean isCache) {
        if (details.activity != null && response != null && response.a != null) {
            if (isCache) {
                details.blurImageView.post(new ImageLoadedRunnable(this, response));
            } else {
                AppUtils.showBlurredImage(response, details.imageLoader, details.getResources(), details.blurImageView);
            }
        }

    }

    @Override
    public final void a(aa error) {

    }
}
