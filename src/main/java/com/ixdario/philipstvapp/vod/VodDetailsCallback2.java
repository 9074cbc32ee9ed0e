/*
 * Implements ShowHideListener for VodDetails. Both onShowing and onHiding only read VodDetails.TAG
 * into a local and change no state.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.tvdata.ShowHideListener;

final class VodDetailsCallback2 implements ShowHideListener
{

    final VodDetails details;

    VodDetailsCallback2(VodDetails owner)
    {
        this.details = owner;
    }

    @Override
    public final void onShowing()
    {
        String tag = VodDetails.TAG;
    }

    @Override
    public final void onHiding()
    {
        String tag = VodDetails.TAG;
    }
}
