/*
 * Writes one TvDevice as a row of jeeves_device_table. replace() deletes any row that conflicts on
 * a unique key and then inserts, so saving the same device again overwrites its row instead of
 * adding another. After the write the table is capped: once it holds 20 or more rows, the device
 * named by getOldestSelectedDevice is deleted. SQL errors are caught inside run().
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.utils.Authentication;
import com.ixdario.philipstvapp.utils.BasicAuthentication;

final class InsertDeviceTask implements Runnable {

    InsertDeviceTask(final CutvService cut, final TvDevice tvDevice) {
        this.service = cut;
        this.tvdevice = tvDevice;
    }

    @Override
    public final void run() {
        DeviceDatabase db = service.deviceDatabase;
        TvDevice tvdevice = this.tvdevice;
        try {

            StringBuilder builder = new StringBuilder("Inserting New Device  to DB: ");
            builder.append(tvdevice.friendlyName);

            ContentValues values = new ContentValues();
            values.put("TV_UID", tvdevice.serialNumber);
            values.put("TV_DMS_ID", tvdevice.dmsUdn);
            values.put("TV_DMR_ID", tvdevice.dmrUdn);
            values.put("TV_DEVICE_ID", tvdevice.deviceId);

            // A null or empty MAC is stored as SQL NULL, never as an empty string.
            if (tvdevice.mac != null && !tvdevice.mac.isEmpty()) {
                values.put("TV_MAC_ADDRESS", tvdevice.mac);
            } else {
                values.putNull("TV_MAC_ADDRESS");
            }
            values.put("TV_BSS_ID", tvdevice.modelName);
            values.put("TV_DEVICE_NAME", tvdevice.friendlyName);
            values.put("TV_DISPLAY_NAME", tvdevice.displayName);
            // When service name, service source or country is null, the column is left out of the
            // values and keeps whatever the table supplies.
            if (tvdevice.deviceName != null) {
                values.put("TV_SERVICE_NAME", tvdevice.deviceName);
            }

            if (tvdevice.deviceInfo != null) {
                // The enum is stored by ordinal, so reordering its constants changes the meaning
                // of rows already stored.
                values.put("TV_SERVICE_SOURCE",
                        tvdevice.deviceInfo.ordinal());
            }

            values.put("TV_DEVICE_SOFTWARE_VERSION",
                    tvdevice.softwareVersion);
            values.put("TV_NETTV_SOFTWARE_VERSION",
                    tvdevice.nettvVersion);
            values.put("TV_JSON_VERSION", tvdevice.apiVersion);
            values.put("TV_JSON_MINOR_VERSION", tvdevice.minorVersion);
            values.put("TV_JSON_PATCH_VERSION", tvdevice.buildNumber);

            if (tvdevice.country != null) {
                values.put("TV_INSTALL_COUNTRY",
                        tvdevice.country.countryCode);
            }
            values.put("TV_MENU_LANGUAGE", tvdevice.modelName);
            values.put("TV_MODEL_NUMBER", tvdevice.firmware);
            values.put("VOICE_SEARCH_FIRST_USE_DATE",
                    tvdevice.usageId);
            values.put("VOICE_SEARCH_BILLED_USE_DATE",
                    tvdevice.usageName);

            values.put("TV_LAST_SELECTED_TIME", tvdevice.lastUsed);

            values.put("TV_SSL_CERTIFICATE_NAME", tvdevice.certificate);
            values.put("TV_SSL_CERT_HOST_NAME", tvdevice.hostname);

            Authentication auth = tvdevice.authentication;
            // The auth type is stored as an AuthenticationType ordinal: NONE with empty user name
            // and password when there is no authentication, BASIC for a BasicAuthentication, and
            // DIGEST for any other Authentication.
            if (auth == null) {
                values.put("TV_AUTH_TYPE", AuthenticationType.NONE.ordinal());
                values.put("TV_AUTH_USER_NAME", "");
                values.put("TV_AUTH_PASSWORD", "");
            } else {
                if (auth instanceof BasicAuthentication) {
                    values.put("TV_AUTH_TYPE", AuthenticationType.BASIC_ACCESS_AUTH.ordinal());
                } else {
                    values.put("TV_AUTH_TYPE", AuthenticationType.DIGEST_ACCESS_AUTH.ordinal());
                }

                new StringBuilder("auth name  : ").append(auth.getUsername());
                new StringBuilder("auth pwd is:  ").append(auth.getPassword());
                values.put("TV_AUTH_USER_NAME", auth.getUsername());
                values.put("TV_AUTH_PASSWORD", auth.getPassword());

            }
            // The EPG source is stored by its label, and as null when it is absent.
            String eSrc = (tvdevice.epgSource != null ? tvdevice.epgSource.label : null);
            values.put("TV_EPG_SOURCE", eSrc);
            values.put("TV_CURRENT_ACTIVE_LIST_TYPE", tvdevice.sessionId);

            // The boolean is stored as the integer 1 or 0.
            if (tvdevice.connected) {
                values.put("IS_TV_MANUALLY_ADDED", 1);
            } else {
                values.put("IS_TV_MANUALLY_ADDED", 0);
            }

            values.put("TV_DEVICE_IP", tvdevice.ipAddress);
            values.put("TV_DEVICE_PORT", tvdevice.port);

            final TvFeatures knownFeatures = tvdevice.features;
            // The features JSON is stored as text only when both the features object and its raw
            // JSON exist.
            if (null != tvdevice.features && null != knownFeatures.rawJson) {
                values.put("TV_DEVICE_FEATURES", knownFeatures.rawJson.toString());
            }
            final long result = db.database
                    .replace("jeeves_device_table", null, values);
            // replace() returns -1 on failure and the new row id otherwise.
            if (result != -1) {
                new StringBuilder("updateDeviceEntry Success for ").append(tvdevice.friendlyName);
            } else {
                new StringBuilder("updateDeviceEntry Failed for ").append(tvdevice.friendlyName);
            }
            // keep the device list bounded by dropping one stored device once it is full
            long entriesCount = DatabaseUtils.queryNumEntries(db.database, "jeeves_device_table");
            // The count is taken after the write, so at most one row is deleted each time. For
            // example, if the table holds 20 rows after the write, one is deleted and 19 remain.
            // When no oldest device is found, nothing is deleted.
            if (entriesCount >= 20L) {
                String oldestDeviceID = db.getOldestSelectedDevice();
                if (null != oldestDeviceID) {
                    // A failed trim is caught separately, so the device write above still stands.
                    try {
                        db.database
                                .delete("jeeves_device_table",
                                        "TV_DEVICE_ID=?", new String[]{oldestDeviceID});
                    } catch (SQLException e) {
                        new StringBuilder("deleteDevice:EXCeption while deleting device list: ")
                                .append(e.getMessage());
                    }
                }
            }
        } catch (SQLException e) {
            new StringBuilder("insertDeviceIntoDeviceList:")
                    .append("Exception while inserting device details to DB:")
                    .append(e.getMessage());
        }
    }

    final TvDevice tvdevice;

    final CutvService service;
}
