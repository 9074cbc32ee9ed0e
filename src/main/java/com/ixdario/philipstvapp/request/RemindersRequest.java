/*
 * Fetches the TV's reminder list from the versioned /reminder/list path and merges it into the
 * reminder programs held by the app's EpgManager. A 304 reply calls onDisconnected. A full reply
 * stores its version, parses the reminders and removes the programs listed in pendingRemovals from
 * reminderPrograms. It then adds the new programs that are not already present and records each
 * added program in pendingRemovals. An event is posted when the reply held any reminders, and
 * onConnected ends the pass; a missing reply calls nothing.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ConnectionObserver;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemindersRequest extends BaseRequest {

    private static final String TAG = RecordingsListRequest.class.getSimpleName();

    private final ConnectionObserver callback;

    public RemindersRequest(AppDevice myaeDevice, ConnectionObserver mainThreadItemsCallback) {
        super(myaeDevice);

        callback = mainThreadItemsCallback;

        path = "/" + myaeDevice.dbDevice.apiVersion + "/reminder/list";
    }

    @Override
    protected final void handleResponse() {
        if (responseInfo.received) {
            // 304 means Not Modified, so the stored version and the program lists stay untouched.
            if (responseInfo.httpCode == 304) {
                if (callback != null) {
                    callback.onDisconnected();
                }
                return;
            }
            if (callback != null) {
                JSONObject root = responseInfo.json;
                String versionRead = null;
                try {
                    versionRead = root.getString("version");
                } catch (JSONException e) {
                    String error = "Tv Error While parsing version : " + versionRead;
                    error = error + "";
                }
                // A missing version stores null under the reminder tag key.
                Preferences.putString(SettingKey.STRING_SERVER_TAG_REMINDER, versionRead);
                String msgAbout = "Reminders : " + root;
                msgAbout = msgAbout + "";
                List newProgramList = RemindersParser.parseReminders(root);
                EpgManager epgManager = AppEngine.getInstance().epgManager;
                List currentProgramList = epgManager.reminderPrograms;
                List programsToRemove = epgManager.pendingRemovals;
                // Programs added on the previous pass are taken out first. For example, if current
                // is [A] and the reply is [B], the list becomes [A,B] with pending [B]. A next
                // reply of [C] removes B, clears pending, and adds C, giving [A,C] with pending
                // [C].
                if (programsToRemove.size() != 0) {
                    for (Object item : programsToRemove) {
                        ProgramInfo program = (ProgramInfo) item;

                        if (currentProgramList.size() != 0) {
                            for (Object item2 : currentProgramList) {
                                ProgramInfo program2 = (ProgramInfo) item2;
                                if (program.programId == program2.programId) {
                                    String msg1 = "program to be remove is" + program;
                                    msg1 = msg1 + "";
                                    // remove matches by equals on the pending object, while the
                                    // loop matches by programId. The break right after the removal
                                    // stops the for-each before it continues over a list it has
                                    // just modified.
                                    currentProgramList.remove(program);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Cleared whether or not anything matched, so only this pass's additions are
                // recorded below.
                programsToRemove.clear();
                if (newProgramList.size() != 0) {
                    // matched is reset to false after each hit, so every new program is tested
                    // afresh.
                    boolean matched = false;
                    for (Object item3 : newProgramList) {
                        ProgramInfo program3 = (ProgramInfo) item3;
                        for (Object item4 : currentProgramList) {
                            ProgramInfo program4 = (ProgramInfo) item4;
                            if (program3.programId == program4.programId) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            String msg1 = "program to be add is" + program3;
                            msg1 = msg1 + "";
                            currentProgramList.add(program3);

                            // Recorded so that the next reply removes it before merging again.
                            programsToRemove.add(program3);
                        } else {
                            matched = false;
                        }
                    }

                    // Posted whenever the reply held reminders, even if none were added.
                    EventBus.post(EventType.REMINDER_PROGRAM_SET_CHANGE);
                }
                callback.onConnected();
            }
        }

    }

}
