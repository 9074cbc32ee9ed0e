/*
 * Posted runnable that writes the overlay's total item count as decimal text into its secondary
 * thumb.
 */
package com.ixdario.philipstvapp.ccoverlay;

final class ChannelCountRunnable implements Runnable{
    final ChannelOverlay overlay;
    
    ChannelCountRunnable(ChannelOverlay channelOverlay){
        overlay = channelOverlay;
    }

    @Override
    public void run() {
        int itemCount = overlay.getTotalItemCount();
        overlay.secondaryThumb.setText(itemCount + "");
    }

}
