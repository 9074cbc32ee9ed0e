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
            builder.append(tvdevice.name);

            ContentValues values = new ContentValues();
            values.put("TV_UID", tvdevice.uid);
            values.put("TV_DMS_ID", tvdevice.dmsId);
            values.put("TV_DMR_ID", tvdevice.dmrId);
            values.put("TV_DEVICE_ID", tvdevice.deviceId);

            if (tvdevice.macAddress != null && !tvdevice.macAddress.isEmpty()) {
                values.put("TV_MAC_ADDRESS", tvdevice.macAddress);
            } else {
                values.putNull("TV_MAC_ADDRESS");
            }
            values.put("TV_BSS_ID", tvdevice.bssId);
            values.put("TV_DEVICE_NAME", tvdevice.name);
            values.put("TV_DISPLAY_NAME", tvdevice.displayName);
            if (tvdevice.deviceName != null) {
                values.put("TV_SERVICE_NAME", tvdevice.deviceName);
            }

            if (tvdevice.deviceInfo != null) {
                values.put("TV_SERVICE_SOURCE",
                        tvdevice.deviceInfo.ordinal());
            }

            values.put("TV_DEVICE_SOFTWARE_VERSION",
                    tvdevice.deviceSoftwareVersion);
            values.put("TV_NETTV_SOFTWARE_VERSION",
                    tvdevice.nettvSoftwareVersion);
            values.put("TV_JSON_VERSION", tvdevice.jsonVersion);
            values.put("TV_JSON_MINOR_VERSION", tvdevice.jsonMinorVersion);
            values.put("TV_JSON_PATCH_VERSION", tvdevice.jsonPatchVersion);

            if (tvdevice.installCountry != null) {
                values.put("TV_INSTALL_COUNTRY",
                        tvdevice.installCountry.countryCode);
            }
            values.put("TV_MENU_LANGUAGE", tvdevice.menuLanguage);
            values.put("TV_MODEL_NUMBER", tvdevice.modelNumber);
            values.put("VOICE_SEARCH_FIRST_USE_DATE",
                    tvdevice.voiceSearchFirstUseDate);
            values.put("VOICE_SEARCH_BILLED_USE_DATE",
                    tvdevice.voiceSearchBilledUseDate);

            values.put("TV_LAST_SELECTED_TIME", tvdevice.lastSelectedTime);

            values.put("TV_SSL_CERTIFICATE_NAME", tvdevice.sslCertificateName);
            values.put("TV_SSL_CERT_HOST_NAME", tvdevice.sslCertHostName);

            Authentication auth = tvdevice.auth;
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
            String eSrc = (tvdevice.epgSource != null ? tvdevice.epgSource.label : null);
            values.put("TV_EPG_SOURCE", eSrc);
            values.put("TV_CURRENT_ACTIVE_LIST_TYPE", tvdevice.currentActiveListType);

            if (tvdevice.manuallyAdded) {
                values.put("IS_TV_MANUALLY_ADDED", 1);
            } else {
                values.put("IS_TV_MANUALLY_ADDED", 0);
            }

            values.put("TV_DEVICE_IP", tvdevice.deviceIp);
            values.put("TV_DEVICE_PORT", tvdevice.devicePort);

            final TvFeatures knownFeatures = tvdevice.features;
            if (null != tvdevice.features && null != knownFeatures.rawJson) {
                values.put("TV_DEVICE_FEATURES", knownFeatures.rawJson.toString());
            }
            final long result = db.database
                    .replace("jeeves_device_table", null, values);
            if (result != -1) {
                new StringBuilder("updateDeviceEntry Success for ").append(tvdevice.name);
            } else {
                new StringBuilder("updateDeviceEntry Failed for ").append(tvdevice.name);
            }
            // keep the device list bounded by dropping one stored device once it is full
            long entriesCount = DatabaseUtils.queryNumEntries(db.database, "jeeves_device_table");
            if (entriesCount >= 20L) {
                String oldestDeviceID = db.getLastSelectedDevice();
                if (null != oldestDeviceID) {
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
