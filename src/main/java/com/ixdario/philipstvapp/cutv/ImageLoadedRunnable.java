/*
 * Replays a cached image response from the blur view's queue. It passes isCache false so the
 * listener blurs the image directly instead of posting again.
 */
package com.ixdario.philipstvapp.cutv;

final class ImageLoadedRunnable implements Runnable {

    final CutvImageListener listener;

    final com.android.volley.toolbox.ImageLoader.ImageContainer response;

    ImageLoadedRunnable(CutvImageListener listener, com.android.volley.toolbox.ImageLoader.ImageContainer response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        listener.onResponse(response, false);
    }
}
