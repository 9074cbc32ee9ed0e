/*
 * Keeps a disk cache of channel logos as PNG files named by logo id under a NETTVLOGOS directory,
 * and fetches missing or outdated logos through a Volley queue. onStart must run first: it checks
 * that the EPG manager has finished sign-on and loaded its data, takes the queue from the remote
 * manager, then either posts an ETag check for each channel or fetches the logos that need
 * downloading. Downloads go to the EPG logo base URL with the IP EPG cookie, and their failures go
 * to LogoFetchErrorListener, which may follow a redirect.
 */
package com.ixdario.philipstvapp.tvdata;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ChannelLogoEtagLoadTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.utils.CookieRequest;
import com.ixdario.philipstvapp.utils.LogoEtagStore;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ChannelLogoCache extends LogoDownloader {

    /** The TAG for logging messages. */
    static final String TAG = ChannelLogoCache.class.getSimpleName();

    /**
     * Set on both constructor exits; the error listeners pass it to resolveLogoPath when they
     * follow a redirect.
     */
    AppDevice session = null;

    /**
     * Assigned only in onStart from the remote manager's queue; while it is null, downloadLogo
     * queues nothing, cancel does nothing and the error listeners do not follow redirects.
     */
    com.android.volley.RequestQueue volleyQueue;

    ChannelLogoCache(AppDevice session) {
        super(session);

        final File dir = new File(getLogoDirectory());
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                new StringBuilder("Failed to create ")
                        .append(getLogoDirectory())
                        .append(" Directory ");
                // If the top logo directory cannot be made, session is still stored but the
                // NETTVLOGOS step below is skipped.
                this.session = session;
                return;
            } else {
                new StringBuilder("Create Dir: ").append(dir.getName());
            }
        } else {
            new StringBuilder("Already exist ").append(dir.getName());
        }

        // The subdirectory is attempted only once the parent exists, because File.mkdir does not
        // create missing parents.
        File netTvLogoDir = new File(getNetTvLogoDirectory() + "/");
        if (!netTvLogoDir.exists()) {
            if (netTvLogoDir.mkdir()) {
                new StringBuilder("Create Dir: ").append(netTvLogoDir.getName());
            } else {
                new StringBuilder("failed to create ").append(getNetTvLogoDirectory());
            }
        } else {
            new StringBuilder("Already exist ").append(netTvLogoDir.getName());
        }

        this.session = session;
    }

    /**
     * Gets the cached logo channel path.
     *
     * @param channel the channel.
     * @return the Logo Path.
     */
    public static String getCachedLogoPath(Channel2 channel) {
        // A path is returned only when the channel has a non-empty logo id and that file already
        // exists; for example, logo id 42 gives the NETTVLOGOS path ending in /42.png. Every other
        // case returns null.
        String logoId = channel.getLogoId();

        if (!TextUtils.isEmpty(logoId)) {
            String filePath = buildLogoPath(logoId);
            File logoFile = new File(filePath);
            if (logoFile.exists()) {
                return filePath;
            }
        } else {
            new StringBuilder("getCachedChannelLogoPath()==> Not Logo ID: ").append(channel);
        }
        return null;
    }

    /**
     * getCachedLogoPath and resolveLogoPath both build names here, so lookups and downloads agree
     * on the file for a logo id.
     */
    private static String buildLogoPath(String logoId) {
        return getNetTvLogoDirectory() + "/" +
                logoId + ".png";
    }

    /**
     * Returns Logpath.
     *
     * @param type    the type.
     * @param item    the item of interest.
     * @param session the session.
     * @return the Logpath.
     */
    @Override
    protected final String resolveLogoPath(String type, Channel2 item,
                                           AppDevice session) {
        // Unlike getCachedLogoPath, this does not check that the file exists; type and session are
        // not used, and a null or empty logo id gives null.
        String logoId = item.getLogoId();
        String filePath = null;
        if (!TextUtils.isEmpty(logoId)) {
            filePath = buildLogoPath(logoId);
        }
        return filePath;
    }

    /** The IP EPG session cookie for a logo request: only the logo server's own host gets it, another host none. */
    final String cookieFor(String url) {
        EpgManager epgManager = AppEngine.getInstance().epgManager;
        // Uri.parse gives a null host for a string without one, which yields an empty cookie; the
        // host comparison ignores case.
        String host = Uri.parse(url).getHost();
        return epgManager != null && host != null && host.equalsIgnoreCase(Uri.parse(epgManager.logosBaseUrl).getHost())
                ? Preferences.getString(SettingKey.IPEPG_COOKIE) : "";
    }

    /**
     * Downloads the Logo.
     *
     * @param type     the Type.
     * @param item     the item.
     * @param filePath the Filepath.
     */
    @Override
    protected final void downloadLogo(String type, final Channel2 item,
                                      String filePath) {
        EpgManager epgManager = AppEngine.getInstance().epgManager;

        // Stays empty when the channel's logo id is null.
        String path = "";
        if (epgManager != null) {
            if (item.getLogoId() != null) {

                path = epgManager.logosBaseUrl + "/" + item.getLogoId() + ".png";
            }

            // Nothing is queued when the EPG manager is missing or onStart has not set a queue.
            // Requests are tagged with this cache so that cancel can remove them.
            if( volleyQueue != null) {
                volleyQueue.add(new CookieRequest(path,
                        Preferences.getString(SettingKey.IPEPG_COOKIE),
                        filePath,
                        new LogoFetchSuccessListener(this, type, item),
                        new LogoFetchErrorListener(this, type, item)).setTag(this));
            }
        }
    }

    /**
     * @see LogoDownloader#onStart
     */
    @Override
    protected final void onStart(Map requestMap) {
        new StringBuilder("startLogoDownload: ").append(requestMap);
        // Returns early when no device is set, and again unless the EPG manager exists, has
        // completed sign-on and has both rcidLoaded and reserved set.
        if (this.device == null) {
            return;
        }

        final AppEngine currentDev = AppEngine.getInstance();
        EpgManager epgManager = null;
        if (currentDev != null) {
            epgManager = currentDev.epgManager;
        }

        if (epgManager == null || (!epgManager.isSignOnCompleted())
                || (!epgManager.rcidLoaded || !epgManager.reserved)) {
            return;
        }


        // Without a remote manager the queue keeps its earlier value, which may still be null.
        if (currentDev.remoteManager != null) {
            volleyQueue = AppEngine.getInstance()
                    .remoteManager.requestQueue;
        }

        // A non-null request map means ETag checking: each channel's ETag load is posted to the
        // channel database with a LogoVersionCheck. A null map fetches every channel that reports
        // needsDownload, with no check.
        for (Channel2 channelItem : (List<Channel2>) this.channels) {
            if (requestMap != null) {
                final CutvService ctvService =
                        (AppEngine.getInstance() != null) ?
                                AppEngine.getInstance().mainManager : null;

                // Channels are passed over with no request when the main manager is unavailable.
                if (ctvService != null) {
                    /* Compare the logo's ETag before downloading it again. */
                    String logoId = channelItem.getLogoId();
                    ctvService.channelDatabase.post(new ChannelLogoEtagLoadTask(ctvService,
                            logoId,
                            new LogoVersionCheck(this,
                                    requestMap,
                                    channelItem)));
                }
            } else {
                if (channelItem.needsDownload()) {
                    this.fetchLogoIfNotPresent(logoType, channelItem);
                } else {
                    new StringBuilder("channelItem : ").append(channelItem.getName()).append(" ").append(channelItem.getLogoId());
                }
            }
        }


    }

    @Override
    public final void cancel() {
        // Only requests tagged with this cache, those from downloadLogo, are cancelled; the
        // redirect requests queued by the error listeners carry no tag.
        if(volleyQueue != null){
            volleyQueue.cancelAll(this);
        }
    }

    /**
     * @see LogoDownloader#removeStaleLogo
     */
    @Override
    protected final void removeStaleLogo(String type, Channel2 item) {
        // The logo's stored ETag is reset to null before the base class handles the stale logo.
        LogoEtagStore.save(item.getLogoId(), null);
        super.removeStaleLogo(type, item);
    }

    /**
     * NETTVLOGOS is appended directly to the logo directory string; no separator is added here.
     */
    private static String getNetTvLogoDirectory() {
        return getLogoDirectory() + "NETTVLOGOS";
    }
}
