/*
 * Reacts to the user dragging the fragment's seek bar: it moves the shown progress, stores the new
 * playPosition and forwards the position, as text, to the device's take-away-display capability,
 * starting that service first if it is inactive. Changes made by code, and changes while the bar's
 * sendCallBack flag is off, are ignored, and the touch start and stop callbacks do nothing.
 */
package com.ixdario.philipstvapp.streaming;

import android.widget.SeekBar;

import com.ixdario.philipstvapp.tvdata.Service2;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.ChannelEventListener;

/**
 * Handles changes to the shown progress of the progressbar due to user interaction.
 *
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final TadLocalPlayerFragment fragment;

    ProgressSeekListener(TadLocalPlayerFragment localPlayerFragment)
    {
        fragment = localPlayerFragment;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekbar, final int progress, final boolean fromUser)
    {
        if (fromUser && fragment.progressBar.sendCallBack)
        {
            // Cancels any queued message 2000 on the fragment's handler before the new position is
            // applied.
            fragment.handler.removeMessages(2000);

            //Update progress view
            fragment.progressBar.setCurrentProgress(progress);

            //remember playPosition
            fragment.playPosition = progress;

            //changes in playback due to user interaction need to be reported to the TAD
            Service2 service = fragment.getDeviceManager().getCapability(ServiceType.TAKE_AWAY_DISPLAY);
            if (service != null)
            {
                if (!service.isActive())
                {
                    service.start();
                }
                // Auto retry on the scroll view is turned off before the position is sent, and
                // pending message 1007 on the playback controller is cleared afterwards.
                fragment.scrollView.setAutoRetry(false);
                ((ChannelEventListener) fragment.getDeviceManager().getCapability(ServiceType.TAKE_AWAY_DISPLAY)).onListChanged(Integer.toString(progress));

                fragment.scrollView.playbackController.handler.removeMessages(1007);
                new StringBuilder().append(TadPlaybackController.TAG).append("--Neek");

            }
            else
            {
                String logTag = TadLocalPlayerFragment.logTag;
                new StringBuilder().append(fragment.getDeviceManager().getFriendlyName()).append(" does not have TAD service");
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar p1)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar p1)
    {
    }
}
