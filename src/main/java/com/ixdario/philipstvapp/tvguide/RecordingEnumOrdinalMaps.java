/*
 * Second set of ordinal lookup tables, for recording-related EventType constants and
 * ProgramStatus, mapping each listed constant to a case number for switch statements.
 */
package com.ixdario.philipstvapp.tvguide;

import com.ixdario.philipstvapp.utils.EventType;

final class RecordingEnumOrdinalMaps {

    /**
     * This is separate from EnumOrdinalMaps.appEventMap: here the recording events get 1 through
     * 5, and every other event, including those listed there, reads 0.
     */
    static final int[] appEventMap = new int[EventType.values().length];
    static final int[] recordingStateMap;

    static {
        try {
            appEventMap[EventType.RECORDING_LIST_REFETCH.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }

        try {
            appEventMap[EventType.RECORDINGS_CONFLICTED.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }

        try {
            appEventMap[EventType.TVC_POWER_STATE_CHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }

        try {
            appEventMap[EventType.CONFLICT_RESOLUTION_CANCELLED.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }

        try {
            appEventMap[EventType.RECORDING_FAILED_POST_REC_SUCCESS.ordinal()] = 5;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }

        // ProgramStatus NONE, SCHEDULED and ONGOING map to 1, 2 and 3; each store is guarded, so a
        // missing constant skips only its own entry.
        recordingStateMap = new int[ProgramStatus.values().length];

        try {
            recordingStateMap[ProgramStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }

        try {
            recordingStateMap[ProgramStatus.SCHEDULED.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }

        try {
            recordingStateMap[ProgramStatus.ONGOING.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
    }
}
