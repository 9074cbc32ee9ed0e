/*
 * Runnable that hands a Volley image container back to its ChannelResponseHandler, calling
 * handleResponse with false as the second flag so the delivery can be queued.
 */
package com.ixdario.philipstvapp.tvguide;

final class DeliverResponseTask implements Runnable {

    final ChannelResponseHandler owner;
    final com.android.volley.toolbox.ImageLoader.ImageContainer response;

    DeliverResponseTask(ChannelResponseHandler handler, com.android.volley.toolbox.ImageLoader.ImageContainer response) {
        owner = handler;
        this.response = response;
    }

    @Override
    public final void run() {
        owner.handleResponse(response, false);
    }
}
