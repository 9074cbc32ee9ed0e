/*
 * Receives the recording list from the TV after syncRecordings registers it. The list goes into
 * the device's TvDataManager schedule. When the list is non-empty and the data source is the
 * request-package RecordingScheduler, it also asks for EPG data for every listed recording by id.
 * Every list, empty or not, is then handed to requestSender.deleteRecordings. A cancel posts a
 * list-refetch event.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.TvDataSource;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

final class RecordingSyncListener extends EmptyRecordingAdapter {

    final RecordingScheduler recordingScheduler;
    final RecordingListener listener;
    final TvDataSource service;
    final AppDevice device;

    RecordingSyncListener(final RecordingScheduler recordingScheduler,
                          final TvDataSource service,
                          final AppDevice device) {
        this.recordingScheduler = recordingScheduler;
        // The constructor supplies no RecordingListener; null is what gets passed on to
        // getRecordingsEpgData and deleteRecordings.
        this.listener = null;
        this.service = service;
        this.device = device;
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    public final void onItems(List items) {

        new StringBuilder("onSuccessRecordingRes()==> Recording List Size ").append(items.size());

        // An empty list is still passed to updateScheduleList. Validation and the EPG lookup need
        // at least one item.
        if (items.isEmpty()) {

            TvDataManager dataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);

            if (dataManager != null) {
                dataManager.updateScheduleList(items);
            }
        } else {
            TvDataManager dataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);

            if (dataManager != null) {

                new StringBuilder("getRecordingsFromEpgServer ").append(items.size());

                dataManager.updateScheduleList(items);

                dataManager.validateScheduleTracks();

                if (service instanceof com.ixdario.philipstvapp.request.RecordingScheduler) {
                    // Builds a comma-separated id list with every R_ removed. For example, ids
                    // R_12 and R_34 give "12,34", with no comma after the last item.
                    StringBuffer ccids = new StringBuffer();
                    Recording rec;

                    int size = items.size();
                    for (int i = 0; i < size; i++) {

                        rec = (Recording) items.get(i);
                        ccids.append(rec.recordingId.replace("R_", ""));

                        if (i != items.size() - 1) {
                            ccids.append(",");
                        }
                    }

                    ((com.ixdario.philipstvapp.request.RecordingScheduler) service)
                            .getRecordingsEpgData(ccids.toString(), listener);
                }
            }
        }

        // Runs for every list, whether or not a TvDataManager was found.
        recordingScheduler.requestSender.deleteRecordings(items, listener);
    }

    @Override
    public final void onCancel() {

        // The event is posted even though no listener is set.
        EventBus.post(EventType.RECORDING_LIST_REFETCH);

        if (listener != null) {
            listener.onRefetchRequested();
        }
    }
}
