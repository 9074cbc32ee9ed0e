package com.ixdario.philipstvapp.tvguide;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixdario.philipstvapp.utils.UiUtils;

/**
 * Thumbnail of the selected program in {@link ChannelDetails}: shown blurred as the screen's background. An answer
 * from the cache comes during the request, so it is handed to the view's queue ({@link DeliverResponseTask}).
 */
final class ChannelResponseHandler implements ImageListener {
    final ChannelDetails details;

    ChannelResponseHandler(ChannelDetails details) {
        this.details = details;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageContainer response, boolean isImmediate) {
        handleResponse(response, isImmediate);
    }

    final void handleResponse(ImageContainer response, boolean isImmediate) {
        if (details.getActivity() != null && details.blurImageView != null
                && response != null && response.getBitmap() != null) {
            if (isImmediate) {
                details.blurImageView.post(new DeliverResponseTask(this, response));
            } else {
                UiUtils.showBlurredImage(response, details.blurEffect, details.getResources(), details.blurImageView);
            }
        }
    }
}
