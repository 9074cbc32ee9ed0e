/*
 * Runs a background thread that writes queued media objects to the database in batches, then sends
 * queued deletions, rebuilds the image, audio and video views and reports scan completion for
 * each. Producers call addObject or deleteObject, which enqueue under this object's lock and wake
 * the worker. A stop request lets the worker flush the remaining objects before it moves on to
 * those later steps.
 */
package com.ixdario.upnp.service;

import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.log.Alog;

import java.util.LinkedList;
import java.util.Queue;

final class DatabaseWorkerThread extends Thread {
	/**
	 * Static, so it is shared by every instance; either enqueue method sets it, and run reads it
	 * after the loop to decide whether the views are rebuilt.
	 */
	private static boolean hasPendingChanges = false;
	final Queue objectQueue = new LinkedList();
	final Queue deleteQueue = new LinkedList();
	boolean stopRequested = false;

	public DatabaseWorkerThread() {
		// The thread starts itself on construction, so callers must not call start again.
		start();
	}

	public final void addObject(UPnPAVObject object) {
		synchronized (this) {
			objectQueue.add(object);
			hasPendingChanges = true;
			notify();
		}
	}

	public final void deleteObject(String id) {
		synchronized (this) {
			hasPendingChanges = true;
			deleteQueue.add(id);
			notify();
		}
	}

	public final void interruptWorkerThread() {
		synchronized (this) {
			stopRequested = true;
			notify();
		}
		// The interrupt breaks a pending wait with an exception that is only logged, so queued
		// objects are still flushed.
		interrupt();
	}

	public final void run() {
		synchronized (this) {
			// Flush queued objects to the database until a stop is requested and none is left
			while (!stopRequested || objectQueue.size() > 0) {
				if (objectQueue.size() == 0) {
					try {
						// The timed wait releases the lock so producers can enqueue, and after 100
						// ms the loop condition is checked again even without a notify.
						wait(100);
					} catch (InterruptedException callback) {
						Alog.w(UPnPMediaServerBinder.CLASSNAME,
								"opAddQueue wait InterruptedException:"
										+ callback.getMessage());
					}
				} else {
					// Drains everything queued so far in one batch: three queued objects become
					// one three-element array, and the queue is emptied.
					UPnPAVObject[] objects = (UPnPAVObject[]) objectQueue
							.toArray(new UPnPAVObject[objectQueue.size()]);
					objectQueue.clear();
					UPnPMediaServerBinder.mMediaServer
							.addObjectListToDatabase(objects);
				}
			}
		}
		Alog.i(UPnPMediaServerBinder.CLASSNAME,
				"LocalDMS: Scan: Initiate createOtherView. ");

		// Deletions are sent once, after all additions, and only while the local server is running
		// and this thread is not interrupted.
		if (deleteQueue.size() > 0
				&& UPnPMediaServerBinder.mlocalDMSRunState == true
				&& isInterrupted() == false) {
			String[] id = (String[]) deleteQueue.toArray(new String[deleteQueue
					.size()]);
			UPnPMediaServerBinder.mMediaServer.deleteObjectListFromDatabase(id);
		}

		if (hasPendingChanges == true
				&& UPnPMediaServerBinder.mlocalDMSRunState == true
				&& isInterrupted() == false) {
			UPnPMediaServerBinder.mMediaServer
					.createOtherView((int) ItemType.IMAGEITEM.ordinal());
			UPnPMediaServerBinder.mMediaServer
					.createOtherView((int) ItemType.AUDIOITEM.ordinal());
			UPnPMediaServerBinder.mMediaServer
					.createOtherView((int) ItemType.VIDEOITEM.ordinal());
			Alog.i(UPnPMediaServerBinder.CLASSNAME,
					"LocalDMS: Scan: Items Added/Deleted. So createOtherView done.");
		} else {
			Alog.i(UPnPMediaServerBinder.CLASSNAME,
					"LocalDMS: Scan: No Items Added/Deleted. So createOtherView not done.");
		}

		if (UPnPMediaServerBinder.mlocalDMSRunState == true
				&& isInterrupted() == false) {
			UPnPMediaServerBinder.mMediaServer.onScanningFolderCompleted(
					UPnPMediaServerBinder.mLocalServerUDN, ItemType.IMAGEITEM
							.ordinal());
			UPnPMediaServerBinder.mMediaServer.onScanningFolderCompleted(
					UPnPMediaServerBinder.mLocalServerUDN, ItemType.AUDIOITEM
							.ordinal());
			UPnPMediaServerBinder.mMediaServer.onScanningFolderCompleted(
					UPnPMediaServerBinder.mLocalServerUDN, ItemType.VIDEOITEM
							.ordinal());
			Alog.i(UPnPMediaServerBinder.CLASSNAME,
					"LocalDMS: Scan: Posted Completion.");
		}
	}
}
