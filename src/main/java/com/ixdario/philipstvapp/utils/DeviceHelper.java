package com.ixdario.philipstvapp.utils;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.request.BaseRequest;
import com.ixdario.philipstvapp.tvdata.AppDevice;

/**
 * URLs of images the TV serves, built from the TV's address, port and API version; kept apart from
 * {@link AppUtils}, which does not depend on the device model.
 */
public final class DeviceHelper {

    private static final String TAG = DeviceHelper.class.getSimpleName();

    private DeviceHelper() {
    }

    /** Icon of a TV application: {@code /<api>/applications/<id>/icon}. */
    public static String getThumbnailUrl(String applicationId, AppDevice device) {
        return buildTvUrl(device, "/applications/" + applicationId + "/icon");
    }

    /** An icon path given by the TV, e.g. for the application now on screen. */
    public static String getIconPath(String icon, AppDevice device) {
        return buildTvUrl(device, icon.startsWith("/") ? icon : "/" + icon);
    }

    private static String buildTvUrl(AppDevice device, String path) {
        TvDevice tv = device.dbDevice;
        return BaseRequest.buildUrl(device.getActiveIp(), device.getPort(), "/" + tv.apiVersion + path, tv.certificate);
    }
}
