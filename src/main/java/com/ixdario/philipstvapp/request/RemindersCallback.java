/*
 * Reconciles the EPG manager's reminder list with the reminders the server returns. First, each
 * program in the manager's pendingRemovals is removed from reminderPrograms by matching programId,
 * and pendingRemovals is then cleared. Next, each server reminder whose programId is not yet in
 * reminderPrograms is appended to reminderPrograms and to pendingRemovals. Both lists belong to
 * the EPG manager and are changed in place.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class RemindersCallback extends com.ixdario.philipstvapp.services.DefaultResponseListener {
    final RecordingScheduler recordingScheduler;

    RemindersCallback(RecordingScheduler scheduler) {
        this.recordingScheduler = scheduler;
    }

    @Override
    public final void onResponse(final int statusCode, final InputStream content, final String etag, final Map responseHeaders) {
        final JSONObject events = AppUtils.readJson(content);
        new StringBuilder("reminders : ").append(events);

        final List serverReminders = EpgJsonParser.parseReminders(events);
        final EpgManager epg = AppEngine.getInstance().epgManager;
        final List temprdlist = epg.reminderPrograms;
        final List tempremovedlist = epg.pendingRemovals;
        boolean isFound;
        // drop the programs that were marked for removal
        if (tempremovedlist.size() != 0) {
            for (final ProgramInfo epgerm : (List<ProgramInfo>) tempremovedlist) {
                if (temprdlist.size() != 0) {
                    for (final ProgramInfo eventIprm : (List<ProgramInfo>) temprdlist) {
                        if (epgerm.programId == eventIprm.programId) {
                            new StringBuilder("program to be remove is").append(epgerm);
                            // At most one entry is removed per pending program, and the break ends
                            // the inner loop right after the list is changed.
                            temprdlist.remove(epgerm);
                            break;
                        }
                    }
                }
            }
        }
        // Cleared here and then refilled below with the reminders newly added from the server, so
        // after this call it holds only those additions.
        tempremovedlist.clear();
        isFound = false;
        // add the server reminders that are not known yet
        if (serverReminders.size() != 0) {
            for (final ProgramInfo eventServer : (List<ProgramInfo>) serverReminders) {
                // isFound ends true only if some local entry matches; e.g. server ids 5 and 6
                // against local [5] leave 5 alone and append 6.
                for (final ProgramInfo eventIptemp : (List<ProgramInfo>) temprdlist) {
                    if (eventServer.programId == eventIptemp.programId) {
                        isFound = true;
                        break;
                    } else {
                        isFound = false;
                    }
                }
                if (!isFound) {
                    new StringBuilder("program to be add is").append(eventServer);
                    temprdlist.add(eventServer);
                    tempremovedlist.add(eventServer);
                } else {
                    isFound = false;
                }
            }
            // Posted whenever the server returned any reminder, even if no entry was added or
            // removed; an empty server list posts nothing.
            EventBus.post(EventType.REMINDER_PROGRAM_SET_CHANGE);
        }
    }

    /**
     * Errors and redirects are ignored, leaving both reminder lists untouched.
     */
    @Override
    public final void onDownloadError(int statusCode, String message) {
    }

    @Override
    public final void onRedirect(String location, java.util.Map properties) {
    }
}
