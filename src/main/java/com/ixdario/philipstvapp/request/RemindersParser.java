/*
 * Turns a reminders reply into a list of ProgramInfo objects by looking up each reminder's
 * programId in the app's main manager. Reminders whose program is not found are dropped, and the
 * programs that are found keep the reply's order. A null root or any JSON error yields an
 * immutable empty list, which discards any entries parsed before the error.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.epg.ProgramInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindersParser {

    private static final String TAG = RemindersParser.class.getSimpleName();

    private static final String LOG_TAG = RemindersParser.class.getSimpleName();

    /**
     * Parse Reminders response from JSONObject.
     *
     * @param root JSONObject response
     * @return List
     */
    public static List parseReminders(JSONObject root) {
        List listProgram;
        if (root != null) {
            try {
                JSONArray reminderslist = root.getJSONArray("reminders");
                listProgram = new ArrayList();
                // Each entry must have reminderId, programId, clientChannelId, startTime, endTime,
                // programTitle and isMovie; the getters throw if any of them is missing, which
                // aborts the whole parse.
                for (int i = 0; i < reminderslist.length(); i++) {
                    JSONObject jsonReminders = reminderslist.getJSONObject(i);
                    ProgramInfo reminderdetail = new ProgramInfo();
                    String debugmsg = "";
                    ProgramInfo prgmInfo = new ProgramInfo();
                    debugmsg = "reminderId          : " + "" + jsonReminders.getInt("reminderId");
                    debugmsg = debugmsg + "programId           : " + "" + jsonReminders.getInt("programId");
                    debugmsg = debugmsg + "clientChannelId     : " + "" + jsonReminders.getString("clientChannelId");
                    debugmsg = debugmsg + "startTime           : " + "" + jsonReminders.getString("startTime");
                    debugmsg = debugmsg + "endTime             : " + "" + jsonReminders.getString("endTime");
                    debugmsg = debugmsg + "programTitle        : " + "" + jsonReminders.getString("programTitle");
                    debugmsg = debugmsg + "isMovie             : " + "" + jsonReminders.getBoolean("isMovie");
                    debugmsg = debugmsg + "";

                    // Dates are expected as yyyy-MM-dd'T'HH:mm with no seconds. The parsed value
                    // is divided by 1000 with truncation; for example, 1700000000000 becomes
                    // 1700000000.
                    reminderdetail.startTime = AppUtils.parseDate(jsonReminders.getString("startTime"),
                            "yyyy-MM-dd'T'HH:mm") / 1000;

                    reminderdetail.endTime = AppUtils.parseDate(jsonReminders.getString("endTime"),
                            "yyyy-MM-dd'T'HH:mm") / 1000;

                    reminderdetail.title = jsonReminders.getString("programTitle");
                    reminderdetail.programId = jsonReminders.getInt("programId");

                    // The list receives the manager's ProgramInfo for this id, not reminderdetail.
                    ProgramInfo pinfo = AppEngine.getInstance().mainManager.getProgramById(reminderdetail.programId);

                    if (pinfo != null) {
                        listProgram.add(pinfo);
                    }

                }
                return listProgram;
            } catch (JSONException e) {
                String error = e.getMessage();
                error = error + "";
            }
        }
        // Collections.emptyList is immutable, so callers cannot add to the list returned in this
        // case.
        listProgram = Collections.emptyList();
        return listProgram;
    }
}
