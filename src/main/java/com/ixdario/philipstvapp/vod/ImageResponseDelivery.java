package com.ixdario.philipstvapp.vod;

import com.android.volley.toolbox.r;

final class ImageResponseDelivery implements Runnable
{
    final VodImageResponseListener parent;

    final r        response;

    /**
     * Constructor for ImageResponseDelivery
     */
    ImageResponseDelivery(VodImageResponseListener vodImageResponseListener,
            r imageResponse)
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
        parent.a(response,
                false);
    }
}
