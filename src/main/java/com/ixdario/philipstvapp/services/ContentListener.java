/*
 * Declares callbacks for delivering content data: start and finish notifications, lists of
 * contents, programs, channel tables, channels and recordings, and maps of genres, content types,
 * persons, programs, menu strings and an rcid mapping. Some calls also carry a path, table ID,
 * start ID or etag.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;
import java.util.Map;

public interface ContentListener {
    void onStarted();

    void onContents(String path, List contents);

    void onContentList(List contents);

    void onFinished();

    void onGenres(Map genres);

    void onContentTypes(Map types);

    void onPersons(Map persons, String startId);

    void onProgramList(List programs);

    void onPrograms(Map programs);

    void onAmbilightMenuReceived(Map menu, String etag);

    void onStringsReceived(Map strings);

    void onEnglishStringsReceived(Map englishStrings);

    void onChannelMasterTableReceived(List tables);

    void onChannelListReceived(String tableId, List channels);

    void onRcidMappingReceived(Map rcidMap);

    void onRecordingListReceived(List recordings);
}
