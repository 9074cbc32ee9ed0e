/*
 * Contract for a source of programme, channel and recording data. Add, load and remove calls
 * report back through a ProgressListener, and registerListener attaches one. onEpgLoaded takes an
 * epg ResultCallback, and the source also exposes isReady and a Volley ImageLoader through
 * getRequestQueue.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.epg.ResultCallback;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.model.Recording;
import java.util.List;

public interface TvDataSource {
    /**
     * Takes the programme's time window as two longs, startMs and endMs, and reports through both
     * a ProgressListener and a RecordingListener. It also takes two trailing flags, continuous and
     * silent.
     */
    void addProgram(String channelId, String name, String description, String category, String thumbUrl, long startMs, long endMs, ProgressListener listener, ProgramInfo program, RecordingListener recordingListener, boolean continuous, boolean silent);
    String describeChannel(Recording recording);
    com.android.volley.toolbox.ImageLoader getRequestQueue();
    boolean isReady();
    void loadChannel(Recording recording, ProgressListener listener);
    void loadPrograms(List schedules, ProgressListener listener);
    void onEpgLoaded(ResultCallback callback);
    void registerListener(ProgressListener listener);
    void removeChannel(Recording recording, ProgressListener listener);
}
