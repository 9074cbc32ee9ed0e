/*
 * A Runnable holding one controller; whatever runs it makes that controller show its waiting view.
 */
package com.ixdario.philipstvapp.streaming;

/*package*/ final class TadPlaybackRunnable implements Runnable {
    final TadPlaybackController controller;

    TadPlaybackRunnable(TadPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.showWaitingView();
    }
}
