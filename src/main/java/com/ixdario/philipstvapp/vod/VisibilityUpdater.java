/*
 * Shows or hides the loading view of VodDetails as a Runnable, so the change can be posted and run
 * later. A true flag selects VISIBLE; otherwise the view becomes GONE.
 */
package com.ixdario.philipstvapp.vod;

import android.view.View;

final class VisibilityUpdater implements Runnable
{
    final VodDetails   details;

    final boolean visible;

    VisibilityUpdater(VodDetails owner, boolean visible)
    {
        this.details = owner;
        this.visible = visible;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        if (visible)
        {
            details.loadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            details.loadingView.setVisibility(View.GONE);
        }
    }
}
