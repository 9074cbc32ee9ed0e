/*
 * Builds TV recordings answers and conflict answers as JSON text and checks what
 * RecordingJson.parseRecordingsList and parseResolveList make of them. Every entry from the
 * recording helper shares the same channel, times and margins and differs only in id and type, so
 * one list can check all statuses in order while the time fields are read from its first entry.
 */
package com.ixdario.philipstvapp.request;

import static org.junit.Assert.assertEquals;

import com.ixdario.philipstvapp.model.Recording;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How the TV's recordings answers (JSON API 6) are read. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJsonTest {

    /**
     * Every entry starts at 1000000, lasts 3600 and has margins 60 and 120, so the expected end is
     * 1003600 and the padded times are 999940 and 1003720.
     */
    private static String recording(int id, String type) {
        return "{\"RecordingId\":" + id + ",\"ccid\":501,\"RecName\":\"Film " + id + "\",\"RecordingType\":\"" + type
                + "\",\"Duration\":3600,\"EventId\":7,\"MarginStart\":60,\"MarginEnd\":120,\"RecError\":\"\","
                + "\"StartTime\":1000000}";
    }

    /** Each RecordingType has its status (0 scheduled, 1 running, 2 recorded, 5 failed, 6 partly seen, 7 stopped). */
    @Test
    public void theListGivesEachRecordingItsStatusTimesAndName() throws Exception {
        // Nine types in this order: scheduled and manual both map to 0, new and viewed both to 2,
        // and an unknown type such as "other" gives -1.
        String[] types = {"recording_scheduled", "recording_manual", "recording_ongoing", "recording_new",
                "recording_viewed", "recording_partially_viewed", "recording_failed", "recording_user_stopped", "other"};
        StringBuilder list = new StringBuilder("{\"version\":\"3\",\"recordings\":[");
        for (int i = 0; i < types.length; i++) {
            // Ids run from 1, so the first entry is "Film 1"; a comma goes before every entry but
            // the first, so the array stays valid JSON.
            list.append(i > 0 ? "," : "").append(recording(i + 1, types[i]));
        }
        List<Recording> recordings = RecordingJson.parseRecordingsList(new JSONObject(list.append("]}").toString()));
        List<Integer> statuses = new ArrayList<>();
        for (Recording r : recordings) {
            statuses.add(r.status);
        }
        // The parsed list keeps the array's order, so index i holds the status of types[i]; for
        // example "recording_partially_viewed" at index 5 gives 6.
        assertEquals(List.of(0, 0, 1, 2, 2, 6, 5, 7, -1), statuses);
        Recording first = recordings.get(0);
        assertEquals("Film 1", first.title);
        // ccid is a JSON number but is read as a string.
        assertEquals("501", first.channelId);
        assertEquals(1000000, first.startTime);
        // The end time is StartTime plus Duration: 1000000 + 3600.
        assertEquals(1003600, first.endTime);
        // The padded start subtracts MarginStart from the start; the padded end adds MarginEnd to
        // the end.
        assertEquals(1000000 - 60, first.paddedStart);
        assertEquals(1003600 + 120, first.paddedEnd);
    }

    /** The TV's ways out of a conflict keep their group, the recording they act on and the times they leave. */
    @Test
    public void aConflictsResolveListKeepsGroupsAndTimes() throws Exception {
        // The start key here is written "EffectivStartTime"; the second entry's startTime of 200
        // is read from it.
        List<Recording> resolve = RecordingJson.parseResolveList(new JSONObject("{\"Error\":\"rec_error_conflict\","
                + "\"Resolve\":[{\"RecordingId\":4,\"ResolveAction\":\"resolve_action_delete\",\"ResolveActionGroup\":\"1\","
                + "\"EffectivStartTime\":100,\"EffectiveEndTime\":200,\"RecName\":\"Late show\"},"
                + "{\"RecordingId\":-1,\"ResolveAction\":\"resolve_action_partial_recording\",\"ResolveActionGroup\":\"2\","
                + "\"EffectivStartTime\":200,\"EffectiveEndTime\":300,\"RecName\":\"\"}]}"));
        assertEquals(2, resolve.size());
        assertEquals("4", resolve.get(0).recordingId);
        assertEquals("1", resolve.get(0).groupId);
        assertEquals("Late show", resolve.get(0).title);
        // A RecordingId of -1 is kept as the string "-1".
        assertEquals("-1", resolve.get(1).recordingId);
        assertEquals("2", resolve.get(1).groupId);
        assertEquals(200, resolve.get(1).startTime);
        assertEquals(300, resolve.get(1).endTime);
    }
}
