/*
 * Keeps one TV's combined state: the stored record (dbDevice), the addresses it was reached on
 * (ipList), the UPnP renderer and media-server descriptions, and a fixed array of service slots
 * indexed by ServiceType ordinal. The constructors and the merge/addCapability methods fill these
 * from a database record, a network-discovery record, a UPnP description or usage-pairing data,
 * and create services lazily into empty slots. setSelected then starts the services or stops them
 * and clears their cached tables. State changes are announced by EventBus posts that carry this
 * object as payload, and several methods expect dbDevice to be non-null.
 */
package com.ixdario.philipstvapp.tvdata;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.model.TvPairType;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.AuthenticationType;
import com.ixdario.philipstvapp.services.ClearChannelTablesTask;
import com.ixdario.philipstvapp.services.ClearRecordingTablesTask;
import com.ixdario.philipstvapp.services.ClearWatchLaterTask;
import com.ixdario.philipstvapp.services.JsonProtocol;
import com.ixdario.philipstvapp.services.RemoveAmbilightMenuTask;
import com.ixdario.philipstvapp.services.SystemInfoFetcher;
import com.ixdario.philipstvapp.utils.AuthConfig;
import com.ixdario.philipstvapp.utils.Authentication;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.upnp.UPnPDeviceInfo;

/**
 * Acts as the MessageCallback that receives the EPG source label (onMessage) and as the
 * ResponseListener handed to SystemInfoFetcher by startRequest, so system-info errors return to
 * onResponse.
 */
public final class AppDevice implements MessageCallback, ResponseListener {
    public static final String TAG = AppDevice.class.getSimpleName();
    /**
     * One slot per ServiceType value, addressed by ordinal; a null slot means the capability is
     * absent, which is what hasCapability, hasAnyCapability and getCapability test.
     */
    public final Service2[] services = new Service2[ServiceType.values().length];
    public final DeviceInfo settings = new DeviceInfo();
    /**
     * Passed to DeviceFunctionFactory when the take-away-display service is created in
     * addTadCapability.
     */
    public final ItemListSelection tadState = new ItemListSelection();
    /**
     * The entry at index 0 is treated as the active address by getActiveIp and updateNettvVersion;
     * setDefaultIp reorders the list to keep the active one first.
     */
    public final IpDetailsList ipList = new IpDetailsList();
    /**
     * Holds the pairing id, key, PIN and state; resetState clears them unless pairing has
     * COMPLETED.
     */
    public final TvPairingHandler syncTask = new TvPairingHandler(this);

    /**
     * Stays null for devices built from UPnP data until checkAndUpdateDmrData creates one, which
     * is why most getters test it first.
     */
    public TvDevice dbDevice = null;
    UPnPDeviceInfo dmsDeviceInfo = null;
    private UPnPDeviceInfo dmrDeviceInfo = null;

    public boolean selected = false;
    /**
     * Copied from the record's connected flag in both TvDevice constructors and otherwise false.
     */
    private boolean manuallyAdded = false;

    private String cachedValue = null;

    /**
     * Keeps a reference to the given record rather than copying it. Only the data-manager slot is
     * filled (and only when AppEngine has an instance); initServices is not called, so the JSON
     * notification slot stays empty until a later merge or initServices call.
     */
    public AppDevice(TvDevice device) {
        new StringBuilder("AppDevice(4) ==> DbDevice Auth: ").append(device.authentication);
        dbDevice = device;
        this.manuallyAdded = device.connected;

        new StringBuilder("AppDevice(4) ==> mIsManuallyAdded: ").append(this.manuallyAdded);
        if (AppEngine.getInstance() != null) {
            this.services[ServiceType.TV_DATA_MANAGER.ordinal()] = new TvDataManager(this);
        }
    }

    /**
     * dbDevice is still null when this runs, so a fresh record is always created before the
     * discovery data is copied into it. The host and uniqueId become the first IpDetails entry,
     * and initServices then creates the data manager and JSON notification services.
     */
    public AppDevice(com.ixdario.philipstvapp.tvdata.TvDevice device) {
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("AppDevice(1)==>Name:").append(device.friendlyName)
                .append(" ,json Version: ").append(device.majorVersion);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>IP: ").append(device.host)
                .append(" ,Port: ").append(device.endpoint);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>SLNO:").append(device.serialNumber);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>ServiceName:").append(device.uniqueId);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>IpServiceSource:").append(device.connection);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>EPG source: ").append(device.settings);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>Device ID: ").append(device.deviceType);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("            ==>NetTVVersion: ").append(device.friendlyModel);
        if (dbDevice == null) {
            dbDevice = new TvDevice();
        }
        dbDevice.copyTvData(device);
        String ipAddress = device.host;
        String serviceName = device.uniqueId;
        // A missing uniqueId becomes an empty string so the IpDetails name, later passed to
        // startRequest as a @NonNull argument, is never null.
        if (serviceName == null) {
            serviceName = "";
        }
        IpDetails ip = new IpDetails(serviceName, device.connection);
        ip.ipAddress = ipAddress;
        new StringBuilder("MERGELOG Service Name: ").append(serviceName)
                .append(" , IP: ").append(ipAddress);
        this.ipList.addIpDetails(ip, this.settings.config);
        this.manuallyAdded = device.connected;
        new StringBuilder("MERGELOG mIsManuallyAdded: ").append(this.manuallyAdded);
        initServices();
    }

    /**
     * Only a record carrying the pairing information is built; no services and no address entries
     * exist until a merge or initServices call.
     */
    public AppDevice(UsageEventInfo data) {
        new StringBuilder().append(TAG).append("--Sam");
        dbDevice = new TvDevice();
        dbDevice.copyPairInfo(data);
    }

    /**
     * Any deviceType other than 0, 1 or 10 throws IllegalArgumentException. For 0, dbDevice is
     * null here, so checkAndUpdateDmrData builds the record from the renderer's address and serial
     * number. Type 10 goes through addDmsDevice, which records the server without creating a
     * content-provider service.
     */
    public AppDevice(UPnPDeviceInfo info, int deviceType) {
        new StringBuilder().append(TAG).append("--Sam");
        // 0: renderer, 1: content server with provider, 10: content server with take-away display
        switch (deviceType) {
            case 0: {
                checkAndUpdateDmrData(info);
                break;
            }
            case 1: {
                checkAndUpdateDmsData(info, true);
                break;
            }
            case 10: {
                addDmsDevice(info);
                break;
            }
            default:
                throw new IllegalArgumentException();
        }
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("AppDevice(2) ==>friendlyName: ").append(info.getFriendlyName())
                .append(" IP:").append(info.getIpaddress());
    }


    // Gives a known renderer its playback controller before it is used for playback
    public final void prepare() {
        // The three checks make this idempotent: an existing controller is kept, and nothing is
        // created without renderer info or an AppEngine instance.
        if (services[ServiceType.PLAYBACK_CONTROLLER.ordinal()] == null && dmrDeviceInfo != null
                && AppEngine.getInstance() != null) {
            services[ServiceType.PLAYBACK_CONTROLLER.ordinal()] = new RendererController(dmrDeviceInfo.getUdn());
        }
    }

    /**
     * Static, so it touches no instance state; the version string is only forwarded to
     * subscribers.
     */
    public static void setCurrentVersion(String appVersion) {
        EventBus.post(EventType.MENU_SETTINGS_CURRENT_VERSION, appVersion);
    }


    public final void notifyAppVersionChanged() {
        EventBus.post(EventType.TVC_APP_VERSION_CHANGED, this);
    }

    public final void notifyContextChanged() {
        new StringBuilder().append(TAG).append("--Sam");
        EventBus.post(EventType.TVC_CONTEXT_CHANGED, this);
    }

    /**
     * settings.config is read as a pair: its key becomes dbDevice.mac and its value names the
     * active IP. A null config clears mac. The EventBus post happens in every case.
     */
    public final void setDefaultIp() {
        KeyValuePair config = settings.config;
        String defaultIp;

        if (config != null) {
            defaultIp = config.key;
            String activeIp = config.value;
            if (activeIp != null) {
                final IpDetailsList ipList = this.ipList;
                // move the entry of the active IP to the front of the list
                if (!ipList.ipDetails.isEmpty()
                        && !ipList.ipDetails.get(0).ipAddress.equals(activeIp)) {
                    // Example: list [A, B, C] with active C. The scan starts at index 1 because
                    // index 0 was already checked, finds C at 2, removes it, and reinserts it at
                    // 0, giving [C, A, B]. If C is not in the list, the order is unchanged.
                    int size = ipList.ipDetails.size();
                    IpDetails active = null;
                    for (int i = 1; i < size; i++) {
                        if (ipList.ipDetails.get(i).ipAddress.equals(activeIp)) {
                            active = ipList.ipDetails.remove(i);
                            new StringBuilder("Active Ip notifies is ").append(active.ipAddress)
                                    .append(" ").append(active.serviceName);
                            break;
                        }
                    }
                    if (active != null) {
                        ipList.ipDetails.add(0, active);
                    }
                }
                new StringBuilder("setDefaultIp:IP list:").append(ipList.ipDetails);
            }
        } else {
            defaultIp = null;
        }

        // dbDevice is dereferenced without a null check, so this method needs a device that
        // already has a record.
        dbDevice.mac = defaultIp;

        EventBus.post(EventType.TVC_WOWLAN_STATE_CHANGED, this);
    }


    /**
     * The recording server tag is cleared whenever a record exists, even when the EPG source does
     * not change. settings.serialNumber carries the EPG label that onMessage stores. The source is
     * replaced, and an update posted, when the label is null or empty or differs
     * case-insensitively from the current source's enum name; with no current source, any
     * non-empty label counts as different.
     */
    public final void updateEpgSource() {
        String epgMode = null;

        if (dbDevice != null) {
            Preferences.put(SettingKey.STRING_SERVER_TAG_RECORDING, null);
            epgMode = settings.serialNumber;
            String currentEpg = null;
            if (dbDevice.epgSource != null) {
                currentEpg = dbDevice.epgSource.name();
            }
            if (null == epgMode || TextUtils.isEmpty(epgMode)
                    || !epgMode.equalsIgnoreCase(currentEpg)) {
                dbDevice.setEpgSource(EpgMode.fromLabel(epgMode));
                EventBus.post(EventType.TVC_EPG_SOURCE_UPDATED, this);
            }
        }
    }

    /**
     * nettvVersion must be non-null because equalsIgnoreCase is called on it. A null or empty new
     * version clears deviceName; otherwise a system-info request goes to the first address, with
     * apiVersion as the request code. The new version is stored either way, and the event is
     * posted even when nothing changed.
     */
    public final void updateNettvVersion() {
        if (dbDevice != null
                && !dbDevice.nettvVersion.equalsIgnoreCase(settings.swVersion)) {
            if (TextUtils.isEmpty(settings.swVersion)) {
                dbDevice.deviceName = null;
            } else if (!ipList.isEmpty()) {
                final IpDetails details = ipList.ipDetails.get(0);
                if (details != null) {
                    startRequest(dbDevice.apiVersion, details.ipAddress,
                            details.serviceName, details.source);
                }
            }
            dbDevice.nettvVersion = settings.swVersion;
        }
        EventBus.post(EventType.TVC_NETTV_VERSION_UPDATED, this);
    }

    public final void notifyChannelChanged() {
        EventBus.post(EventType.TVC_CHANNEL_CHANGED, this);
    }

    public final void notifyApplicationChanged() {
        EventBus.post(EventType.TVC_APPLICATION_CHANGED, this);
    }

    /**
     * Only the selected device pulls fresh data; others wait until setSelected or initServices
     * runs with selected set.
     */
    public final void refreshIfSelected() {
        if (selected) {
            downloadDeviceData();
        }
    }

    /**
     * Comes only from the media-server description; a device known only as a renderer returns
     * null.
     */
    public final String getModelName() {
        return (dmsDeviceInfo != null) ? dmsDeviceInfo.getModelName() : null;
    }

    public final boolean supportsPlaylistJump() {
        return (dmrDeviceInfo != null && dmrDeviceInfo.getSelectTrackForPlaylistSupport());
    }

    /**
     * The label is stored in settings.serialNumber, where updateEpgSource reads it later. The
     * comparison matches updateEpgSource, but the recording server tag preference is left alone
     * here. A null message or a missing record leaves all state unchanged.
     */
    @Override
    public final void onMessage(String msg) {
        if (msg != null && dbDevice != null) {
            settings.serialNumber = msg;
            String epgMode = msg;
            String currentEpg = null;
            if (dbDevice.epgSource != null) {
                currentEpg = dbDevice.epgSource.name();
            }
            if (null == epgMode || TextUtils.isEmpty(epgMode)
                    || !epgMode.equalsIgnoreCase(currentEpg)) {
                dbDevice.setEpgSource(EpgMode.fromLabel(epgMode));
                EventBus.post(EventType.TVC_EPG_SOURCE_UPDATED, this);
            }
        }
    }

    @Override
    public final void onResponse(int requestCode, String ipAddress, String msg) {
        new StringBuilder("System Settings Error Received:")
                .append(msg).append(" for TV Address :").append(ipAddress);
    }

    /**
     * dbDevice must be non-null, since its name is read before any check. The data-manager slot is
     * cast to TvDataManager, so that slot must only ever hold one. The flag is set first, so
     * addTadCapability and initServices called afterwards see the new value.
     */
    public final void setSelected(boolean selected, boolean isNewSelection) {
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("setSelected()==>")
                .append(dbDevice.friendlyName).append(" ,bSelected: ")
                .append(selected).append(" , isNewSelect: ")
                .append(isNewSelection);
        TvDataManager dat = (TvDataManager) this.services[ServiceType.TV_DATA_MANAGER
                .ordinal()];
        Service2 tadService = this.services[ServiceType.TAKE_AWAY_DISPLAY
                .ordinal()];
        this.selected = selected;
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("setSelected()==> ----------mIsSelected = ")
                .append(this.selected);
        if (!selected) {
            Service2 jsonService = this.services[ServiceType.JSON_NOTIFICATION
                    .ordinal()];

            if (jsonService != null) {
                jsonService.stop();
            }
            if (dat != null) {
                // Each cache is cleared in memory first; then a clear task for the matching stored
                // tables is posted to that database, and only after that is the data manager
                // stopped.
                Preferences.put(SettingKey.STRING_SERVER_TAG_RECORDING, null);
                dat.channelManager.clearAllChannels();
                dat.recordingManager.clear();
                dat.ambilightManager.clearCache();
                dat.service.recordingDatabase.clear();
                dat.service.channelDatabase.clear();
                dat.service.menuSettingsDatabase.clear();
                dat.service.watchLaterDatabase.clear();
                dat.service.recordingDatabase.post(new ClearRecordingTablesTask(
                        dat.service));
                dat.service.channelDatabase.post(new ClearChannelTablesTask(
                        dat.service));
                dat.service.menuSettingsDatabase
                        .post(new RemoveAmbilightMenuTask(dat.service));
                dat.service.watchLaterDatabase.post(new ClearWatchLaterTask(
                        dat.service));
                dat.stop();
            }
            if (tadService != null) {
                tadService.stop();
            }
        } else {
            if (dat != null) {
                if (isNewSelection) {
                    new StringBuilder("setupForFullUpdate for ip:")
                            .append(dat.device.getActiveIp()).append(",name: ")
                            .append(dat.device.dbDevice.friendlyName);
                    // A fresh selection forces a full data update; reselecting the same device
                    // keeps the current update state.
                    dat.state = UpdateState.FULL_UPDATE;
                }
                // With no known address, the record's own IP, name and source are used to seed the
                // list. The pair built from mac and IP has the same key/value shape that
                // setDefaultIp reads from settings.config.
                if (this.ipList.ipDetails.size() == 0) {
                    String ipAddress = dbDevice.ipAddress;
                    String serviceName = dbDevice.deviceName;
                    if (serviceName == null) {
                        serviceName = "";
                    }
                    IpDetails ip = new IpDetails(serviceName, dbDevice.deviceInfo);
                    ip.ipAddress = ipAddress;
                    new StringBuilder("setSelected  Service Name: ")
                            .append(serviceName).append(" , IP: ")
                            .append(ipAddress).append(", serversource: ")
                            .append(dbDevice.deviceInfo);
                    KeyValuePair kvp = new KeyValuePair(dbDevice.mac,
                            ipAddress);
                    this.ipList.addIpDetails(ip, kvp);
                }
                dat.start();
            }
            if (tadService != null) {
                new StringBuilder().append(TAG).append("--Sam");
                tadService.start();
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
        }
    }

    /**
     * Records the server info with isManual false, so no content-provider service is created; only
     * a notification request and the take-away-display service may follow. Returns true only if
     * the take-away-display slot was empty.
     */
    public final boolean addDmsDevice(UPnPDeviceInfo device) {
        new StringBuilder().append(TAG).append("--Sam");
        checkAndUpdateDmsData(device, false);
        startNotification(device, ServiceSource.DLNA_DMS);
        return addTadCapability();
    }

    /**
     * Returns true only when the JSON notification service is newly created. The factory may
     * return null, leaving the slot empty so a later call tries again. When the device is
     * selected, the data manager must exist here, because it is started if inactive, asked for
     * pending apps, and followed by the sign-on event and a data download.
     */
    public final boolean initServices() {
        boolean bAdded = false;

        new StringBuilder().append(TAG).append("--Sam");
        TvDataManager tvDataService = (TvDataManager) services[ServiceType.TV_DATA_MANAGER
                .ordinal()];
        if (tvDataService == null && AppEngine.getInstance() != null) {
            tvDataService = new TvDataManager(this);
            if (dbDevice != null) {
                Authentication authentication = dbDevice.authentication;
            }
            services[ServiceType.TV_DATA_MANAGER.ordinal()] = tvDataService;
        }
        if (services[ServiceType.JSON_NOTIFICATION.ordinal()] == null) {

            AbstractDeviceBase abstractDeviceBase = DeviceFunctionFactory.createChannelListFunction(this, tvDataService, settings);

            if (abstractDeviceBase != null) {
                services[ServiceType.JSON_NOTIFICATION.ordinal()] = abstractDeviceBase;
                bAdded = true;
                new StringBuilder().append(TAG).append("--Sam");
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
        }
        if (this.selected) {
            if (!tvDataService.isActive()) {
                services[ServiceType.TV_DATA_MANAGER.ordinal()].start();
            }
            tvDataService.checkPendingApps();
            EventBus.post(EventType.INIT_SIGNON);
            downloadDeviceData();
        }
        new StringBuilder().append(TAG).append("--Sam");
        return bAdded;
    }

    public final boolean hasCapability(ServiceType svcType) {
        return (services[svcType.ordinal()] != null);
    }

    /**
     * A completed pairing is kept. Any other state is reset to NOT_STARTED with id, key and PIN
     * (0) cleared, so the next pairing starts clean.
     */
    public final void resetState() {
        final TvPairingHandler syncTask = this.syncTask;
        if (syncTask.pairingState != PairingState.COMPLETED) {
            syncTask.pairingId = null;
            syncTask.pairingKey = null;
            syncTask.pinCode = 0L;
            syncTask.pairingState = PairingState.NOT_STARTED;
        }
    }

    public final boolean hasAnyCapability() {
        for (Service2 svc : services) {
            if (svc != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the discovered address and copies the discovery data into the record, creating the
     * record if needed. A UDN is copied only when both the matching service slot and its UPnP info
     * are present. TV_NAME_CHANGED is posted on every call, and the result is whatever
     * initServices reports.
     */
    public final boolean mergeTvDevice(com.ixdario.philipstvapp.tvdata.TvDevice device) {
        boolean bChanged = false;
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("  checkAndMergeDevice(TVDevice)==> TV: ")
                .append(device);
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("checkAndUpdateNSDData()==> TV: ").append(device);
        if (dbDevice == null) {
            new StringBuilder().append(TAG).append("--Sam");
            dbDevice = new TvDevice();
        }
        String ipAddress = device.host;
        String serviceName = device.uniqueId;
        if (serviceName == null) {
            serviceName = "";
        }
        IpDetails ip = new IpDetails(serviceName, device.connection);
        ip.ipAddress = ipAddress;
        this.ipList.addIpDetails(ip, this.settings.config);
        this.dbDevice.copyTvData(device);
        if (hasCapability(ServiceType.PLAYBACK_CONTROLLER)) {
            if (this.dmrDeviceInfo != null) {
                dbDevice.dmrUdn = this.dmrDeviceInfo.getUdn();
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
        } else {
            new StringBuilder().append(TAG).append("--Sam");
        }
        if (hasCapability(ServiceType.CONTENT_PROVIDER)) {
            if (this.dmsDeviceInfo != null) {
                dbDevice.dmsUdn = this.dmsDeviceInfo.getUdn();
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
        } else {
            new StringBuilder().append(TAG).append("--Sam");
        }
        new StringBuilder().append(TAG).append("--Sam");
        bChanged |= initServices();

        new StringBuilder().append(TAG).append("--Sam");
        EventBus.post(EventType.TV_NAME_CHANGED);
        return bChanged;
    }

    /**
     * Folds another AppDevice into this one. The result starts as true and only becomes
     * initServices' result when both records have the same non-null deviceName; only in that case
     * are the other device's addresses merged.
     */
    public final boolean mergeAppDevice(AppDevice dev) {
        boolean bChanged = true;
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("  checkAndMergeDevice(AppDevice)==> dev: ")
                .append(dev);
        if (dev.getDmsDeviceInfo() != null) {
            new StringBuilder().append(TAG).append("--Sam");
            this.dmsDeviceInfo = dev.getDmsDeviceInfo();
            if (this.dbDevice != null) {
                this.dbDevice.dmsUdn = dev.getDeviceUdn();
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
            addTadCapability();
        }
        if (dev.hasCapability(ServiceType.PLAYBACK_CONTROLLER)) {
            new StringBuilder().append(TAG).append("--Sam");
            if (dev.dmrDeviceInfo != null) {
                new StringBuilder().append(TAG).append("--Sam");
                new StringBuilder("getDMRDeviceInfo() ==> DMR: ")
                        .append(dev.dmrDeviceInfo.getIpaddress()).append(" : ")
                        .append(dev.dmrDeviceInfo.getUdn());
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
            this.dmrDeviceInfo = dev.dmrDeviceInfo;
            if (this.dbDevice != null) {
                this.dbDevice.dmrUdn = dev.getDmrUdn();
            } else {
                new StringBuilder().append(TAG).append("--Sam");
            }
            new StringBuilder().append(TAG).append("--Sam");
            // The playback controller is moved, not shared: the other device's slot is nulled, and
            // the lost/added events are posted in that order, so exactly one device owns the
            // controller. The renderer info is copied even when the other device has none.
            this.services[ServiceType.PLAYBACK_CONTROLLER.ordinal()] = dev.services[ServiceType.PLAYBACK_CONTROLLER
                    .ordinal()];
            new StringBuilder().append(TAG).append("--Sam");
            new StringBuilder("     ==> PLAYBACK_CONTROLLER: ")
                    .append(this.services[ServiceType.PLAYBACK_CONTROLLER
                            .ordinal()]);
            dev.services[ServiceType.PLAYBACK_CONTROLLER.ordinal()] = null;
            EventBus.post(EventType.ADM_DMR_CAPABILITY_LOST, dev);
            EventBus.post(EventType.ADM_DMR_CAPABILITY_ADDED, this);
        }
        TvDevice other = dev.dbDevice;
        if (this.dbDevice != null && other != null) {
            final String thisName = this.dbDevice.deviceName;
            final String newName = other.deviceName;
            if (thisName != null && thisName.equals(newName)) {
                this.ipList.addAllIpDetails(dev.ipList, this.settings.config);
                bChanged = initServices();
            }
        }
        new StringBuilder().append(TAG).append("--Sam");
        return bChanged;
    }

    /**
     * Only PLAYBACK_CONTROLLER and CONTENT_PROVIDER are handled; any other type returns false. The
     * content-provider path passes isManual true, so a service is created if the slot is empty.
     */
    public final boolean addCapability(UPnPDeviceInfo device,
                                       ServiceType service) {
        boolean bChanged = false;
        if (ServiceType.PLAYBACK_CONTROLLER == service) {
            bChanged = checkAndUpdateDmrData(device);
        } else if (ServiceType.CONTENT_PROVIDER == service) {
            bChanged = checkAndUpdateDmsData(device, true);
        }
        return bChanged;
    }

    /**
     * The slot is cleared before the service is stopped. The return is true whenever a service was
     * present, whether or not it was active.
     */
    public final boolean removeCapability(ServiceType service) {
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("removeCapability()==> ")
                .append(getActiveIp()).append(",").append(service);
        Service2 svc = services[service.ordinal()];
        services[service.ordinal()] = null;
        boolean svcRemoved = false;
        if (svc != null) {
            if (svc.isActive()) {
                svc.stop();
            }
            svcRemoved = true;
        }
        return svcRemoved;
    }

    public final Service2 getCapability(ServiceType svcType) {
        return (services[svcType.ordinal()]);
    }

    /**
     * Returns the first entry whose ipAddress equals addr, or null; null entries are skipped, but
     * addr itself must not be null.
     */
    public final IpDetails findIpEntry(String addr) {
        IpDetails detail = null;
        for (IpDetails ip : this.ipList.ipDetails) {
            if (ip != null && addr.equals(ip.ipAddress)) {
                detail = ip;
                break;
            }
        }

        return detail;
    }

    /**
     * Manual when pairing features exist and their pair type is anything other than AUTOMATIC;
     * with no record or no features, the answer is false.
     */
    public final boolean usesManualAuth() {
        final TvFeatures auth = (dbDevice != null) ? dbDevice.features : null;
        return (auth != null && auth.pairType != TvPairType.AUTOMATIC);
    }

    public final TvFeatures getAuthSettings() {
        return (dbDevice != null) ? dbDevice.features : null;
    }

    /**
     * Username "1" is the value setDigestAuth writes, so a device holding only those digest
     * parameters does not count as paired.
     */
    public final boolean isPaired() {
        final Authentication auth = (dbDevice != null) ? dbDevice.authentication : null;
        return (auth != null && auth.hasCredentials() && !"1".equals(auth.getUsername()));
    }

    public final void setDigestAuth() {
        if (dbDevice != null) {
            dbDevice.setAuthParams(AuthenticationType.DIGEST_ACCESS_AUTH, "1", AuthConfig.authPassword);
        }
    }

    /**
     * An empty or null address sends nothing. Port and protocol default to 1925 over HTTP; a
     * stored port replaces the default, and only then is the secure flag checked to switch to
     * HTTPS. For example, an empty stored port with secure set still yields HTTP on 1925. The
     * result or error comes back to this object with requestCode unchanged.
     */
    private void startRequest(int requestCode, String ipAddress,
                              @NonNull String serviceName, @NonNull ServiceSource serverSource) {
        if (!TextUtils.isEmpty(ipAddress)) {
            String port = "1925";
            JsonProtocol protocol = JsonProtocol.HTTP_JSON;
            if (dbDevice == null || TextUtils.isEmpty(dbDevice.port)) {
                port = "1925";
            } else {
                port = dbDevice.port;
                if (dbDevice.features != null) {
                    if (dbDevice.features.secure) {
                        protocol = JsonProtocol.HTTPS_JSON;
                    }
                }
            }
            SystemInfoFetcher request = new SystemInfoFetcher(ipAddress, port,
                    serviceName, serverSource, requestCode, this, protocol);
            request.requestSystemInfo();
        }
    }

    /**
     * A null description is ignored and returns false. Otherwise the info and its UDN are always
     * stored, but a content-provider service is created only when isManual is set, the slot is
     * empty and AppEngine exists; only that case returns true.
     */
    private boolean checkAndUpdateDmsData(UPnPDeviceInfo dmsDeviceInfo, boolean isManual) {
        boolean bChanged = false;

        if (dmsDeviceInfo != null) {
            this.dmsDeviceInfo = dmsDeviceInfo;
            new StringBuilder().append(TAG).append("--Sam");
            new StringBuilder("  checkAndUpdateDMSData()==> set mDMSDeviceInfo: ")
                    .append(this.dmsDeviceInfo.getUdn());
            if (dbDevice != null) {
                new StringBuilder().append(TAG).append("--Sam");
                dbDevice.dmsUdn = dmsDeviceInfo.getUdn();
            }

            new StringBuilder("    DLNA: SERVER = ")
                    .append(dmsDeviceInfo.getFriendlyName())
                    .append(",mDlnaDeviceName:")
                    .append(dmsDeviceInfo.getModelName());

            new StringBuilder("    this server ,search support: ")
                    .append(dmsDeviceInfo.getSearchSupport())
                    .append(" ; lastplayback position support: ")
                    .append(dmsDeviceInfo.getPlaybackPositionSupport());
            if (isManual && services[ServiceType.CONTENT_PROVIDER.ordinal()] == null
                    && AppEngine.getInstance() != null) {
                services[ServiceType.CONTENT_PROVIDER.ordinal()] = new ContentProviderService(
                        dmsDeviceInfo.getUdn());
                bChanged = true;
                new StringBuilder().append(TAG).append("--Sam");
            }
            new StringBuilder("     MultipleFavListSupport:")
                    .append(dmsDeviceInfo.getValueOfTVDMSMultipleFavList())
                    .append(",,RefObject:")
                    .append(dmsDeviceInfo.getValueOfTVDMSReferredObjects());
            new StringBuilder().append(TAG).append("--Sam");
        }
        return bChanged;
    }

    /**
     * Used by mergeAppDevice to read the other device's private server info.
     */
    private UPnPDeviceInfo getDmsDeviceInfo() {
        if (this.dmsDeviceInfo != null) {
            new StringBuilder().append(TAG).append("--Sam");
            new StringBuilder("getDMSDeviceInfo() ==> DMS: ")
                    .append(this.dmsDeviceInfo.getIpaddress()).append(" : ")
                    .append(this.dmsDeviceInfo.getUdn());
        } else {
            new StringBuilder().append(TAG).append("--Sam");
        }
        return this.dmsDeviceInfo;
    }

    /**
     * Works only when the slot is empty. A null from the factory is stored, so the slot stays
     * empty and a later call retries, yet the method still returns true. For the selected device,
     * the new service is started and the data manager is given the record's current EPG source.
     */
    private boolean addTadCapability() {
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("addTadCapability()-==>").append(getFriendlyName())
                .append(" , ").append(getActiveIp());
        boolean bAdded = false;

        if (services[ServiceType.TAKE_AWAY_DISPLAY.ordinal()] == null) {

            Service2 tadService = DeviceFunctionFactory
                    .createTadServiceFunction(this, this.tadState);
            services[ServiceType.TAKE_AWAY_DISPLAY.ordinal()] = tadService;
            if (tadService == null) {
                new StringBuilder().append(TAG).append("--Sam");
                new StringBuilder(
                        "addTadCapability()==> --------tadService is NULL--------- for:")
                        .append(getActiveIp());
            } else {
                new StringBuilder().append(TAG).append("--Sam");
                new StringBuilder(
                        "addTadCapability()==> set TAKE_AWAY_DISPLAY for the device:  ")
                        .append(getActiveIp());
            }
            if (this.selected) {
                new StringBuilder().append(TAG).append("--Sam");
                new StringBuilder("addTadCapability()==>")
                        .append(dbDevice.friendlyName).append(" is the Selected Device");
                if (tadService != null) {
                    new StringBuilder().append(TAG).append("--Sam");
                    tadService.start();
                } else {
                    new StringBuilder().append(TAG).append("--Sam");
                }
                if (dbDevice != null) {
                    TvDataManager tvDataService = (TvDataManager) services[ServiceType.TV_DATA_MANAGER
                            .ordinal()];
                    if (tvDataService != null) {
                        tvDataService.onEPGSourceReceived(dbDevice.epgSource);
                    }
                }
            } else {
                new StringBuilder().append(TAG).append("--Sam");
                new StringBuilder("                  ==>").append(getFriendlyName())
                        .append(" is not the Selected Device");
            }
            bAdded = true;
        }
        new StringBuilder().append(TAG).append("--Sam");
        return bAdded;
    }

    /**
     * The description must be non-null, since it is dereferenced throughout. A missing record is
     * created from the renderer's IP and serial number. The controller is created at most once,
     * and a notification request always follows. Returns true only when the controller was just
     * created.
     */
    private boolean checkAndUpdateDmrData(UPnPDeviceInfo dmrDeviceInfo) {
        boolean bChanged = false;

        this.dmrDeviceInfo = dmrDeviceInfo;

        if (dbDevice == null) {
            dbDevice = new TvDevice();
            dbDevice.ipAddress = this.dmrDeviceInfo.getIpaddress();
            dbDevice.serialNumber = this.dmrDeviceInfo.getTVSerialNumber();
        }
        new StringBuilder().append(TAG).append("--Sam");
        new StringBuilder("  checkAndUpdateDMRData()==> set mDMRDeviceInfo: ")
                .append(this.dmrDeviceInfo.getFriendlyName());
        if (dbDevice != null) {
            new StringBuilder().append(TAG).append("--Sam");
            dbDevice.dmrUdn = dmrDeviceInfo.getUdn();
        }

        new StringBuilder().append("DLNA: RENDERER ")
                .append(dmrDeviceInfo.getFriendlyName()).append(",")
                .append(dmrDeviceInfo.getModelName())
                .append(" ,mUpnpModelNumber: ")
                .append(dmrDeviceInfo.getModelNumber())
                .append("\n      subtitles supported: ")
                .append(dmrDeviceInfo.getSubtitleSupport())
                .append(" ,jumpto item supported: ")
                .append(dmrDeviceInfo.getSelectTrackForPlaylistSupport())
                .append("\n      DLNA Device Name:")
                .append(dmrDeviceInfo.getModelName()).append("    ")
                .append(dmrDeviceInfo.getIpaddress());
        if (services[ServiceType.PLAYBACK_CONTROLLER.ordinal()] == null) {
            if (AppEngine.getInstance() != null) {
                services[ServiceType.PLAYBACK_CONTROLLER.ordinal()] = new RendererController(
                        dmrDeviceInfo.getUdn());
                bChanged = true;
                new StringBuilder().append(TAG).append("--Sam");
            }
        }
        startNotification(dmrDeviceInfo, ServiceSource.DLNA_DMR);
        new StringBuilder().append(TAG).append("--Sam");

        new StringBuilder().append("  checkAndUpdateDMRData()==>")
                .append(this.dmrDeviceInfo.getFriendlyName())
                .append(" updated: ").append(bChanged);
        return bChanged;
    }

    /**
     * Starts the JSON notification service only if it is not already active, then asks the data
     * manager to fetch ambilight settings.
     */
    private void downloadDeviceData() {
        final Service2 jsonService = services[ServiceType.JSON_NOTIFICATION
                .ordinal()];
        if (jsonService != null && !jsonService.isActive()) {
            jsonService.start();
            new StringBuilder().append(TAG).append("--Sam");
        }
        final TvDataManager tvDataService = (TvDataManager) services[ServiceType.TV_DATA_MANAGER
                .ordinal()];
        if (tvDataService != null) {
            new StringBuilder().append("device online, download data: ")
                    .append(tvDataService.device.getActiveIp())
                    .append(" name: ")
                    .append(tvDataService.device.getFriendlyName());
            tvDataService.fetchAmbilightSettings();
        }
    }

    /**
     * Two cases send a request, both with request code 0 and the source name as service name. The
     * first is when a record exists and the UPnP friendly name differs from the stored one. The
     * second is when the names match or no record exists, as long as DLNA detection is not
     * disabled, no address is known and no JSON notification service exists. The second branch
     * does not null-check serverSource.
     */
    private void startNotification(UPnPDeviceInfo device,
                                   ServiceSource serverSource) {

        if (dbDevice != null
                && device.getFriendlyName() != null
                && !device.getFriendlyName().equals(dbDevice.friendlyName)) {
            if (serverSource != null) {
                startRequest(0, device.getIpaddress(),
                        serverSource.name(), serverSource);
            }
        } else if (!DebugFlags.isDisableTvDetectionViaDlna()
                && this.ipList.isEmpty()
                && !hasCapability(ServiceType.JSON_NOTIFICATION)) {
            startRequest(0,
                    device.getIpaddress(), serverSource.name(),
                    serverSource);
        }
    }

    /**
     * Calls release() on every active service; services that are not active are skipped.
     */
    public final void resumeServices() {
        for (Service2 service : services) {
            if (service != null && service.isActive()) {
                new StringBuilder("Resuming Service:").append(service.getType());
                service.release();
            }
        }
    }

    /**
     * Calls init() on every active service; services that are not active are skipped.
     */
    public final void pauseServices() {
        for (Service2 service : services) {
            if (service != null && service.isActive()) {
                new StringBuilder("Pausing Service:").append(service.getType());
                service.init();
            }
        }
    }

    /**
     * Returns whatever ipList.removeIpServiceSource reports for the given source.
     */
    public final boolean hasDiscoverySource(ServiceSource source) {
        boolean ret = this.ipList.removeIpServiceSource(source);
        return ret;
    }

    @Override
    public final int hashCode() {
        return 1000;
    }

    /**
     * Lookup order: the record's name, then the media server's, then the renderer's; null if none
     * has one.
     */
    public final String getFriendlyName() {
        String name = null;
        if (dbDevice != null) {
            name = dbDevice.friendlyName;
            if (name != null) {
                return name;
            }
        }
        if (dmsDeviceInfo != null) {
            name = dmsDeviceInfo.getFriendlyName();
            if (name != null) {
                return name;
            }
        }
        if (dmrDeviceInfo != null) {
            name = dmrDeviceInfo.getFriendlyName();
        }
        return name;
    }

    public final boolean isManuallyAdded() {
        new StringBuilder("isManuallyAdded()==> ").append(this.manuallyAdded);
        return this.manuallyAdded;
    }

    public final boolean supportsSearch() {
        return (dmsDeviceInfo != null && dmsDeviceInfo.getSearchSupport());
    }

    public final boolean supportsPlaybackPosition() {
        return (dmsDeviceInfo != null && dmsDeviceInfo
                .getPlaybackPositionSupport());
    }

    /**
     * When a record exists, its dmsUdn is returned even if null, with no fall back to the server
     * description; getDmrUdn and getSerialNumber follow the same rule.
     */
    public final String getDeviceUdn() {
        if (dbDevice != null)
            return dbDevice.dmsUdn;
        return dmsDeviceInfo != null ? dmsDeviceInfo.getUdn() : null;
    }

    public final String getSerialNumber() {
        if (dbDevice != null) {
            return dbDevice.serialNumber;
        } else if (dmrDeviceInfo != null
                && !TextUtils.isEmpty(dmrDeviceInfo.getTVSerialNumber())) {
            return dmrDeviceInfo.getTVSerialNumber();
        } else if (dmsDeviceInfo != null
                && !TextUtils.isEmpty(dmsDeviceInfo.getTVSerialNumber())) {
            return dmsDeviceInfo.getTVSerialNumber();
        } else {
            return null;
        }
    }

    /**
     * Gives an empty string only when no record exists; a record with no deviceName still yields
     * null.
     */
    public final String getDeviceId() {
        return dbDevice != null ? dbDevice.deviceName : "";
    }

    public final String getDmrUdn() {
        if (dbDevice != null)
            return dbDevice.dmrUdn;
        else
            return dmrDeviceInfo != null ? dmrDeviceInfo.getUdn() : null;
    }

    /**
     * Only the renderer description can supply protocol info; every other path returns null.
     */
    public final String getProtocolInfo() {
        if (dmrDeviceInfo != null) {
            if (dmrDeviceInfo.getProtocolInfo() != null) {
                return dmrDeviceInfo.getProtocolInfo();
            }
            new StringBuilder().append(TAG).append("--Sam");
        } else {
            new StringBuilder(
                    "getProtocolInfo()==> mDMRDeviceInfo is NULL: ")
                    .append(getActiveIp());
            new StringBuilder("getProtocolInfo()==>   Name: ").append(
                    getFriendlyName());
            new StringBuilder("getProtocolInfo()==> DMR ID: ").append(
                    getDmrUdn());
            new StringBuilder("getProtocolInfo()==> Device: ")
                    .append(toString());
        }
        return null;
    }

    /**
     * Every slot is nulled, including the data manager, so hasAnyCapability is false afterwards
     * until services are created again.
     */
    public final void stopAllServices() {
        for (int i = 0; i < services.length; i++) {
            Service2 service = services[i];
            if (service != null) {
                if (service.isActive()) {
                    new StringBuilder("Stopping (all) Service:").append(service
                            .getType());
                    service.stop();
                }
            }
            services[i] = null;
        }
    }

    /**
     * Null when the list is empty or its first entry is null.
     */
    public final String getActiveIp() {
        final IpDetailsList ipList = this.ipList;
        if (!ipList.ipDetails.isEmpty()
                && ipList.ipDetails.get(0) != null) {
            return ipList.ipDetails.get(0).ipAddress;
        } else {
            return null;
        }
    }

    /**
     * Taken from the UPnP descriptions, preferring the server over the renderer, and independent
     * of ipList.
     */
    public final String getIpAddress() {
        return (dmsDeviceInfo != null) ? dmsDeviceInfo.getIpaddress()
                : (dmrDeviceInfo != null) ? dmrDeviceInfo.getIpaddress() : null;
    }

    public final String getPort() {
        return (dbDevice != null) ? dbDevice.port : null;
    }

    @Override
    public final String toString() {
        return dbDevice != null ?
                "Device [Name:" + dbDevice.friendlyName + ", "
                        + "SLNO: " + getSerialNumber() + ","
                        + "IP:" + dbDevice.ipAddress + ","
                        + "DeviceID:" + dbDevice.deviceName + ","
                        + "DMS:" + dbDevice.dmsUdn + ","
                        + "DMR:" + dbDevice.dmrUdn + "]"
                :
                "mDbDevice is NULL>>>"
                        + getFriendlyName()
                        + " , "
                        + getActiveIp()
                        + " ,"
                        + getSerialNumber();
    }

    /**
     * Same as stopAllServices except that the TV_DATA_MANAGER slot is left untouched.
     */
    public final void stopOnlineServices() {
        for (int i = 0; i < services.length; i++) {
            if (i != ServiceType.TV_DATA_MANAGER.ordinal()) {
                Service2 service = services[i];
                if (service != null) {
                    if (service.isActive()) {
                        new StringBuilder("Stopping (online) Service:")
                                .append(service.getType());
                        service.stop();
                    }
                }
                services[i] = null;
            }
        }
    }

    public final void notifyPowerChanged() {
        EventBus.post(EventType.TVC_POWER_STATE_CHANGED, this);
    }

    public final void notifyKeyboardChanged() {
        EventBus.post(EventType.TVC_KEYBOARD_STATE_CHANGED, this);
    }

    public final void notifyMousePointerChanged() {
        EventBus.post(EventType.TVC_MOUSE_POINTER_STATE_CHANGE, this);
    }

    @Override
    public final void onDataChanged(com.ixdario.philipstvapp.tvdata.TvDevice device) {
        new StringBuilder().append(TAG).append("--Sam");
        EventBus.post(EventType.NSD_DEVICE_DISCOVERED_TV, device);
    }
}
