/*
 * Receives the program image from Volley's ImageLoader and hands it to
 * VodDetails.showBlurredImage. Responses are dropped when the activity is gone or no bitmap is
 * present, and errors are ignored.
 */
package com.ixdario.philipstvapp.vod;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

final class VodImageResponseListener implements ImageListener
{
    final VodDetails  details;

    /**
     * Constructor for VodImageResponseListener
     */
    VodImageResponseListener(VodDetails owner)
    {
        this.details = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onErrorResponse(VolleyError error)
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResponse(ImageContainer response, boolean isCached)
    {
        if (details.activity != null
            && response != null
            && response.getBitmap() != null)
        {
            // Volley's ImageLoader can report a cached bitmap from inside its get call. Such
            // responses are posted to blurImageView and come back through ImageResponseDelivery
            // with isCached false, after the current call has returned.
            if (isCached)
            {
                details.blurImageView.post(new ImageResponseDelivery(this,
                        response));
            }
            else
            {
                details.showBlurredImage(response);
            }
        }
    }
}
