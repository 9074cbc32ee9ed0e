/*
 * Continues scheduling a recording after the TV's conflict check. A successful check builds a
 * Recording with action ADD from the stored program details and submits it as a group action
 * through RecordingManager.loadPrograms. A failed check reads the "Error" field of the error body:
 * a conflict with resolvable items, a full disk or a missing disk is posted as an event, and
 * anything else reaches the progress listener as onFailure. A 304 redirect cancels the listener.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.RecordingAction;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ScheduleResponseHandler extends DefaultResponseListener {


	final RecordingManager manager;
	final String channelId;
	final String channelName;
	final String title;
	final String startTimeText;
	final String endTimeText;
	final long startMillis;
	final long endMillis;
	final ProgramInfo epgEvent;
	final ProgressListener callback;
	final RecordingListener conflictListener;

	ScheduleResponseHandler(final RecordingManager recordingManager, final String id,
							final String channelName, final String name, final String
									startText, final String endText, long start, long end,
							final ProgressListener listener, ProgramInfo programInfo,
							RecordingListener recordingListener) {
		manager = recordingManager;
		channelId = id;
		this.channelName = channelName;
		title = name;
		startTimeText = startText;
		endTimeText = endText;
		startMillis = start;
		endMillis = end;
		epgEvent = programInfo;
		callback = listener;
		conflictListener = recordingListener;
	}

	@Override
	public final void onResponse(int code, InputStream data, String callTag, Map headers) {
		new StringBuilder("onScheduleRecSuccessResponseReceived:").append(channelId).append(", ").append(title);
		List itemList = new ArrayList<>();
		Recording item;
		// Without an EPG event the recording gets program ID 0 and no subtitle or text.
		if (epgEvent != null) {
			item = RecordingJson.newRecording(channelId, channelName, title,startTimeText, endTimeText, startMillis, endMillis, epgEvent.programId, epgEvent.subtitle, epgEvent.text);
		} else {
			item = RecordingJson.newRecording(channelId, channelName, title,startTimeText, endTimeText, startMillis, endMillis, 0, null,null);
		}
		item.action = RecordingAction.ADD;
		itemList.add(item);
		manager.loadPrograms(itemList, callback);
	}

	@Override
	public final void onDownloadError(int errorCode, String body) {
		new StringBuilder("conflictCheck for schedule==> Error").append(errorCode).append(" ").append(body);
		String error = null;

		// Cleared when the error is reported through an event instead
		boolean notifyFailure = true;
		// A body that does not parse, a missing "Error" field or any other exception here is
		// caught and leaves notifyFailure true, so the listener gets onFailure.
		try {
			JSONObject json = new JSONObject(body);
			error = json.getString("Error");
			if (error.equalsIgnoreCase("rec_error_conflict")) {
				List resolverItemList = RecordingJson.parseResolveList(json);
				// An empty resolve list is not posted as a conflict and falls through to
				// onFailure.
				if (resolverItemList.size() > 0) {
					// Integer.parseInt needs the start and end texts to be plain integers;
					// otherwise the exception is caught and onFailure follows.
					ConflictInfo conflictInfo = new ConflictInfo(channelId, this.title, channelName, epgEvent, conflictListener, startMillis, endMillis, Integer.parseInt(startTimeText), Integer.parseInt(endTimeText), resolverItemList);
					EventBus.post(EventType.RECORDINGS_CONFLICTED, conflictInfo);
					notifyFailure = false;
				}
			} else if (error.equalsIgnoreCase("rec_error_diskfull")) {
				EventBus.post(EventType.HARD_DISK_FULL);
				notifyFailure = false;
			} else if (error.equalsIgnoreCase("rec_error_nodisk")) {
				EventBus.post(EventType.HARD_DISK_NOT_CONNECTED);
				notifyFailure = false;
			}
		} catch (JSONException e) {
			new StringBuilder("JSONException:").append(e.getMessage());
		} catch (Exception e) {
			new StringBuilder("Exception:").append(e.getMessage());
		}

		if (callback != null && notifyFailure) {
			callback.onFailure(errorCode);
		}
		// The parent's handling runs only after the listener has been told.
		super.onDownloadError(errorCode, body);
	}

	@Override
	public final void onRedirect(String url, Map headers) {
		if (callback != null) {
			callback.onCancel();
		}
		super.onRedirect(url, headers);
	}
}
