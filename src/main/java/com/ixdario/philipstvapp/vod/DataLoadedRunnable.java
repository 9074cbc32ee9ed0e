/*
 * Switches the VOD details screen to its loaded state. It shows the horizontal list, then binds
 * either the program or a no-content message through VodDetails.bindDetails.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.epg.ProgramDetails;

final class DataLoadedRunnable implements Runnable
{
    final VodDetails   details;
    final ProgramDetails program;

    DataLoadedRunnable(VodDetails vodDetails,
            ProgramDetails vodProgram)
    {
        this.details = vodDetails;
        this.program = vodProgram;
    }

    @Override
    public final void run()
    {
        if (details.horizontalList != null)
        {
            details.horizontalList.setVisibility(android.view.View.VISIBLE);
            // The state becomes DATA on both branches below, even when program is null, and
            // bindDetails runs in either case.
            details.state = LoadState.DATA;
            if (program != null)
            {
                details.horizontalList.setSelectedIndex(0);
                VodDetails.bindDetails(details);
            }
            else
            {
                details.showNoContent();
                VodDetails.bindDetails(details);
            }
        }
    }
}
