/*
 * Handles one program data download for a channel entry on behalf of an EpgManager. A response is
 * parsed into broadcasts, and a valid count hands them to a SaveProgramDataTask posted to
 * cutvService.epgDatabase. A parse failure takes the same path as a failed download. That path
 * clears the entry's loading flag, posts a failure event and tells the listener the entry was
 * removed.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.services.SaveProgramDataTask;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Callback for program data fetch from web service
 */
final class ProgramDataCallback extends DefaultResponseListener {
    final EpgManager manager;
    final Channel2 program;
    final int index;

    ProgramDataCallback(EpgManager manager, Channel2 program, int index) {
        super();
        this.manager = manager;
        this.program = program;
        this.index = index;
    }

    @Override
    public void onResponse(int statusCode, InputStream content, String etag, Map headerFields) {
        new StringBuilder("downloadProgramData:success for:").append(program.getName()).append(':').append(index)
                .append('/').append(program.getTotal()).append(",etag:").append(etag);

        ArrayList broadcasts = new ArrayList<>();
        // the programme file names the channel by its scid
        int totalResultCount = EpgJsonParser.parseProgramData(content, broadcasts, index, program.getScid());
        if (totalResultCount < 0) {
            onDownloadError(totalResultCount, "Error in parseProgramDataResponse");
            return;
        }

        CutvService cutvService = manager.cutvService;
        Channel2 channel2 = program;
        EpgManager epgManager = manager;
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(CutvService.TAG, epgManager);
            // Saving goes through epgDatabase.post rather than running in this callback. The task
            // receives the parsed list, the total count and the manager.
            cutvService.epgDatabase.post(new SaveProgramDataTask(cutvService, channel2, totalResultCount, broadcasts, epgManager));
    }

    @Override
    public void onDownloadError(int errorCode, String errorData) {
        program.setLoading(false);
        EventBus.post(EventType.PROGRAM_DATA_FETCHED_FAILED, program);
        // The listener is optional. Without one, only the event is posted.
        if (manager.listener != null)
            manager.listener.onProgramRemoved(program);
        new StringBuilder("downloadProgramData:errorCode:").append(errorCode).append(",errorData:").append(errorData);
    }

    @Override
    public void onFinished(boolean wasCanceled) {
        program.setLoading(false);
        EventBus.post(EventType.PROGRAM_DATA_FETCHED_FAILED, program);
    }

}
