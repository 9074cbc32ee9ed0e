package com.ixdario.philipstvapp.tvguide;

import com.ixdario.philipstvapp.utils.AppEvent;

final class RecordingEnumOrdinalMaps {

    static final int[] appEventMap = new int[AppEvent.values().length];
    static final int[] recordingStateMap;

    static {
        try {
            appEventMap[AppEvent.RECORDING_LIST_REFETCH.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }

        try {
            appEventMap[AppEvent.RECORDINGS_CONFLICTED.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }

        try {
            appEventMap[AppEvent.TVC_POWER_STATE_CHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }

        try {
            appEventMap[AppEvent.CONFLICT_RESOLUTION_CANCELLED.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }

        try {
            appEventMap[AppEvent.RECORDING_FAILED_POST_REC_SUCCESS.ordinal()] = 5;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }

        recordingStateMap = new int[RecordingState.values().length];

        try {
            recordingStateMap[RecordingState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }

        try {
            recordingStateMap[RecordingState.SCHEDULED.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }

        try {
            recordingStateMap[RecordingState.ONGOING.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
    }
}
