/*
 * Lookup tables that turn DownloadState and EventType constants into small case numbers for switch
 * statements, indexed by each constant's ordinal. Each array is sized to its enum's constant count
 * at run time, so every ordinal is a valid index, and a constant with no entry keeps the default
 * 0. A switch over table[value.ordinal()] then branches on the number, which keeps working if the
 * enum constants are reordered.
 */
package com.ixdario.philipstvapp.tvguide;

import com.ixdario.philipstvapp.tvdata.DownloadState;
import com.ixdario.philipstvapp.utils.EventType;

final class EnumOrdinalMaps {

    /**
     * Download states map to 1 through 4 in the order assigned below, and any other state reads as
     * 0.
     */
    static final int[] downloadStateMap = new int[DownloadState.values().length];
    static final int[] appEventMap;

    static {
        // Each store sits in its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError for that entry only and the rest of the table still gets filled.
        try {
            downloadStateMap[DownloadState.DOWNLOADING.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }

        try {
            downloadStateMap[DownloadState.DOWNLOAD_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }

        try {
            downloadStateMap[DownloadState.INIT.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }

        try {
            downloadStateMap[DownloadState.DOWNLOAD_COMPLETE.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }

        // Built after the download table in the same static block and sized from EventType, so
        // events not listed here, such as RECORDING_LIST_REFETCH, stay 0.
        appEventMap = new int[EventType.values().length];

        try {
            appEventMap[EventType.SERVER_CHANNEL_MAPPPINGS_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }

        try {
            appEventMap[EventType.CHANNEL_LIST_REQUEST_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }

        try {
            appEventMap[EventType.CHANNEL_LIST_RECEIVED.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }

        try {
            appEventMap[EventType.USER_ACTIVE_CHANNEL_LIST_CHANGED.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }

        try {
            appEventMap[EventType.CHANNEL_MASTER_TABLE_UPDATED.ordinal()] = 5;
        } catch (NoSuchFieldError localNoSuchFieldError9) {
        }

        try {
            appEventMap[EventType.NM_NETWORK_CHANGED.ordinal()] = 6;
        } catch (NoSuchFieldError localNoSuchFieldError10) {
        }

        try {
            appEventMap[EventType.NM_WIFI_ENABLED.ordinal()] = 7;
        } catch (NoSuchFieldError localNoSuchFieldError11) {
        }

        try {
            appEventMap[EventType.NM_MOBILE_ENABLED.ordinal()] = 8;
        } catch (NoSuchFieldError localNoSuchFieldError12) {
        }

        try {
            appEventMap[EventType.AE_TV_SELECTION_CHANGE.ordinal()] = 9;
        } catch (NoSuchFieldError localNoSuchFieldError13) {
        }

        try {
            appEventMap[EventType.TV_DATA_MANAGER_READY.ordinal()] = 10;
        } catch (NoSuchFieldError localNoSuchFieldError14) {
        }

        try {
            appEventMap[EventType.ADM_TV_CAPABILITY_ADDED.ordinal()] = 11;
        } catch (NoSuchFieldError localNoSuchFieldError15) {
        }

        try {
            appEventMap[EventType.ADM_TV_CAPABILITY_LOST.ordinal()] = 12;
        } catch (NoSuchFieldError localNoSuchFieldError16) {
        }

        try {
            appEventMap[EventType.NM_WIFI_DISABLED.ordinal()] = 13;
        } catch (NoSuchFieldError localNoSuchFieldError17) {
        }

        try {
            appEventMap[EventType.NM_MOBILE_DISABLED.ordinal()] = 14;
        } catch (NoSuchFieldError localNoSuchFieldError18) {
        }

        try {
            appEventMap[EventType.TVC_EPG_SOURCE_UPDATED.ordinal()] = 15;
        } catch (NoSuchFieldError localNoSuchFieldError19) {
        }

        try {
            appEventMap[EventType.EPG_SIGNED_OUT.ordinal()] = 16;
        } catch (NoSuchFieldError localNoSuchFieldError20) {
        }

        // The last entry, 17, is the highest case number; the numbers run from 1 to 17 without
        // gaps, in the order of these blocks.
        try {
            appEventMap[EventType.PROGRAM_DATA_NOT_AVAILABLE.ordinal()] = 17;
        } catch (NoSuchFieldError localNoSuchFieldError21) {
        }
    }
}
