/*
 * Picks, for one TV, the request, controller, service or dialog object that handles each feature,
 * and answers whether a feature is supported. Most methods pass the device to the shared
 * typeResolver and switch on the value it returns, handling 6, 5 and 1; many then narrow case 6
 * using the TvFeatures read from device.dbDevice.features or device.getAuthSettings(). The
 * switching factory methods return null when that value or those features rule a feature out, so
 * callers must check for null. Most check methods default to false, but
 * isRecordingFeatureSupported starts from true. The only state is the static resolver, so calls
 * need no particular order.
 */
package com.ixdario.philipstvapp.tvdata;

import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.ambilighthue.HueRequestHandler;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.RecommendationListener;
import com.ixdario.philipstvapp.model.ContextStatus;
import com.ixdario.philipstvapp.model.DeviceDescriptor;
import com.ixdario.philipstvapp.model.LightType;
import com.ixdario.philipstvapp.model.MenuItem;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.model.UsageMode;
import com.ixdario.philipstvapp.recordings.RecordingConflictsFragment;
import com.ixdario.philipstvapp.recordings.RecordingConflictsFragmentV6;
import com.ixdario.philipstvapp.request.ActiveChannelRequest;
import com.ixdario.philipstvapp.request.AmbilightConfigRequest;
import com.ixdario.philipstvapp.request.AmbilightLoungeRequest;
import com.ixdario.philipstvapp.request.AmbilightModeRequest;
import com.ixdario.philipstvapp.request.AmbilightPowerRequest;
import com.ixdario.philipstvapp.request.AmbilightStylesRequest;
import com.ixdario.philipstvapp.request.ApplicationListRequest;
import com.ixdario.philipstvapp.request.ChannelReorderRequest;
import com.ixdario.philipstvapp.request.CurrentChannelRequest;
import com.ixdario.philipstvapp.requests.DescriptorRequest;
import com.ixdario.philipstvapp.request.EpgSourceRequest;
import com.ixdario.philipstvapp.request.FavListRenameRequest;
import com.ixdario.philipstvapp.request.KeyPressRequest;
import com.ixdario.philipstvapp.request.LaunchActivityRequest;
import com.ixdario.philipstvapp.requests.MediaRequest;
import com.ixdario.philipstvapp.request.ModifyFavouriteRequest;
import com.ixdario.philipstvapp.request.MouseEventSender;
import com.ixdario.philipstvapp.request.PairGrantRequest;
import com.ixdario.philipstvapp.request.PairRequest;
import com.ixdario.philipstvapp.request.PowerStateRequest;
import com.ixdario.philipstvapp.request.RecordingManager;
import com.ixdario.philipstvapp.request.RecordingScheduler;
import com.ixdario.philipstvapp.request.SettingsCurrentRequest;
import com.ixdario.philipstvapp.request.SettingsStructureRequest;
import com.ixdario.philipstvapp.request.SettingsUpdateRequest;
import com.ixdario.philipstvapp.request.SignedUrlRequest;
import com.ixdario.philipstvapp.request.StringsRequest;
import com.ixdario.philipstvapp.request.SystemInfoRequest;
import com.ixdario.philipstvapp.request.VolumeRequest;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.streaming.ChannelItemUpdater;
import com.ixdario.philipstvapp.streaming.ItemInfoUpdater;
import com.ixdario.philipstvapp.streaming.LegacyItemUpdater;
import com.ixdario.philipstvapp.streaming.PvrItemUpdater;
import com.ixdario.upnp.UPnPDeviceInfo;

import java.util.List;

/**
 * <b>A device function factory</b>
 * <p>
 *     Depending on api levels, this factory creates the corresponding device object
 * </p>
 */
public final class DeviceFunctionFactory {
    /**
     * Shared by every method that switches on a value; each call asks it afresh, so results follow
     * the device's current data rather than anything cached here.
     */
    private static final IndexLookup typeResolver = new CountExtractor();
    /**
     * Tag passed to Checks.checkNotNull by the methods that validate their device argument.
     */
    static final String TAG = DeviceFunctionFactory.class.getSimpleName();

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private DeviceFunctionFactory() { }

    /**
     * Always builds an EpgSourceRequest without consulting typeResolver, so it never returns null;
     * createEpgSourceFunction builds the same type but returns null for unhandled values.
     */
    public static EnterExitListener createPhotoFunction(AppDevice device, MessageCallback callback) {
        return new EpgSourceRequest(device, callback);
    }

    /**
     * Unconditional: every device gets a VolumeRequest, whatever typeResolver would report.
     */
    public static ResetProgressListener createSettingsFunction(AppDevice device, MultiCallback callback) {
        return new VolumeRequest(device, callback);
    }

    /**
     * Maps 6 to ChannelDatabaseV6Controller, 5 to ChannelDatabaseController and 1 to
     * ChannelListController; any other value yields null.
     */
    public static LogoCallback createJsonNotifier(AppDevice device, ChannelDataListener callback) {
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                return new ChannelDatabaseV6Controller(device, callback);
            case 5:
                return new ChannelDatabaseController(device, callback);
            case 1:
                return new ChannelListController(device, callback);
            default:
                return null;
        }
    }

    /**
     * Unlike its neighbours this never consults typeResolver; only the isEpgSourceBFV2_6_5 flag
     * chooses the class, and missing features fall back to the fetcher, so the result is never
     * null.
     */
    public static ResultCallback createEpgFunction(AppDevice device, RecommendationListener callback) {
        TvFeatures features = device.getAuthSettings();
        if (features != null) {
            // Flag true gives ServerChannelMappingsDownloader, false gives
            // ServerChannelMappingsFetcher.
            return features.isEpgSourceBFV2_6_5 ? new ServerChannelMappingsDownloader(device, callback) : new ServerChannelMappingsFetcher(device, callback);
        }
        return new ServerChannelMappingsFetcher(device, callback);
    }

    /**
     * Value 6 reads device.dbDevice.features, so dbDevice must be set on that path; without
     * mini-guide support the 6 case yields RecordingManager, while 5 and 1 always yield
     * RecordingScheduler.
     */
    public static ConnectionMonitor createInfoFunction(AppDevice device) {
        int api = typeResolver.indexOf(device);
        switch (api){
            case 6:
                TvFeatures features = device.dbDevice.features;
                return (features != null && features.supportsMiniGuide) ? new RecordingScheduler(device) : new RecordingManager(device);
            case 5:
                return new RecordingScheduler(device);
            case 1:
                return new RecordingScheduler(device);
            default:
                return null;
        }
    }

    /**
     * Each handled value gets its own JsonNotificationService variant, all built with the same
     * three arguments; unhandled values get null.
     */
    public static AbstractDeviceBase createChannelListFunction(AppDevice device, TvDataManager listener, DeviceInfo info) {
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                return new JsonNotificationService3(device, listener, info);
            case 5:
                return new JsonNotificationService2(device, listener, info);
            case 1:
                return new JsonNotificationService(device, listener, info);
            default:
                return null;
        }
    }

    /**
     * For 6 the list is requested only when the features report at least one menu item; for
     * example menuItemCount() of 0 gives null, the same as for 1.
     */
    public static ShowCallback createApplicationsRequest(AppDevice device, LoadListener listener) {
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures features = device.dbDevice.features;
                return (features != null && features.menuItemCount() > 0) ? new ApplicationListRequest(device, listener) : null;
            case 5:
                return new ApplicationListRequest(device, listener);
            case 1:
                return null;
            default:
                return null;
        }

    }

    /**
     * Handles 6, 5 and 1 identically; the switch only serves to return null for any other value.
     */
    public static EnterExitListener createEpgSourceFunction(AppDevice device, MessageCallback listener) {
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                return new EpgSourceRequest(device, listener);
            case 5:
                return new EpgSourceRequest(device, listener);
            case 1:
                return new EpgSourceRequest(device, listener);
            default:
                return null;
        }
    }

    /**
     * For 6, three outcomes: mini-guide support gives RecordingScheduler, otherwise a positive
     * featureCount() gives RecordingManager, otherwise null; missing features also give null.
     */
    public static TvDataSource createStorageFunction(AppDevice device) {
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures features = device.dbDevice.features;
                if (features != null) {
                    if (features.supportsMiniGuide) {
                        return new RecordingScheduler(device);
                    } else if (features.featureCount() > 0) {
                        return new RecordingManager(device);
                    }
                }
                // Reached from case 6 when features are null, or neither mini-guide support nor a
                // positive feature count applies.
                return null;
            case 5:
                return new RecordingScheduler(device);
            case 1:
                return new RecordingScheduler(device);
            default:
                return null;
        }
    }

    /**
     * Reads device.dbDevice.apiVersion directly instead of using typeResolver. A null device
     * returns null. The DMS-reported referred-object type wins unless it is missing, None, or the
     * multiple-fav-list flag reads false, in which case apiVersion decides.
     */
    public static IdResolver createReferredObjectFunction(AppDevice device) {
        IdResolver updater = null;
        // if the DMS reports referred TIF objects, use the TIF object
        new StringBuilder().append(TAG).append("--Neek");
        if(device != null) {
            new StringBuilder().append(TAG).append("--Neek");
            new StringBuilder("getDeviceFunctionObjectID()==> ").append(device.getFriendlyName());
            UPnPDeviceInfo.TVDMSFeatureReferredObjects refObject = null;
            if(device.dmsDeviceInfo != null) {
                // if we have the new value, use it directly
                refObject = device.dmsDeviceInfo.getValueOfTVDMSReferredObjects();
            }

            // try to use old value to detect object type
            boolean supportMultiTunerAndMultipleFavLists = device.dmsDeviceInfo != null && !device.dmsDeviceInfo.getValueOfTVDMSMultipleFavList();

            new StringBuilder().append(TAG).append("--Neek");
            new StringBuilder("getDeviceFunctionObjectID()==> refObject:").append(refObject);

            new StringBuilder().append(TAG).append("--Neek");

            // Example: refObject Reference_TIF with the flag false takes the else branch and
            // yields PvrItemUpdater; the same refObject with the flag true goes here and, for
            // apiVersion 6, yields ItemInfoUpdater.
            if(refObject == null || refObject == UPnPDeviceInfo.TVDMSFeatureReferredObjects.None || supportMultiTunerAndMultipleFavLists) {
                if(device.dbDevice != null) {
                    int api = device.dbDevice.apiVersion;
                    new StringBuilder().append(TAG).append("--Neek");

                    // 6 and 5 share ItemInfoUpdater, 1 gets LegacyItemUpdater, and any other
                    // apiVersion leaves updater null.
                    switch (api) {
                        case 6:
                        case 5:
                            new StringBuilder().append(TAG).append("--Neek");
                            updater = new ItemInfoUpdater();
                            break;
                        case 1:
                            new StringBuilder().append(TAG).append("--Neek");
                            updater = new LegacyItemUpdater();
                            break;
                        default:
                            new StringBuilder().append(TAG).append("--Neek");
                            break;
                    }
                } else {
                    new StringBuilder().append(TAG).append("--Neek");
                }
            } else {
                // Only Reference_TIF and Reference_TIF_MixedFavourites map to updaters; any other
                // reported type leaves updater null.
                if (refObject == UPnPDeviceInfo.TVDMSFeatureReferredObjects.Reference_TIF) {
                    new StringBuilder().append(TAG).append("--Neek");
                    updater = new PvrItemUpdater();
                } else if (refObject == UPnPDeviceInfo.TVDMSFeatureReferredObjects.Reference_TIF_MixedFavourites) {
                    new StringBuilder().append(TAG).append("--Neek");
                    updater = new ChannelItemUpdater();
                } else {
                    new StringBuilder().append(TAG).append("--Neek");
                }
            }
        }
        return updater;
    }

    /**
     * For 6 the choice depends on mini-guide support from getAuthSettings(): supported gives
     * RecordingConflictsFragment, unsupported or missing features give
     * RecordingConflictsFragmentV6; unhandled values return null.
     */
    public static BaseDialogFragment createRecordingConflictsDialog(AppDevice device) {
        BaseDialogFragment dialog = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures features = device.getAuthSettings();
                dialog = (features != null && features.supportsMiniGuide) ? new RecordingConflictsFragment() : new RecordingConflictsFragmentV6();
                break;
            case 5:
                dialog = new RecordingConflictsFragment();
                break;
            case 1:
                dialog = new RecordingConflictsFragment();
                break;
        }

        return dialog;
    }

    /**
     * True only when typeResolver returns 6; every other value, including ones the switch does not
     * list, gives false.
     */
    public static boolean isModelSix(AppDevice device) {
        boolean supported = false;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                supported = true;
                break;
            case 5:
            case 1:
                break;
        }
        return supported;
    }

    /**
     * 6 needs mini-guide support, 5 is never supported and 1 always is, so the answer does not
     * grow with the value.
     */
    public static boolean isLocalControlSupported(AppDevice device) {
        boolean supported = false;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures features = device.getAuthSettings();
                supported = (features != null && features.supportsMiniGuide);
                break;
            case 5:
                break;
            case 1:
                supported = true;
                break;
        }
        return supported;
    }

    /**
     * A null device gives false. All three handled cases need features; for example a 5 device
     * whose status includes NOT_AVAILABLE passes only if CONTEXT_BASED is also present, while a 6
     * device with that status fails.
     */
    public static boolean isContextBasedSupported(AppDevice device) {
        boolean supported = false;
        if (device != null) {
            int api = typeResolver.indexOf(device);
            TvFeatures features = device.getAuthSettings();
            switch (api) {
                case 6:
                    supported = (features != null && !features.hasContextStatus(ContextStatus.NOT_AVAILABLE));
                    break;
                case 5:
                    supported = (features != null && (features.hasContextStatus(ContextStatus.CONTEXT_BASED) || !features.hasContextStatus(ContextStatus.NOT_AVAILABLE)));
                    break;
                case 1:
                    supported = (features != null && features.hasContextStatus(ContextStatus.CONTEXT_BASED));
                    break;
            }
        }
        return supported;
    }

    public static boolean isMultiRoomSupported(AppDevice device) {
        boolean supported = false;
        int api = typeResolver.indexOf(device);
        // Read before the switch, so device must be non-null even for values whose case never uses
        // the features.
        TvFeatures features = device.getAuthSettings();
        switch (api) {
            case 6:
                if (features != null && features.supportsMultiRoom) {
                    supported = true;
                }
                break;
            case 5:
            case 1:
                break;
        }
        return supported;
    }

    /**
     * The device is passed in both argument positions; unlike createEpgSourceFunction, value 1
     * gets null here.
     */
    public static EnterExitListener getEnterExitListener(AppDevice device) {
        EnterExitListener function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new EpgSourceRequest(device, device);
                break;
            case 5:
                function = new EpgSourceRequest(device, device);
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Only 6 devices whose features list the AMBILIGHT light type get an AmbilightConfigRequest;
     * everything else returns null.
     */
    public static AmbilightListener createAmbilightFunction(AppDevice device, AmbilightCallback callback) {
        AmbilightListener function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    function = new AmbilightConfigRequest(device, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Same test as createAmbilightFunction, so a true result means that factory returns a non-null
     * object for the same device.
     */
    public static boolean hasAmbilight(AppDevice device) {
        boolean hasAmbilight = false;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    hasAmbilight = true;
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return hasAmbilight;
    }

    /**
     * For 6 the LOUNGE_LIGHT light type is required, while 5 and 1 always get an
     * AmbilightPowerRequest; unhandled values get null.
     */
    public static ClearListener createLoungeLightFunction(AppDevice device, IndexCallback callback) {
        ClearListener function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.LOUNGE_LIGHT))
                    function = new AmbilightPowerRequest(device, callback);
                break;
            case 5:
                function = new AmbilightPowerRequest(device, callback);
                break;
            case 1:
                function = new AmbilightPowerRequest(device, callback);
                break;
        }
        return function;
    }

    /**
     * Mirrors createLoungeLightFunction: true exactly when that factory would return an object for
     * the device.
     */
    public static boolean isLoungeLightSupported(AppDevice device) {
        boolean supported = false;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.LOUNGE_LIGHT)) {
                    supported = true;
                }
                break;
            case 5:
                supported = true;
                break;
            case 1:
                supported = true;
                break;
        }
        return supported;
    }

    /**
     * Matches createApplicationsRequest: 6 needs a positive menuItemCount(), 5 always qualifies, 1
     * and unhandled values get null.
     */
    public static AppLauncher getAppLauncher(AppDevice device, LaunchListener callback) {
        AppLauncher function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.menuItemCount() > 0) {
                    function = new LaunchActivityRequest(device, callback);
                }
                break;
            case 5:
                function = new LaunchActivityRequest(device, callback);
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Starts from true, so every value except 6 reports support, including values the switch does
     * not list; only the 6 case can clear it.
     */
    public static boolean isRecordingFeatureSupported(AppDevice device) {
        boolean supported = true;
        int api = typeResolver.indexOf(device);
        new StringBuilder("isRecordingFeatureSupported(").append(api).append(")");
        switch (api) {

            case 6:
                // Missing features leave the answer true for 6.
                TvFeatures features = device.getAuthSettings();
                if ((features != null) ) {
                    // Recording is not available when the count is 0
                    if (features.featureCount() <= 0) {
                        supported = false;
                    }
                    // Recording is not available on hotel TVs
                    if (features.usageMode != null && features.usageMode == UsageMode.HOTEL_TV) {
                        // The break skips the rest of case 6 once the hotel mode is found;
                        // supported is already false by then, so the result does not change.
                        supported = false;
                        break;
                    }
                    new StringBuilder("isRecordingFeatureSupported(").append(api).append(")==> ").append(features.usageMode).append(" isSupported: ").append(supported);
                }
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return supported;
    }

    /**
     * True for 6 and 5; 1 and any other value give false.
     */
    public static boolean isNetworkTypeSupported(AppDevice device) {
        boolean supported = false;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                supported = true;
                break;
            case 5:
                supported = true;
                break;
        }
        return supported;
    }

    /**
     * A null engine gives false. For 6 and 5 the EpgManager decides through isEpgNotBroadcast(),
     * false when there is no manager; for 1 the stored epgSource of the selected device is tested
     * with EpgMode.isIp.
     */
    public static boolean isIpEpgEnabled(AppEngine engine) {
        boolean supported = false;
        if (engine != null) {
            AppDevice device = engine.selectedDevice;
            int api = typeResolver.indexOf(device);
            switch (api) {
                case 6:
                    EpgManager manager = engine.epgManager;
                    if (manager != null) {
                        supported = manager.isEpgNotBroadcast();
                    }
                    break;
                case 5:
                    EpgManager manager1 = engine.epgManager;
                    if (manager1 != null) {
                        supported = manager1.isEpgNotBroadcast();
                    }
                    break;
                case 1:
                    // This path reads engine.selectedDevice.dbDevice, so both must be set when the
                    // value is 1.
                    EpgMode epgSource = device.dbDevice.epgSource;
                    new StringBuilder("getDeviceFunctionIsIPEpgEnabled()==> epgSource: ").append(epgSource);
                    supported = EpgMode.isIp(epgSource);
                    break;
            }
        }
        return supported;
    }

    /**
     * Builds a SystemInfoRequest from the given arguments without any device or typeResolver
     * check; app and source are declared non-null.
     */
    public static NotifyCallback createAppFunction(String link, String model, @NonNull String app, @NonNull ServiceSource source, ResponseListener listener,
                                                 int code, String packageName, String identifier) {
        return new SystemInfoRequest(link, model, app, source, listener, code, packageName, identifier);
    }

    /**
     * Same AMBILIGHT gate as createAmbilightFunction; the id is handed on to the
     * SettingsStructureRequest unchanged.
     */
    public static PollCallback createSettingsFetch(AppDevice device, MapFlagCallback callback, String id) {
        PollCallback function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    function = new SettingsStructureRequest(device, callback, id);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Returns a SettingsCurrentRequest only under the 6-plus-AMBILIGHT rule shared by the other
     * settings factories; otherwise null.
     */
    public static ListMapCallback createCurrentSettingsRequest(AppDevice device, MapListener callback) {
        ListMapCallback function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    function = new SettingsCurrentRequest(device, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * The data list goes into the SettingsUpdateRequest as given; it is not read or checked here,
     * and the same AMBILIGHT gate applies.
     */
    public static SettingsUpdater createSettingsUpdateRequest(AppDevice device, CodeCallback callback, List data) {
        SettingsUpdater function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    function = new SettingsUpdateRequest(device, callback, data);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Only a 6 device with the AMBILIGHT light type gets a StringsRequest; 5, 1 and unhandled
     * values get null.
     */
    public static ArrayCallback createStringsRequest(AppDevice device, MapFlagsCallback callback) {
        ArrayCallback function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    function = new StringsRequest(device, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Builds a ModifyFavouriteRequest for value 6 only, with no feature check; every other value
     * returns null.
     */
    public static PairListCallback createSourceFunction(AppDevice device, String url, VoidCallback callback) {
        PairListCallback function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new ModifyFavouriteRequest(device, url, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Builds an AmbilightStylesRequest under the same 6-plus-AMBILIGHT gate used by the other
     * ambilight factories.
     */
    public static RefreshListener createAmbilightHueFunction(AppDevice device, ListListener callback) {
        RefreshListener function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.AMBILIGHT))
                    function = new AmbilightStylesRequest(device, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Agrees with createApplicationsRequest and getAppLauncher: 6 needs at least one menu item, 5
     * is always enabled, 1 and unhandled values are not.
     */
    public static boolean isAppsSupported(AppDevice device) {
        boolean enabled = false;
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, device);
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures features = device.dbDevice.features;
                enabled = (features != null && features.menuItemCount() > 0);
                break;
            case 5:
                enabled = true;
                break;
            case 1:
                break;
        }

        return enabled;
    }

    /**
     * Builds a FavListRenameRequest for 6 only; url and callback pass through unchanged.
     */
    public static ValueCallback createInputFunction(AppDevice device, String url, ResetCallback callback) {
        ValueCallback function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new FavListRenameRequest(device, url, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * Builds a ChannelReorderRequest for 6 only, passing identifier through; other values give
     * null.
     */
    public static ListCallback createVolumeFunction(AppDevice device, String identifier, DoneCallback callback) {
        ListCallback function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new ChannelReorderRequest(device, identifier, callback);
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;
    }

    /**
     * The same AmbilightLoungeRequest is built for 6, 5 and 1, so null comes back only for values
     * outside these three.
     */
    public static AmbilightLoungeRequest createClockFunction(AppDevice device, StateListener callback) {
        AmbilightLoungeRequest function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new AmbilightLoungeRequest(device, callback);
                break;
            case 5:
                function = new AmbilightLoungeRequest(device, callback);
                break;
            case 1:
                function = new AmbilightLoungeRequest(device, callback);
                break;
        }
        return function;
    }

    /**
     * Like createClockFunction: one AmbilightModeRequest for each handled value, null otherwise.
     */
    public static AmbilightModeRequest createPlaybackStateFunction(AppDevice device, TextCallback callback) {
        AmbilightModeRequest function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new AmbilightModeRequest(device, callback);
                break;
            case 5:
                function = new AmbilightModeRequest(device, callback);
                break;
            case 1:
                function = new AmbilightModeRequest(device, callback);
                break;
        }
        return function;
    }

    /**
     * 6 and 5 share one test: the features' menuItems must include TV_GAMES, so menuItems must be
     * non-null whenever features exist.
     */
    public static boolean isGamesSupported(AppDevice device) {
        boolean supported = false;
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, device);
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
            case 5:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.menuItems.contains(MenuItem.TV_GAMES)) {
                    supported = true;
                }
                break;
            case 1:
                break;
        }
        return supported;
    }

    /**
     * Only 6 is checked; its menuItems must include SMART_INFO, so 5 and 1 always give false.
     */
    public static boolean isSmartInfoSupported(AppDevice device) {
        boolean supported = false;
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, device);
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.menuItems.contains(MenuItem.SMART_INFO)) {
                    supported = true;
                }
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return supported;
    }

    /**
     * Missing data counts as not a hotel TV: a null device or null auth settings gives true, and
     * only a usageMode of HOTEL_TV gives false.
     */
    public static boolean isNotHotelTv(AppDevice device) {
        return device == null || device.getAuthSettings() == null || device.getAuthSettings().usageMode != UsageMode.HOTEL_TV;
    }

    /**
     * 1 gets a CurrentChannelRequest, 5 and 6 an ActiveChannelRequest; any other value gives null.
     */
    public static BeginListener createPlaybackFunction(AppDevice device, DetailListener callback) {
        BeginListener function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 1:
                function = new CurrentChannelRequest(device, callback);
                break;
            case 5:
                function = new ActiveChannelRequest(device, callback);
                break;
            case 6:
                function = new ActiveChannelRequest(device, callback);
                break;
        }

        return function;
    }

    /**
     * Each argument is used by one request type only: mPin goes to SignedUrlRequest, and
     * keyIntercept, multiRoom and type go to MediaRequest.
     */
    public static TapCallback createRemoteFunction(AppDevice device, ShowHideListener callback, String mPin, MediaType keyIntercept, String multiRoom, String type) {
        TapCallback function = null;
        int version = typeResolver.indexOf(device);
        new StringBuilder().append(TAG).append("--Neek");

        switch (version) {
            case 6:
                TvFeatures features = device.dbDevice.features;
                // The literal passed to SignedUrlRequest matches the branch taken: 6 here, 1 in
                // the case below.
                if (features!=null && features.supportsMiniGuide) {
                    function = new SignedUrlRequest(device, callback, mPin, 6);
                } else {
                    function = new MediaRequest(device, callback, keyIntercept, multiRoom, type);
                }
                break;
            case 5:
                function = new MediaRequest(device, callback, keyIntercept, multiRoom, type);
                break;
            case 1:
                function = new SignedUrlRequest(device, callback, mPin, 1);
                break;
            default:
                new StringBuilder().append(TAG).append("--Neek");
                break;
        }

        return function;
    }

    /**
     * 6 and 5 get a CurrentStringSender and 1 a KeyboardSyncSender; unhandled values get null.
     */
    public static RetryListener createMediaFunction(AppDevice device, RequestCallback callback) {
        RetryListener function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                function = new CurrentStringSender(device, callback);
                break;
            case 5:
                function = new CurrentStringSender(device, callback);
                break;
            case 1:
                function = new KeyboardSyncSender(device, callback);
                break;
        }
        return function;
    }

    /**
     * Takes the model's TvDevice rather than an AppDevice and always returns a KeyPressRequest.
     */
    public static KeyListener getRemoteControl(com.ixdario.philipstvapp.model.TvDevice device, IndexListener callback) {
        return new KeyPressRequest(device, callback);
    }

    /**
     * Always builds a MouseEventSender, whatever typeResolver would report.
     */
    public static SizeListener createTunerFunction(AppDevice device) {
        return new MouseEventSender(device);
    }

    /**
     * Works from a DeviceDescriptor rather than a device, so no value is looked up here.
     */
    public static DescriptorFunction createDescriptorFunction(DeviceDescriptor descriptor, DescriptorCallback callback) {
        return new DescriptorRequest(descriptor, callback);
    }

    /**
     * Pairing objects exist only for 6 and 5; 1 and unhandled values return null, the same split
     * as createStreamFunction.
     */
    public static TriggerCallback createPairingRequest(AppDevice device, ProgressReporter pairingResultListener) {
        TriggerCallback pair = null;
        int api = typeResolver.indexOf(device);

        switch (api) {
            case 6:
                pair = new PairRequest(device, pairingResultListener);
                break;
            case 5:
                pair = new PairRequest(device, pairingResultListener);
                break;
            case 1:
                break;

        }
        return pair;
    }

    /**
     * All pairing-grant arguments go to PairGrantRequest unchanged; heading is a long passed as
     * received, and 1 and unhandled values get null.
     */
    public static ActionCallback createStreamFunction(AppDevice device, String applicationName, String pin, String timestamp, long heading, StatusListener grantResultListener) {
        ActionCallback grant = null;

        int version = typeResolver.indexOf(device);
        switch (version) {
            case 6:
                grant = new PairGrantRequest(device, applicationName, pin, timestamp, heading, grantResultListener);
                break;
            case 5:
                grant = new PairGrantRequest(device, applicationName, pin, timestamp, heading, grantResultListener);
                break;
            case 1:
                break;
        }

        return grant;
    }

    /**
     * Always builds a PowerStateRequest with the given listener; no value check is made.
     */
    public static EnabledListener createNetworkFunction(AppDevice device, IndexChangeListener eventListener) {
        return new PowerStateRequest(device, eventListener);
    }

    /**
     * The engine is dereferenced without a check, so it must be non-null; a missing EpgManager
     * gives false.
     */
    public static boolean isEpgAvailable(AppEngine engine) {
        boolean supported = false;
        EpgManager manager = engine.epgManager;
        if (manager != null) {
            supported = manager.isEpgSourceSupported();
        }
        return supported;
    }

    // The TV has an EPG source: the stored one, else the one its notifications reported
    public static boolean isEpgAvailableFor(AppDevice device) {
        // Stays null for a null device, which makes the method return false.
        EpgMode epgSource = null;
        if (device != null) {
            if (device.dbDevice != null) {
                epgSource = device.dbDevice.epgSource;
            }
            if (epgSource == null) {
                // Consulted only when there is no stored record or its epgSource is null.
                epgSource = EpgMode.fromLabel(device.settings.serialNumber);
            }
        }
        // An EPG source counts only when it is known and EpgMode.isNoEpg rejects it, so null and
        // "no EPG" both give false.
        return epgSource != null && !EpgMode.isNoEpg(epgSource);
    }

    // API 1 and 5 TVs carry the terms-of-use answer in the IP-EPG cookie; API 6 TVs ask the permissions server
    public static boolean supportsCookieTou(AppDevice device) {
        // 6 and any unhandled value give false.
        boolean supported = false;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 5:
            case 1:
                supported = true;
                break;
        }
        return supported;
    }

    /**
     * 6 and 5 get a TadService, 1 a TakeAwayDisplayService, and unhandled values null; the device
     * is passed to Checks.checkNotNull first.
     */
    public static Service2 createTadServiceFunction(AppDevice device, ItemListSelection selectionListener) {
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(TAG, device);
        Service2 function = null;
        int api = typeResolver.indexOf(device);
        new StringBuilder().append(TAG).append("--Neek");
        new StringBuilder("getDeviceFunctionTadService()==> device: ").append(device.getFriendlyName());
        new StringBuilder().append(TAG).append("--Neek");
        new StringBuilder("getDeviceFunctionTadService()==> IP: ").append(device.getActiveIp());
        new StringBuilder().append(TAG).append("--Neek");
        switch (api) {
            case 6:
                function = new TadService(device, selectionListener);
                break;
            case 5:
                function = new TadService(device, selectionListener);
                break;
            case 1:
                function = new TakeAwayDisplayService(device, selectionListener);
                break;
            default:
                new StringBuilder().append(TAG).append("--Neek");
                break;
        }
        return function;
    }

    /**
     * Declared as a ChannelUpdateListener but built as a HueRequestHandler; only a 6 device whose
     * features list the HUE light type gets one.
     */
    public static ChannelUpdateListener createHueFunction(AppDevice device) {
        HueRequestHandler function = null;
        int api = typeResolver.indexOf(device);
        switch (api) {
            case 6:
                TvFeatures deviceFeatures = device.dbDevice.features;
                if ((deviceFeatures != null) && deviceFeatures.hasLightFeature(LightType.HUE))
                    function = new HueRequestHandler();
                break;
            case 5:
                break;
            case 1:
                break;
        }
        return function;

    }
}
