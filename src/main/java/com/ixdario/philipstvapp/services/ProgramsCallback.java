/*
 * Declares two requests for programme data, each taking paired charts and latest5 values with
 * their limits. requestPrograms also takes a feed ID and a ProgressListener, while
 * requestProgramList takes a channel list, category and locale and a RecordingListener.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.tvdata.ProgressListener;

import java.util.List;

public interface ProgramsCallback {

    void requestPrograms(long charts, int chartsLimit, long latest5, int latest5Limit, String feedId, ProgramInfo programInfoUi, ProgressListener listener);

    void requestProgramList(List channelList, String userNightWatch, String category, long charts, int chartsLimit, long latest5, int latest5Limit, String locale, RecordingListener recordingListener, ProgramInfo programInfo);
}
