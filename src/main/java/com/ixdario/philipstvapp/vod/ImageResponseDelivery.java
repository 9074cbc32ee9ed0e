/*
 * Replays a cached image response into VodImageResponseListener when the view it was posted to
 * runs it. It passes isCached as false, so the listener shows the blurred image this time instead
 * of posting again.
 */
package com.ixdario.philipstvapp.vod;

import com.android.volley.toolbox.ImageLoader.ImageContainer;

final class ImageResponseDelivery implements Runnable
{
    final VodImageResponseListener parent;

    final ImageContainer response;

    /**
     * Constructor for ImageResponseDelivery
     */
    ImageResponseDelivery(VodImageResponseListener vodImageResponseListener,
            ImageContainer imageResponse)
    {
        parent = vodImageResponseListener;
        response = imageResponse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        parent.onResponse(response,
                false);
    }
}
