/*
 * The entry point for recording operations on the TV selected in AppEngine. Each method looks up
 * the device's storage function (a TvDataSource) through DeviceFunctionFactory. When both the
 * device and the data source exist, it starts a request whose reply goes to one of this package's
 * response listeners; otherwise it does nothing or returns null or false. Those listeners call
 * back into syncRecordings and requestSender, and the scheduler itself is handed to
 * RecordingsRefreshRequest and requestSender as their callback. The public callback field holds
 * the conflict that RecordingConflictDialog stores.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.VodListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.RecordingsRefreshCallback;
import com.ixdario.philipstvapp.tvdata.TvDataSource;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

public class RecordingScheduler implements RecordingsRefreshCallback, VodListener {
    static final String TAG = RecordingScheduler.class.getSimpleName();

    /**
     * Shared with the response listeners, which call deleteRecording or deleteRecordings on it
     * once a reply arrives.
     */
    final CutvService requestSender;

    /**
     * Set by RecordingConflictDialog before it shows the dialog; this class never assigns or
     * clears it.
     */
    public ConflictInfo callback = null;

    public RecordingScheduler(CutvService requestSender) {
        this.requestSender = requestSender;
    }

    /**
     * Returns the data source's describeChannel text for the recording, or null. Unlike the other
     * static helpers, it also tolerates a null AppEngine instance.
     */
    public static String getRecordingStatus(Recording recording) {
        String result = null;
        if (AppEngine.getInstance() != null) {
            AppDevice device = AppEngine.getInstance().selectedDevice;

            if (device != null) {
                TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);
                if (dataSource != null) {
                    result = dataSource.describeChannel(recording);
                }
            }
        }
        return result;
    }

    /**
     * The callback is wrapped so that null is accepted. With no device or data source, the
     * callback is never called.
     */
    public static void loadRecordingList(ResultCallback callback) {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);
            if (dataSource != null) {
                dataSource.onEpgLoaded(new ForwardingStatusListener(callback));
            }
        }
    }

    /**
     * Recording counts as supported only when a data source exists and reports ready; otherwise
     * the result is false.
     */
    public static boolean isRecordingSupported() {
        boolean result = false;
        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);
            if (dataSource != null) {
                result = dataSource.isReady();
            }
        }
        return result;
    }

    /**
     * Returns the data source's Volley ImageLoader, or null when there is no device or data
     * source.
     */
    public static com.android.volley.toolbox.ImageLoader getRequestQueue() {
        com.android.volley.toolbox.ImageLoader requestQueue = null;
        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);
            if (dataSource != null) {
                requestQueue = dataSource.getRequestQueue();
            }
        }

        return requestQueue;
    }

    /**
     * Called as the RecordingsRefreshCallback; all it does is post RECORDING_LIST_REFETCH on the
     * event bus.
     */
    @Override
    public final void onDone() {
        EventBus.post(EventType.RECORDING_LIST_REFETCH);
    }

    public final void syncRecordings() {
        // The stored container update id is reset to -1 first, even when no sync is started below.
        Preferences.putInt(SettingKey.INT_CONTAINER_UPDATE_ID, -1);

        AppDevice device = AppEngine.getInstance().selectedDevice;

        // A sync starts only for devices with JSON notification capability. Each call registers a
        // new RecordingSyncListener on the data source.
        if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);

            if (dataSource != null) {
                dataSource.registerListener(new RecordingSyncListener(this, dataSource, device));
            }
        }
    }

    /**
     * A null recording is ignored. Otherwise the request is sent through loadChannel, and the
     * reply is handled by UnscheduleResponseListener.
     */
    public final void unscheduleRecording(Recording recInfo, RecordingListener listener) {

        if (recInfo != null) {
            AppDevice device = AppEngine.getInstance().selectedDevice;

            if (device != null) {
                TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);

                if (dataSource != null) {
                    dataSource.loadChannel(recInfo, new UnscheduleResponseListener(this, recInfo, listener));
                }
            }
        }
    }

    /**
     * recInfo is not null-checked here. It is sent through removeChannel, and
     * UpdateRecordingListener refreshes, resyncs or reports failure from the reply.
     */
    public final void updateRecording(Recording recInfo, RecordingListener listener) {

        new StringBuilder("updateRecording()==> ").append(recInfo);

        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);

            if (dataSource != null) {
                dataSource.removeChannel(recInfo, new UpdateRecordingListener(this, listener, recInfo));
            }
        }
    }

    /**
     * Every argument reaches addProgram, and the channel, ccid and time values are also kept in
     * the ScheduleResponseListener, which uses them to fill in the recording the TV returns.
     * startTime and endTime must be numeric strings, because that listener parses them with
     * Long.valueOf.
     */
    public final void scheduleRecording(final String channelName,
                                    final String channelId,
                                    final String ccid,
                                    final String startTime,
                                    final String endTime,
                                    final long utcStartTime,
                                    final long utcEndTime,
                                    final RecordingListener listener,
                                    final ProgramInfo callbackInfo,
                                    final boolean enableNotification,
                                    boolean checkForConflicts) {

        new StringBuilder("scheduleRecording()==> ccid: ").append(ccid).append(", checkForConflicts: ").append(checkForConflicts);

        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);

            if (dataSource != null) {

                dataSource.addProgram(channelName, channelId, ccid, startTime, endTime, utcStartTime, utcEndTime,
                        new ScheduleResponseListener(this, channelName, channelId, ccid, startTime, endTime,
                                utcStartTime, utcEndTime, device, callbackInfo, listener), callbackInfo, listener,
                        enableNotification, checkForConflicts);
            }
        }
    }

    /**
     * The VodListener callbacks from here to the end of the class all have empty bodies.
     */
    @Override
    public final void onChannelList(Channel2 oldChannel, List updChannels) {
    }

    @Override
    public final void onChannelAdded(Channel2 newChannel) {
    }

    @Override
    public final void onChannelRemoved(Channel2 removedChannel) {
    }

    @Override
    public final void onChannelChanged(Channel2 channel) {
    }

    @Override
    public final void onChannelError(Channel2 channel) {
    }

    @Override
    public final void onProgramInfo(String s, ProgramInfo mProgramInfo) {
    }

    @Override
    public final void onProgramInfoChanged(String s, ProgramInfo mProgramInfo) {
    }

    @Override
    public final void onChannelsLoaded(List mChannelList) {
    }

    @Override
    public final void onList(List mChannelList) {
    }

}
