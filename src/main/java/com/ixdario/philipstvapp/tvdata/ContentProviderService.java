/*
 * Keeps the content tree of one media server and fetches it in batches. The constructor browses
 * the root on a separate thread. start() creates a low-priority worker thread whose handler
 * receives event bus updates plus two private request codes, and stop() tears it down. browseItems
 * submits one batch for an object. Each DLNA_BROWSE_DATA_UPDATED for that same object records the
 * index reached and calls browseItems for the next batch until the child count is reached, posting
 * progress notifications. currentBrowseObject and browsing carry this state between browseItems
 * and the handler. Requests posted before start() or after stop() are dropped.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BrowseProgressListener;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.BrowseResultHandler;
import com.ixdario.philipstvapp.simplyshare.BrowseTask;
import com.ixdario.philipstvapp.simplyshare.ControlPointManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import java.security.InvalidParameterException;

/**
 * Browsing data handler, for performing all tasks related the browsing
 * Inject all the browsing data from this layer.
 */
public class ContentProviderService implements Handler.Callback, Service2 {
	/**
	 * Also used as the name of the root browse thread started by the constructor.
	 */
	private static final String TAG;
	/**
	 * Event types the worker handler registers for in start() and unregisters in stop();
	 * handleMessage maps msg.what back through EventType.fromValue.
	 */
	private static final EventType EVENT_TYPES[] = new EventType[] { EventType.DLNA_BROWSE_DATA_UPDATED,
			EventType.BROWSE_FAILED, EventType.FOLDER_SCAN_COMPLETED };

	static {
		TAG = ContentProviderService.class.getSimpleName();
	}

	/**
	 * The root browse runs on its own thread, not the worker, so it can finish before start() is
	 * called. Without an AppEngine instance serverManager stays null and no root browse runs.
	 */
	public ContentProviderService(String deviceUdn) {
		udn = deviceUdn;

		if (AppEngine.getInstance() != null) {
			serverManager = AppEngine.getInstance().simplyShareManager;
			// A local server is browsed in batches of 1000 items, any other in batches of 100.
			useLargeBatches = serverManager.isLocalServer(deviceUdn);
			new Thread(new RootBrowseTask(this), TAG).start();
		}
	}
	public static void initStatic() {
	}

	/**
	 * Non-null exactly while the service is started; isActive() reports this.
	 */
	private HandlerThread workerThread;
	private Handler workerHandler;
	public final UPnPAVObject rootObject = new UPnPAVObject();
	public boolean useLargeBatches;
	private ControlPointManager serverManager = null;
	/**
	 * The object whose children are being fetched; updates and failures for any other object are
	 * ignored.
	 */
	private UPnPAVObject currentBrowseObject = null;
	/**
	 * True while further batches of currentBrowseObject remain to be fetched.
	 */
	private boolean browsing = false;
	private final String udn;

	/**
	 * The progress notification is removed only when the worker handler exists, that is, while the
	 * service is started.
	 */
	private void resetBrowseState() {
		currentBrowseObject = null;
		browsing = false;
		if (workerHandler != null) {
			EventBus.post(EventType.APP_NOTIFICATION_DATA_REMOVE_TYPE, AppEvent.BROWSE_PROGRESS);
		}
	}

	/**
	 * Always returns null and does nothing for a null object. If a different object is mid-browse,
	 * the state is reset and the method calls itself once; browsing is then false, so the second
	 * call takes the else branch.
	 */
	public final UPnPAVObject browseItems(UPnPAVObject object, int position) {

		if (object != null) {
			new StringBuilder("Browse items: called for: ").append(object.getStringValue(0)).append(" pos: ")
					.append(position);
			if (browsing && !currentBrowseObject.equals(object)) {
				resetBrowseState();
				browseItems(object, position);
			} else {
				currentBrowseObject = object;
				// After the assignment above this is true when a browse is running and position is
				// 0. A repeated request from the start then re-posts the progress notification
				// instead of submitting a batch again.
				boolean sameobjFatch = currentBrowseObject.equals(object) && browsing && position == 0;
				if (!sameobjFatch) {
					final int batchSize = useLargeBatches ? 1000 : 100;
					final ControlPointManager manager = serverManager;
					String key, objectId;

					if (object == null) {
						throw new InvalidParameterException("Browse object can not be null " + udn);
					}
					// While a folder scan of this server still has pending ids, no batch is
					// submitted; FOLDER_SCAN_COMPLETED later calls browseItems again.
					if ((udn.equals(manager.scanningFolder) && !manager.scanIds.isEmpty())) {
						EventBus.post(EventType.DLNA_FOLDER_SCAN_FOR_LOCAL_MEDIA_SERVER_IN_PROGRESS);
					} else {
						final BrowseResultHandler resultHandler = manager.executorHolder;
						new StringBuilder("            ==> object: ").append(object.getStringValue(0));
						// Without an executor nothing is submitted and no event is posted.
						if (resultHandler.executor != null) {
							objectId = object.getStringValue(7);
							if (udn != null) {
								// Rounds position down to a batch boundary. Example with batches
								// of 100: position 250 gives startIndex 200, and an item count of
								// 230 gives nrOfItems 30.
								int startIndex = (position / batchSize) * batchSize;
								final int itemCount = object.getIntegerValue(49);
								final int nrOfItems = itemCount >= (startIndex + batchSize) ? batchSize
										: (itemCount - startIndex);

								// The key joins the object id and start index, so an id of "A1" at
								// 200 gives "A1200".
								key = objectId + startIndex;
								// A batch whose key is already pending is not submitted a second
								// time.
								final boolean keyNew = !resultHandler.pendingKeys.contains(key);
								if (keyNew) {
									final BrowseTask task = new BrowseTask(resultHandler.browser, startIndex, udn,
											object, key, resultHandler, nrOfItems);
									resultHandler.executor.submit(task);
									resultHandler.pendingKeys.add(key);
								} else {
									new StringBuilder("Download with key : ").append(key).append(" is already submitted");
								}
							}
						}

					}
				} else {
					// Reads the last browsed index and child count from the UPnPAVInfo tag of the
					// current object.
					final UPnPAVInfo info = (UPnPAVInfo) currentBrowseObject.getTag();
					final int currIndex = info.getLastBrowsedIndex();
					final int count = info.getChildCount();
					final String progressName = currentBrowseObject.getStringValue(0);
					String notify = String.format(AppEngine.getInstance().getResources().getString(R.string.notify_loading_cb1),
							currIndex, count, progressName);
					BrowseProgressListener progressEvent = new BrowseProgressListener(notify,
							AppEvent.BROWSE_PROGRESS);
					EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, progressEvent);
				}
			}
		}
		return null;
	}

	/**
	 * Method to browse Root objects and all its children.
	 */
	public final void browseRoot() {
		UPnPAVObject[] subObjectsArray = serverManager.browse(udn, "", 0, 100, 1);
		if (subObjectsArray != null) {
			// The info is filled completely before it is set as the root's tag, so readers of
			// rootObject.getTag() see either the old info or the complete new one.
			final UPnPAVInfo rootInfo = new UPnPAVInfo(0, rootObject);
			new StringBuilder("root object has : ").append(subObjectsArray.length).append(" children");
			rootInfo.createChildArray(subObjectsArray.length);
			int childLoop = 0;
			for (UPnPAVObject childObject : subObjectsArray) {
				childObject.setTag(new UPnPAVInfo(0, rootObject));
				rootInfo.setChild(childObject, childLoop++);
				new StringBuilder("child:").append(childObject.getStringValue(0)).append(", object ID:")
						.append(childObject.getStringValue(7));
			}
			rootInfo.reorderItems();
			rootInfo.setFetchComplete(true);
			rootObject.setTag(rootInfo);
			new StringBuilder("Root object browsed for udn:").append(udn);
		} else {
			new StringBuilder("Root object is null for the server:").append(udn);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Values above 1000 are this class's private request codes; all others are treated as
		// event bus types.
		if (msg.what > 1000) {
			switch (msg.what) {
				case 1001: {
					final BrowseRequest browseRequest = (BrowseRequest) msg.obj;
					final String objectId = browseRequest.objectId;
					final int position = browseRequest.position;
					final BrowseCallback callback = browseRequest.callback;
					new StringBuilder("Calling browse for objectid : ").append(objectId).append(" position:")
							.append(position);
					// The first element of the result goes to the callback, with the request
					// position returned as origin; a null result reports failure instead.
					final UPnPAVObject[] subObjectArray = serverManager.browse(udn, objectId, 0, 1, 0);
					if (subObjectArray != null) {
						new StringBuilder("reslut array length: ").append(subObjectArray.length);
						if (callback != null) {
							callback.onBrowseComplete(subObjectArray[0], position);
						}
					} else if (callback != null) {
						callback.onBrowseFailed(position);
					}
				}
					break;
				case 1002: {
					final PlaybackPosition playback = (PlaybackPosition) msg.obj;
					if (serverManager != null) {
						// The position string is passed on unchanged.
						serverManager.setPlaybackPosition(udn, playback.objectId, playback.position);
					}
				}
					break;
			}
		} else {
			UPnPAVObject object;
			int startIndex;
			final EventType event = EventType.fromValue(msg.what);
			switch (event) {
				case BROWSE_FAILED:
					object = (UPnPAVObject) msg.obj;
					// A failure notification is shown only for the object currently being browsed.
					if ((currentBrowseObject != null) && (object != null) && currentBrowseObject.equals(object)) {
						final String browsedObjectName = object.getStringValue(0);
						String notification = String.format(AppEngine.getInstance().getResources()
								.getString(R.string.notify_cb_failed), browsedObjectName);
						BrowseProgressListener progressEvent = new BrowseProgressListener(notification,
								AppEvent.BROWSE_PROGRESS);
						EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, progressEvent);
					}
					break;
				case FOLDER_SCAN_COMPLETED:
					// The root is browsed again when it has no info tag, no first child, or a
					// first child without an id (string value 7).
					boolean rootBrowse = true;
					if (rootObject == null) {
						rootBrowse = false;
					} else {
						final UPnPAVInfo rootObjectinfo = (UPnPAVInfo) rootObject.getTag();
						if (rootObjectinfo == null) {
							rootBrowse = false;
						} else {
							final UPnPAVObject firstChild = rootObjectinfo.getChild(0);
							if (firstChild == null) {
								rootBrowse = false;
							} else {
								if (firstChild.getStringValue(7) == null) {
									rootBrowse = false;
								}
							}
						}
					}
					if (!rootBrowse) {
						browseRoot();
					}
					// Restarts the current object's browse from position 0; with no current
					// object, browseItems does nothing.
					browseItems(currentBrowseObject, 0);
					break;

				case DLNA_BROWSE_DATA_UPDATED:
					object = (UPnPAVObject) msg.obj;
					startIndex = msg.arg2;
					if ((currentBrowseObject != null) && (object != null) && currentBrowseObject.equals(object)) {
						new StringBuilder("DLNA_BROWSE_DATA_UPDATED recieved for : ").append(object.getStringValue(0))
								.append(" index: ").append(startIndex);
						String objectID = currentBrowseObject.getStringValue(7);
						// The update is accepted only when the object id also matches that of the
						// current object.
						if ((objectID != null) && objectID.equals(object.getStringValue(7))) {
							// Accept and handle the data.
							final UPnPAVInfo browseInfo = (UPnPAVInfo) currentBrowseObject.getTag();
							// arg2 holds the index reached so far. Example with batches of 100 and
							// count 350: index 100 and then 200 request the next batches, and
							// index 350 posts BROWSE_COMPLETED.
							final int index = msg.arg2;
							final int count = browseInfo.getChildCount();
							browseInfo.setLastBrowsedIndex(index);
							if (index >= count) {
								browsing = false;
								EventBus.post(EventType.BROWSE_COMPLETED, object);
								// Completion is announced for more than 200 children, while
								// progress uses a threshold of 1000 for large batches.
								if (count > 200) {
									notifyBrowseProgress(object, index, count);
								}
							} else {
								browseItems(currentBrowseObject, index);
								EventBus.post(EventType.BROWSE_IN_PROGRESS, object);
								int leastLimit = useLargeBatches ? 1000 : 200;
								if (count > leastLimit) {
									notifyBrowseProgress(object, index, count);
								}
								// Set after calling browseItems, so that call does not see this
								// batch as a repeated request for the same object.
								browsing = true;
							}
						}
					}
					break;
			}
		}
		// Returning false lets the Handler run its own handleMessage afterwards.
		return false;
	}

	/**
	 * Helper method to send message to worker thread
	 * 
	 * @param what
	 *            message type
	 * @param msgObject
	 *            message object
	 */
	private void postMessage(int what, Object msgObject) {
		// Without a worker handler (before start() or after stop()) the message is silently
		// dropped.
		if (workerHandler != null) {
			final Message message = Message.obtain(workerHandler, what, msgObject);
			workerHandler.sendMessage(message);
		}
	}

	/**
	 * Posts the loading progress of a browse. When finished, and at the first
	 * batch boundaries, a notification is added; otherwise a progress update is sent.
	 */
	private static void notifyBrowseProgress(UPnPAVObject object, int index, int count) {
		final String progressName = object.getStringValue(0);
		// Example with count 350 in batches of 100: index 100 adds a notification, 200 and 300
		// post BROWSE_PROGRESS_NOTIFICATION, and 350 adds the finished notification.
		if (index == count) {
			String notify = String.format(AppEngine.getInstance().getResources().getString(R.string.notify_loading_cb2),
					progressName);
			BrowseProgressListener progressEvent = new BrowseProgressListener(notify,
					AppEvent.BROWSE_PROGRESS);
			EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, progressEvent);
		} else {
			String notify = String.format(AppEngine.getInstance().getResources().getString(R.string.notify_loading_cb1),
					index, count, progressName);
			if (index == 100 || index == 1000) {
				BrowseProgressListener progressEvent = new BrowseProgressListener(notify,
						AppEvent.BROWSE_PROGRESS);
				EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, progressEvent);
			} else {
				EventBus.post(EventType.BROWSE_PROGRESS_NOTIFICATION, notify);
			}
		}
	}

	@Override
	public final ServiceType getType() {
		return ServiceType.CONTENT_PROVIDER;
	}

	@Override
	public final boolean isActive() {
		return workerThread != null;
	}

	public final void requestBrowse(UPnPAVObject object, int offset, BrowseCallback callback) {
		BrowseRequest request = new BrowseRequest();
		// Only the object id travels with the request; the callback is invoked later on the worker
		// thread.
		request.objectId = object.getStringValue(7);
		request.position = offset;
		request.callback = callback;
		postMessage(1001, request);
	}

	@Override
	public final void init() {

	}

	public final void savePlaybackPosition(String objectID, String time) {
		new StringBuilder("SEtlastPlayback position to: ").append(objectID).append(" pos: ").append(time);
		PlaybackPosition position = new PlaybackPosition();
		position.objectId = objectID;
		position.position = time;
		postMessage(1002, position);

	}

	/**
	 * Refreshes the children of the root object.
	 * 
	 * @param clearCache
	 *            should clear the browse cache
	 */
	public final void refreshChildren(boolean clearCache) {
		// clear the browse cache excluding the root
		final UPnPAVInfo info = (UPnPAVInfo) rootObject.getTag();
		// Does nothing if the root was never browsed.
		if (info != null) {
			final UPnPAVObject[] children = info.getChildList();

			// Clearing the cache keeps the root and its children. Otherwise each child's info is
			// reset, the root tag is dropped, and the root is browsed again on the calling thread.
			if (clearCache) {
				for (UPnPAVObject object : children) {
					if ((object != null) && (object.getTag() != null)) {
						((UPnPAVInfo) object.getTag()).clearBrowseCache();
					}
				}
			} else {
				for (UPnPAVObject object : children) {
					if ((object != null) && (object.getTag() != null)) {
						((UPnPAVInfo) object.getTag()).reset();
					}
				}

				// If this browse returns null, the root stays untagged, so the next
				// FOLDER_SCAN_COMPLETED browses it again.
				rootObject.setTag(null);
				browseRoot();
			}
		}
	}

	@Override
	public final void release() {

	}

	@Override
	public final void start() {
		new StringBuilder("Start Content Provider Service for : ").append(udn);
		if (workerThread == null) {
			workerThread = new HandlerThread(ContentProviderService.class.getSimpleName());
			workerThread.setPriority(Thread.MIN_PRIORITY);
			workerThread.start();
			// The handler uses this object as its callback, so all messages and events run one at
			// a time on the worker thread.
			workerHandler = new Handler(workerThread.getLooper(), this);
			// Registers only once the handler exists; stop() unregisters the same types.
			EventBus.register(workerHandler, EVENT_TYPES);

			new StringBuilder("Suscribing to the server with udn: ").append(udn);
			serverManager.subscribe(udn);
		}
	}

	@Override
	public final void stop() {
		if (workerThread != null) {
			new StringBuilder("UnSuscribing to the server with udn: ").append(udn);
			serverManager.unSubscribe(udn);
			// Removes queued messages whose codes equal the ordinals of the PlayerCommand values.
			for (PlayerCommand cmd : PlayerCommand.values()) {
				workerHandler.removeMessages(cmd.ordinal());
			}
			// Called before the handler is cleared so that the progress notification removal is
			// still posted.
			resetBrowseState();

			EventBus.unregister(workerHandler, EVENT_TYPES);
			// Quitting the looper ends the worker thread; afterwards postMessage drops requests
			// because the handler is null.
			workerHandler.getLooper().quit();
			workerHandler = null;
			workerThread = null;
		}

	}

}
