/*
 * Base class for fetching one device's channel logos into local files. start records the item's
 * type and the channel list, then passes the map to the subclass through onStart, and subclasses
 * decide each logo's path and how to download it. fetchLogoIfNotPresent starts a download only
 * when a path resolves and no file exists there, while removeStaleLogo deletes the file at the
 * resolved path.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.Channel2;
import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class LogoDownloader {
    private static final String TAG = LogoDownloader.class.getSimpleName();
    final AppDevice device;
    String logoType;

    List channels;

    public LogoDownloader(AppDevice device) {
        this.device = device;
    }

    /**
     * Dereferences item, so a null item throws before any field changes; logoType and channels are
     * set before onStart so the subclass can already read them.
     */
    public final void start(ChannelDbItem item, List channels, Map mapInfo) {
        this.logoType = item.type;
        this.channels = channels;
        new StringBuilder("Logo download started for device: ").append(this.device.getActiveIp()).append(",type: ").append(this.logoType);
        onStart(mapInfo);
    }

    protected abstract void onStart(Map mapInfo);
    public abstract void cancel();

    protected abstract String resolveLogoPath(String channelId, Channel2 channel, AppDevice device);
    protected abstract void downloadLogo(String channelId, Channel2 channel, String filePath);

    /**
     * Returns true only when the logo was passed to downloadLogo; a null path or an already
     * existing file both give false.
     */
    protected final boolean fetchLogoIfNotPresent(String channelId, Channel2 channel) {
        new StringBuilder("fetchLogoIfNotPresent(").append(channelId).append(")==> ").append(channel);
        String logoPath = resolveLogoPath(channelId, channel, this.device);
        new StringBuilder("fetchLogoIfNotPresent(").append(channelId).append(")==> ").append(logoPath);
        if (logoPath != null) {
            if (new File(logoPath).exists()) {
                new StringBuilder("Logo Present:").append(channel).append(", Path:").append(logoPath);
            } else {
                new StringBuilder("Downloading logo for:").append(channelId).append(":").append(channel).append(", Path:").append(logoPath);
                downloadLogo(channelId, channel, logoPath);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the path is null or no file exists there; the result of delete is not
     * checked.
     */
    protected void removeStaleLogo(String channelId, Channel2 channel) {
        String logoPath = resolveLogoPath(channelId, channel, this.device);
        if (logoPath != null) {
            File file = new File(logoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static String getLogoDirectory() {
        return DeviceUtils.getDataDirectory() + "/channellogo/";
    }

    /**
     * Appends the serial number's hashCode, which can be negative, so a data directory of /data
     * could give /data/channellogo/-1042; equal serial numbers always resolve to the same path.
     */
    public static String getLogoPath(AppDevice device) {
        return getLogoDirectory() + device.getSerialNumber().hashCode();
    }
}
