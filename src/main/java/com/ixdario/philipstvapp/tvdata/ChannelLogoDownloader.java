/*
 * Downloads the logos of one channel list in sequence, one channel at a time, and stores each logo
 * as a PNG under a per-device, per-list directory. The constructor prepares the directory tree.
 * onStart then finds the first channel that needs a download. Each onDownloaded or onFailed
 * callback moves logoIndex on to the next one, until the list is exhausted or cancel is called.
 * findLogoPath lets other code resolve an already cached logo without starting a download.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.request.DownloadCallback;
import com.ixdario.philipstvapp.request.DownloadTask;
import com.ixdario.philipstvapp.request.ResponseFileSaver;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Handles logo fetching in sequence.
 */
public class ChannelLogoDownloader extends LogoDownloader implements DownloadCallback {
    private static final String TAG4 = ChannelLogoDownloader.class.getSimpleName();

    /**
     * Position in channels of the logo being fetched; shared by onStart, advanceChannel and
     * downloadLogo, which passes it to the request.
     */
    private int logoIndex = 0;
    /**
     * Once set, a download already in flight still completes, but its callback no longer advances
     * to the next channel.
     */
    boolean cancelled = false;

    @Override
    protected final String resolveLogoPath(String dbListId, Channel2 actChannel, AppDevice tvDevice) {
        return buildLogoPath(dbListId, actChannel.getCcid(), tvDevice);
    }

    /**
     * Returns the path only if the PNG already exists. With a logo path "root/dev", list "tv" and
     * ccid "101", it checks "root/dev/tv/101.png" and returns null when that file is absent.
     */
    public static String findLogoPath(AppDevice tvDevice, String ccid, String dbListId) {
        String logoPath = buildLogoPath(dbListId, ccid, tvDevice);
        File file = new File(logoPath);

        if (file.exists()) {
            new StringBuilder("Channel logo found: dev: ").append(tvDevice.getFriendlyName()).append(" ccid ").append(ccid).append(" listType: ").append(dbListId);
        } else {
            logoPath = null;
        }
        return logoPath;
    }

    private static String buildLogoPath(String dbListId, String ccid, AppDevice tvDevice) {
        return getLogoPath(tvDevice) + "/" + dbListId + "/" + ccid + ".png";
    }

    /**
     * Creates the logo directory, then the device directory, then the list directory, one level
     * each with mkdir. A failure at either of the first two levels returns early, so the deeper
     * directories are not attempted.
     */
    ChannelLogoDownloader(AppDevice tvDevice, ChannelDbItem actlistDb) {
        super(tvDevice);
        String dbListId = actlistDb.listId;

        File porImgDirectory = new File(getLogoDirectory());

        /**
         * clean up directory
         */
        if (porImgDirectory.exists() && porImgDirectory.listFiles().length > 0) {
            for (File file : porImgDirectory.listFiles()) {
                if (!file.getName().equalsIgnoreCase(getLogoPath(tvDevice))) {
                    File staleFile = new File(file.getName());
                    if (staleFile.exists()) {
                        deleteRecursively(staleFile);
                    }
                }
            }
        }

        File logoRoot = new File(getLogoDirectory());
        if (!logoRoot.exists()) {
            boolean success = logoRoot.mkdir();
            if (!success) {
                new StringBuilder("Failed to create ").append(getLogoDirectory()).append(" Directory ");
                return;
            } else {
                new StringBuilder().append(getLogoDirectory()).append("  >>> created");
            }
        } else {
            new StringBuilder("createLogoFolder()==> Exist: ").append(logoRoot);
        }

        File logoDevice = new File(getLogoPath(tvDevice) + "/");
        if (!logoDevice.exists()) {
            if (!logoDevice.mkdir()) {
                new StringBuilder("failed to create ").append(getLogoPath(tvDevice));
                return;
            } else {
                new StringBuilder().append(getLogoPath(tvDevice)).append("/  >>> created");
            }
        }
        File logoDirectory = new File(getLogoPath(tvDevice) + "/" + dbListId + "/");
        if (!logoDirectory.exists()) {
            if (logoDirectory.mkdir()) {
                new StringBuilder().append(getLogoPath(tvDevice)).append("/").append(dbListId).append("/directory created");
            } else {
                new StringBuilder("Failed to create ").append(getLogoPath(tvDevice)).append("/").append(dbListId);
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; the return
     * value reflects only the top-level delete.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Fetches next logo for current index.
     */
    private void advanceChannel() {
        // Increments before testing, then skips each channel for which fetchLogoIfNotPresent
        // returns false. It stops on the first one that returns true. Example: with 3 channels and
        // index 0 just finished, it tests index 1, and if that returns false it tests index 2. If
        // none returns true, logoIndex ends at channels.size() and no further logo is requested
        // here.
        logoIndex++;
        if (device != null) {
            List channels = this.channels;
            while (logoIndex < channels.size() && !fetchLogoIfNotPresent(logoType, (Channel2) channels.get(logoIndex))) {
                logoIndex++;
            }
        }
    }

    @Override
    public final void onDownloaded(Channel2 requestInfo) {
        new StringBuilder("onTVChannelLogoReceived()==> ").append(cancelled).append(" ").append(requestInfo);
        if (!cancelled) {
            advanceChannel();
        }
        // Posted even after cancel, so listeners still learn that a logo arrived.
        EventBus.post(EventType.CHANNEL_LOGO_FETCHED);
    }

    @Override
    public final void onFailed(Channel2 channel) {
        new StringBuilder("onTVChannelLogoError()==> ").append(cancelled).append(" ").append(channel);

        if (!cancelled) {
            // A failed logo does not stop the sequence; it moves on exactly like a success, but
            // posts no event.
            advanceChannel();
        }
    }

    /**
     * Downloads the logo of the given channel.
     */
    @Override
    protected final void downloadLogo(String listType, Channel2 channel, String path) {
        TvDevice dbDevice = null;
        if (device != null && device.dbDevice != null) {
            dbDevice = device.dbDevice;
        }
        // A non-null authentication on the device's database entry selects ResponseFileSaver;
        // otherwise DownloadTask is used. Both report back to this object through onDownloaded and
        // onFailed.
        Object cookie = (dbDevice == null ? null : dbDevice.authentication);
        if (cookie != null) {
            ResponseFileSaver download = new ResponseFileSaver(device, this);
            download.getAsync(logoType, channel, logoIndex, path);
        } else {
            DownloadTask download = new DownloadTask(device, this);
            download.requestLogo(logoType, channel, logoIndex, path);
        }
    }

    @Override
    protected final void onStart(Map headers) {
        // Unlike advanceChannel, this tests index 0 before incrementing, so the first channel is
        // not skipped.
        logoIndex = 0;
        if (device != null) {
            List/*<Channel2>*/ channels = this.channels;

            new StringBuilder("startLogoDownload()==> for Channel list: ").append(channels.size());
            while (logoIndex < channels.size() && !fetchLogoIfNotPresent(logoType, (Channel2) channels.get(logoIndex))) {
                logoIndex++;
            }
        }
    }

    @Override
    public final void cancel() {
        cancelled = true;
    }
}
