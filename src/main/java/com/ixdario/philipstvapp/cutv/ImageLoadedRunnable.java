package com.ixdario.philipstvapp.cutv;

final class ImageLoadedRunnable implements Runnable {

    final CutvImageListener listener;

    final com.android.volley.toolbox.r response;

    ImageLoadedRunnable(CutvImageListener listener, com.android.volley.toolbox.r response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        listener.a(response, false);
    }
}
