package com.ixdario.philipstvapp.vod;

import com.android.volley.aa;
import com.android.volley.toolbox.r;
import com.android.volley.toolbox.s;

final class VodImageResponseListener implements s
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
    public final void a(aa error)
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void a(r response, boolean isCached)
    {
        if (details.activity != null
            && response != null
            && response.a != null)
        {
            if (isCached)
            {
                details.blurImageView.post(new ImageResponseDelivery(this,
                        response));
            }
            else
            {
                VodDetails.updateImage(details,
                        response);
            }
        }
    }
}
