package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.epg.ResultCallback;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ConnectionMonitor;
import com.ixdario.philipstvapp.tvdata.ConnectionObserver;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.tvdata.TvDataSource;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

import org.json.JSONObject;

/**
 * All requests go to AppEngine's selectedDevice. Only describeChannel() uses the device given to
 * the constructor.
 */
public class RecordingManager implements TvDataSource, ConnectionMonitor {

	static final String TAG = RecordingManager.class.getSimpleName();
	private final AppDevice device;

	public RecordingManager(AppDevice appDevice) {
		this.device = appDevice;
	}

	/**
	 * A method to get the image representation of a recording
	 *
	 * @param recordingItem contains the info about the recording
	 * @return return a generated String links
	 */
	@Override
	public final String describeChannel(Recording recordingItem) {
		// Example: apiVersion 6 and id "42" give path "/6/recordings/42/image", over https only
		// when a certificate is stored.
		return (recordingItem != null) ? BaseRequest.buildUrl(device.getActiveIp(),
				device.getPort(), "/" + device.dbDevice.apiVersion +
						"/recordings/" + recordingItem.recordingId + "/image",
				device.dbDevice.certificate
		) : null;
	}

	/**
	 * Unschedules a scheduled recording, i.e. cancels or removes a future recording (timer)
	 * from the timers list.
	 */
	@Override
	public final void loadChannel(Recording recordingItem, ProgressListener listener) {
		// Reuses GetRecordingRequest and switches its method to DELETE before submitting.
		new StringBuilder("unScheduleRecordings ").append(recordingItem);
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		final GetRecordingRequest request = new GetRecordingRequest(appDevice, recordingItem,
				listener);
		request.requestInfo.method = HttpMethod.DELETE;
		request.submitRequest();
	}

	/**
	 * Requests the recordings of the selected device.
	 * @param progressListener contains the callback for recording loading progress
	 */
	@Override
	public final void registerListener(ProgressListener progressListener) {
		// The stored tag is sent as requestInfo.version, which run() places in the accept field.
		String mSettingsHashTag = Preferences.getString(SettingKey.STRING_SERVER_TAG_RECORDING);
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		final RecordingsListRequest request = new RecordingsListRequest(appDevice,
				progressListener);
		request.requestInfo.method = HttpMethod.GET;
		request.requestInfo.version = mSettingsHashTag;
		request.submitRequest();
	}

	@Override
	public final void addObserver(ConnectionObserver observer) {
		// Same as registerListener(), but with the reminder tag and RemindersRequest.
		String mSettingsHashTag = Preferences.getString(SettingKey.STRING_SERVER_TAG_REMINDER);
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		final RemindersRequest request = new RemindersRequest(appDevice, observer);
		request.requestInfo.method = HttpMethod.GET;
		request.requestInfo.version = mSettingsHashTag;
		request.submitRequest();
	}

	@Override
	public final void onEpgLoaded(ResultCallback callback) {
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		// callback must be non-null, since HardDiskStatusRequest calls it without a check.
		final HardDiskStatusRequest request = new HardDiskStatusRequest(appDevice, callback);
		request.requestInfo.method = HttpMethod.GET;
		request.submitRequest();
	}

	/**
	 * A method to add a program to the Recording list
	 *
	 * @param ccid        it's a unique id of a channel
	 * @param title         it's the title of a program
	 * @param startTimeReadable     it's the start time of a program in string format
	 * @param endTimeReadable         it's the end time of a program in string format
	 * @param startTimeSelected  it's the start time of a program
	 * @param endTimeSelected      it's the end time of a program
	 * @param progressListener contains the callback for progress
	 */
	@Override
	public final void addProgram(final String ccid, final String channelName,
							final String title, final String startTimeReadable,
							final String endTimeReadable, final long startTimeSelected,
							final long endTimeSelected,
							final ProgressListener progressListener,
							final ProgramInfo event,
							final RecordingListener recordingListener, boolean isTuner, boolean type) {
		// Scheduling takes two steps. First a conflict check, then on success
		// ScheduleResponseHandler adds the item through loadPrograms(). Only title and times go
		// into the check body.
		final JSONObject reqData = RecordingJson.buildRecordingData(title, startTimeReadable, endTimeReadable, startTimeSelected, endTimeSelected, isTuner);
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		final ConflictCheckRequest newRequest = new ConflictCheckRequest(appDevice, reqData,
				new ScheduleResponseHandler(this, ccid, channelName, title, startTimeReadable, endTimeReadable, startTimeSelected,
						endTimeSelected, progressListener, event, recordingListener));
		// Without this copy, submitRequest() rejects the POST for a missing body.
		newRequest.requestInfo.body = newRequest.body;
		newRequest.requestInfo.method = HttpMethod.POST;
		newRequest.submitRequest();
	}

	@Override
	public final void loadPrograms(List itemList, final ProgressListener progressListener) {
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		final RecordingListRequest request = new RecordingListRequest(appDevice,
				itemList, progressListener);
		new StringBuilder("setAsync()==>mRecordingInfoList: ").append(request.recordingList == null ? "NULL" : request.recordingList.size());
		// The body is built from the list stored in the request, the same list passed in.
		JSONObject reqData = RecordingJson.buildGroupUpdateData(request.recordingList);
		request.requestInfo.method = HttpMethod.POST;
		new StringBuilder("setAsync()==>reqData: ").append(reqData);
		request.requestInfo.body = reqData;
		request.submitRequest();
	}

	@Override
	public final boolean isReady() {
		// Always true; no readiness state is kept.
		return true;
	}

	@Override
	public final com.android.volley.toolbox.ImageLoader getRequestQueue() {
		return AppEngine.getInstance().remoteManager.certImageLoader;
	}

	@Override
	public final void removeChannel(Recording recordingItem, ProgressListener callback) {
		final AppEngine appEngine = AppEngine.getInstance();
		final AppDevice appDevice = appEngine.selectedDevice;
		// Posts update data built from the recording as stored in the request.
		final UpdateRecordingRequest request = new UpdateRecordingRequest(appDevice, recordingItem, callback);
		JSONObject reqData = RecordingJson.buildUpdateData(request.recording);
		request.requestInfo.method = HttpMethod.POST;
		request.requestInfo.body = reqData;
		new StringBuilder("setAsync()==>").append(reqData);
		request.submitRequest();
	}
}
