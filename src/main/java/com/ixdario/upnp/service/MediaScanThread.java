/*
 * Creates the database worker, reads the IDs stored under the video, audio and image collection
 * paths, and hands each list to the binder. It then tells the worker to stop, so the worker
 * finishes its queue and runs its completion steps.
 */
package com.ixdario.upnp.service;

import com.ixdario.upnp.log.Alog;

final class MediaScanThread extends Thread {
	final UPnPMediaServerBinder binder;

	MediaScanThread(UPnPMediaServerBinder binder, String name) {
		super(name);
		this.binder = binder;
	}

	public final void run() {
		binder.DBinsert = new DatabaseWorkerThread();
		Alog.i(binder.CLASSNAME,
				"Thread state: " + binder.DBinsert.getState());
		String[] videoCount = binder.mMediaServer
				.getObjectIDFromDatabase("0/FOROOT/All Videos");
		binder.videoCollection(videoCount);

		String[] audioCount = binder.mMediaServer
				.getObjectIDFromDatabase("0/FOROOT/All Audio");
		binder.audioCollection(audioCount);

		String[] imageCount = binder.mMediaServer
				.getObjectIDFromDatabase("0/FOROOT/All Image");
		binder.imageCollection(imageCount);

		// Sets the flag and notifies without interrupting, so the worker can still run its
		// post-scan steps.
		if (binder.DBinsert != null) {
			DatabaseWorkerThread thread = binder.DBinsert;
			synchronized (thread) {
				thread.stopRequested = true;
				thread.notify();
			}
		}

	}
}
