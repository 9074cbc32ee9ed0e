/*
 * Turns Recording objects into JSON request bodies for adding, updating, grouping and deleting
 * recordings, and turns JSON responses back into Recording lists. Add-style bodies are built as
 * strings by buildAddRequestData and parsed back by toRequestJson, which buildGroupUpdateData uses
 * for add and update actions. Parsing looks up channel names through the selected device's
 * TvDataManager when one is available. Each public method that builds or parses JSON catches
 * JSONException; depending on the method it then returns what it built so far, an empty list, or a
 * partial list.
 */
package com.ixdario.philipstvapp.request;

import android.text.TextUtils;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.RecordingAction;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordingJson {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private RecordingJson() {}

    private static final String tag = RecordingJson.class.getSimpleName();

    private static final String classTag = RecordingJson.class.getSimpleName();

    /**
     * Builds an unsaved Recording from form values. Margins go through Integer.parseInt, so a null
     * or non-numeric margin throws NumberFormatException. The event key is stored as its decimal
     * string, and recordingId stays null.
     */
    public static Recording newRecording(String channelName,
            String recName, String ccId, String preMargin, String postMargin, long startTime,
            long endTime, int eventKey, String eventInfo, String eventExtInfo) {
        Recording recording = new Recording();
        recording.channelName = channelName;
        recording.channelId = ccId;
        recording.marginStart = Integer.parseInt(preMargin);
        recording.marginEnd = Integer.parseInt(postMargin);
        recording.startTime = startTime;
        recording.endTime = endTime;
        recording.eventId = String.valueOf(eventKey);
        recording.eventInfo = eventInfo;
        recording.eventExtendedInfo = eventExtInfo;
        recording.recordingId = null;
        recording.title = recName;
        return recording;
    }

    /**
     * Returns the add request body as a JSON string. Duration is endTime minus startTime, so start
     * 1000 and end 4600 give 3600. Margins are put as the strings passed in.
     */
    private static String buildAddRequestData(
            String selectedChannelName,
            String name,
            String ccId,
            String preMargin,
            String postMargin,
            long startTime,
            long endTime,
            String eventKey,
            String eventInfo,
            String eventExtInfo,
            String rid,
            boolean isManualRecording) {
        JSONObject jsonObject = new JSONObject();
        try {
            // type: manual or scheduled.
            if (isManualRecording) {
                jsonObject.put("RecordingType", "recording_manual");
            } else {
                jsonObject.put("RecordingType", "recording_scheduled");
            }
            jsonObject.put("IsIpEpgRec", true);
            jsonObject.put("ccid", ccId);
            jsonObject.put("StartTime", startTime);
            jsonObject.put("Duration", endTime - startTime);
            jsonObject.put("MarginStart", preMargin);
            jsonObject.put("MarginEnd", postMargin);
            // With no name, RecName falls back to the channel name, a space, and the start time
            // formatted as yyyy-MM-dd HH:mm after startTime is multiplied by 1000.
            if (!TextUtils.isEmpty(name)) {
                jsonObject.put("RecName", name);
            } else {
                jsonObject.put("RecName",
                        new StringBuffer().append(selectedChannelName).append(" ")
                                .append(AppUtils.formatTime(startTime * 1000L,
                                        "yyyy-MM-dd HH:mm")));
            }
            jsonObject.put("EventId", eventKey);
            jsonObject.put("EventInfo", eventInfo);
            jsonObject.put("EventExtendedInfo", eventExtInfo);
            // A null or non-numeric rid makes parseInt throw. The exception is caught here, so the
            // body is returned without RecordingId instead of failing.
            try {
                jsonObject.put("RecordingId", Integer.parseInt(rid));
            } catch (Exception e) {
                new StringBuilder("Put RECORDING_ID: ").append(rid).append(" ==>").append(e.getMessage());
            }
        } catch (JSONException jsonException) {
            new StringBuilder("getAddRequestData JSONException:").append(jsonException.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Reads the recordings array into Recording items. A null object, or any JSONException such as
     * a missing RecordingId, ccid or EventId, yields an empty list and drops the items already
     * parsed.
     */
    public static List<Recording> parseRecordingsList(JSONObject jObj) {
        AppDevice selDevice;
        TvDataManager data;
        List<Recording> recordingList;
        ArrayList<Recording> arrayList;
        int i;
        String type;
        int status;
        Recording recording;
        long startTime;
        long endTime;
        Channel2 channel;

        if (jObj != null) {
            try {
                // Channel names are filled only when an AppEngine instance with a selected device
                // exists; otherwise data stays null and channelName keeps the Recording default.
                if ((AppEngine.getInstance() == null || (selDevice =
                        AppEngine.getInstance().selectedDevice) == null)) {
                    data = null;
                } else {
                    data = (TvDataManager) selDevice.getCapability(ServiceType.TV_DATA_MANAGER);
                }

                JSONArray jsonArray = jObj.getJSONArray("recordings");
                arrayList = new ArrayList<Recording>();
                i = 0;
                while (i < jsonArray.length()) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Recording recordingItem = new Recording();
                    recordingItem.title = jsonObject.optString("RecName");
                    recordingItem.recordingId = jsonObject.getString("RecordingId");
                    // ccid is read as an integer and stored as its decimal string.
                    recordingItem.channelId = "" + jsonObject.getInt("ccid");
                    recordingItem.recordingType = jsonObject.optString("RecordingType");
                                   // Maps the type, ignoring case, to a status code: scheduled or
                                   // manual give 0, ongoing 1, viewed or new 2, failed 5,
                                   // partially viewed 6 and user stopped 7. Anything else,
                                   // including a missing type that optString returns as empty,
                                   // gives -1.
                                   type = jsonObject.optString("RecordingType");
                    if (type != null) {
                        if (type.equalsIgnoreCase("recording_scheduled") || type.equalsIgnoreCase(
                                "recording_manual")) {
                            status = 0;

                        } else {
                            if (type.equalsIgnoreCase("recording_ongoing")) {
                                status = 1;
                            } else {
                                if (type.equalsIgnoreCase(
                                        "recording_viewed") || type.equalsIgnoreCase(
                                        "recording_new")) {
                                    status = 2;
                                } else {
                                    if (type.equalsIgnoreCase("recording_partially_viewed")) {
                                        status = 6;
                                    } else {
                                        if (type.equalsIgnoreCase("recording_failed")) {
                                            status = 5;
                                        } else {
                                            if (type.equalsIgnoreCase("recording_user_stopped")) {
                                                status = 7;
                                            } else {
                                                status = -1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        status = -1;
                    }
                    recordingItem.status = status;
                    recordingItem.duration = jsonObject.optInt("Duration");
                    recordingItem.eventKey = jsonObject.getInt("EventId");
                    recordingItem.eventInfo = jsonObject.optString("EventInfo");
                    recordingItem.eventExtendedInfo = jsonObject.optString("EventExtendedInfo");
                    recordingItem.marginStart = jsonObject.optInt("MarginStart");
                    recordingItem.marginEnd = jsonObject.optInt("MarginEnd");
                    recordingItem.errorReason = jsonObject.optString("RecError");
                    // End and padded times derive from StartTime, Duration and the margins.
                    // Example: StartTime 1000, Duration 3600, MarginStart 60 and MarginEnd 120
                    // give end 4600, paddedStart 940 and paddedEnd 4720.
                    startTime = jsonObject.optLong("StartTime");
                    endTime = jsonObject.optInt("Duration") + startTime;
                    recordingItem.startTime = startTime;
                    recordingItem.endTime = endTime;
                    recordingItem.paddedStart = startTime - recordingItem.marginStart;
                    recordingItem.paddedEnd = recordingItem.marginEnd + endTime;
                    new StringBuilder("----REC Item").append(i + 1).append(": ").append(recordingItem.recordingId).append(" ").append(recordingItem.getDescription());
                    arrayList.add(recordingItem);
                    // The item is already in the list, so setting its channel name here still
                    // shows in the result.
                    if (data != null) {
                        channel = data.getChannelForId(recordingItem.channelId);
                        if (channel != null) {
                            recordingItem.channelName = channel.getName();
                        }
                    }
                    i++;
                }
                recordingList = arrayList;
            } catch (JSONException e) {
                new StringBuilder("parseRecordingsListResponse()==> ").append(e.getMessage());
                recordingList = Collections.emptyList();
            }
        } else {
            recordingList = Collections.emptyList();
        }
        return recordingList;
    }

    /**
     * Builds the body for updating one recording. RecordingId is added only when it parses as an
     * integer. A user-stopped recording sends just the type, IsIpEpgRec and the id; any other type
     * also sends the full details with margin-inclusive timing.
     */
    public static JSONObject buildUpdateData(Recording recording) {
        JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("RecordingType", recording.recordingType);
                    jsonObject.put("IsIpEpgRec", true);
                    try {
                        jsonObject.put("RecordingId", Integer.parseInt(recording.recordingId));
                    } catch (Exception e2) {
                        new StringBuilder("getUpdateData Exception : ").append(e2.getMessage());
                    }
                    if (!"recording_user_stopped".equalsIgnoreCase(recording.recordingType)) {
                        // Uses padded times, so the parseRecordingsList example sends StartTime
                        // 940 and Duration 4720 - 940 = 3780, with both margins also sent
                        // separately.
                        jsonObject.put("StartTime", recording.paddedStart);
                        jsonObject.put("Duration", recording.paddedEnd - recording.paddedStart);
                        jsonObject.put("MarginStart", recording.marginStart);
                        jsonObject.put("MarginEnd", recording.marginEnd);
                        jsonObject.put("RecName", recording.title);
                        jsonObject.put("EpisodeNo", recording.episodeNo);
                        jsonObject.put("EpisodeCount", recording.episodeCount);
                        jsonObject.put("EventGenre", recording.eventGenre);
                        jsonObject.put("EventId", recording.eventId);
                        jsonObject.put("EventInfo", recording.eventInfo);
                        jsonObject.put("EventExtendedInfo", recording.eventExtendedInfo);
                        jsonObject.put("ccid", recording.channelId);
                    }
                } catch (JSONException jsonException) {
                    new StringBuilder("JSONException:").append(jsonException.getMessage());
                }

        return jsonObject;
    }

    /**
     * Builds a minimal body with only type, channel, start, duration and margins. Unlike the add
     * body, it carries no IsIpEpgRec flag, name, event fields or id.
     */
    public static JSONObject buildRecordingData(String ccId, String preMargin, String postMargin,
            long startTime, long endTime, boolean isManualRecording) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (isManualRecording) {
                jsonObject.put("RecordingType", "recording_manual");;
            } else {
                jsonObject.put("RecordingType", "recording_scheduled");
            }

            jsonObject.put("ccid", ccId);
            jsonObject.put("StartTime", startTime);
            jsonObject.put("Duration", endTime - startTime);
            jsonObject.put("MarginStart", preMargin);
            jsonObject.put("MarginEnd", postMargin);
        } catch (JSONException e) {
            new StringBuilder("JSONException:").append(e.getMessage());
        }

        return jsonObject;

    }
    /**
     * Wraps a list of pending changes into an actions array of action/data entries, in list order.
     * A null or empty list returns an empty object with no actions key, and a JSONException part
     * way through leaves actions out entirely.
     */
    public static JSONObject buildGroupUpdateData(List<Recording> syncList) {
        new StringBuilder("getGroupUpdateData()==> list size: ").append(
                syncList == null ? "NULL" : Integer.valueOf(syncList.size()));
        JSONObject result = new JSONObject();
        JSONArray actions;
        JSONObject data;
        if (syncList != null && syncList.size() > 0) {
            try {
                actions = new JSONArray();
                // Each recording needs a non-null action, because switching on a null enum throws
                // NullPointerException, which is not caught here.
                for (Recording recording : syncList) {
                    RecordingAction recordingAction = recording.action;
                    JSONObject actionEntry = new JSONObject();
                    data = null;
                    switch (recordingAction) {
                        case ADD:
                            // Add and update share the same full payload from toRequestJson; only
                            // the action word differs.
                            data = toRequestJson(recording);
                            actionEntry.put("action", "add");
                            actionEntry.put("data", data);
                            break;
                        case UPDATE:
                            data = toRequestJson(recording);
                            actionEntry.put("action", "update");
                            actionEntry.put("data", data);
                            break;
                        case DELETE:

                            // Delete sends only the id, put as the string stored on the recording
                            // rather than parsed to an integer.
                            data = new JSONObject();
                            data.put("RecordingId", recording.recordingId);
                            actionEntry.put("action", "delete");
                            actionEntry.put("data", data);
                            break;

                    }
                    actions.put(actionEntry);

                }
                result.put("actions", actions);
            } catch (JSONException jsonException) {
                new StringBuilder("JSONException:").append(jsonException.getMessage());
            }
        }
        return result;
    }

    /**
     * Reads the Resolve array into entries holding id, resolve action, group, effective times and
     * name. json must not be null. A JSONException stops reading but keeps the entries already
     * added, unlike parseRecordingsList.
     */
    public static List<Recording> parseResolveList(JSONObject json) {
        List<Recording> list =new ArrayList<>();
        try {
            JSONArray jArray = json.getJSONArray("Resolve");
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject resolveObj = jArray.getJSONObject(i);
                Recording resolveEntry = new Recording();
                resolveEntry.recordingId = "" + resolveObj.getInt("RecordingId");
                resolveEntry.resolveAction = resolveObj.getString("ResolveAction");
                resolveEntry.groupId = resolveObj.getString("ResolveActionGroup");
                resolveEntry.startTime = resolveObj.getLong("EffectivStartTime");
                resolveEntry.endTime = resolveObj.getLong("EffectiveEndTime");
                resolveEntry.title = resolveObj.getString("RecName");

                list.add(resolveEntry);
            }
        } catch (JSONException e) {
            e.getMessage();
        }

        return list;
    }

    /**
     * Maps a Recording onto buildAddRequestData's parameters and parses the resulting string back
     * into an object. A JSONException from that parse is passed to the caller.
     */
    private static JSONObject toRequestJson(Recording r) throws JSONException {
        // Only a type equal to recording_manual, ignoring case, counts as manual; a null type or
        // any other type is built as scheduled.
        boolean isManualRecording =
         r.recordingType != null ? r.recordingType.equalsIgnoreCase("recording_manual") : false;
        String channelName = r.channelName;
        String ccId = r.channelId;
        // Integer margins become decimal strings, so margins are sent as strings in add and group
        // bodies but as numbers in buildUpdateData.
        String preMargin = String.valueOf(r.marginStart);
        String postMargin = String.valueOf(r.marginEnd);
        long startTime = r.startTime;
        long endTime = r.endTime;
        String eventKey = r.eventId;
        String eventInfo = r.eventInfo;
        String eventExtInfo = r.eventExtendedInfo;
        String name = r.title;
        String rid = r.recordingId;

        String data = buildAddRequestData(channelName, name, ccId, preMargin, postMargin, startTime, endTime, eventKey, eventInfo, eventExtInfo, rid, isManualRecording);
        return new JSONObject(data);
    }

}
