/*
 * Developer settings dialog. onCreateView inflates the debug_info layout and sets the title, then
 * onActivityCreated makes this fragment the listener for the buttons, the sign-on URL spinner and
 * the debug switches. A switch change calls the matching DebugFlags toggle and shows a toast. The
 * buttons show device and build details in a MoreInfoDialog, clear the EPG data, or store the
 * spinner's chosen URL and then clear. Clearing discards cached program data and stored sign-on
 * values and posts INIT_SIGNON on the EventBus, and all feedback goes through one reused Toast.
 */
package com.ixdario.philipstvapp.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ClearCacheTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceInfo;
import com.ixdario.philipstvapp.tvdata.ItemListSelection;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The Class DevInfoDialog.
 *
 */
public class DevInfoDialog extends BaseDialogFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /** The Constant TAG. */
    private static final String TAG = DevInfoDialog.class.getSimpleName();

    /** Spinner SAS sign on URL. */
    private Spinner signOnUrlSpinner;

    /**
     * Created lazily by showToast and kept for the life of the dialog.
     */
    private Toast toast = null;

    /**
     * Instantiates a new dev info dialog.
     */
    public DevInfoDialog() {

    }

    /**
     * Runs after onCreateView in the fragment lifecycle, so getView returns the inflated
     * debug_info layout; if no view was created, the null check skips all wiring.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();

        if (view != null) {
            view.findViewById(R.id.more_info).setOnClickListener(this);
            view.findViewById(R.id.clear_epg_database).setOnClickListener(this);

            // The Select button applies whatever URL the spinner shows; picking an entry alone
            // only shows a hint toast, as handled in onItemSelected.
            view.findViewById(R.id.button_sas_signon_select).setOnClickListener(this);

            // setup sign on url spinner
            signOnUrlSpinner = (Spinner) view.findViewById(R.id.spinner_sas_signon_url);

            // Entry 0 is the currently stored SAS_SIGN_ON_URL, and a Spinner selects position 0 by
            // default, so the dialog opens on the active value with the fixed entries following as
            // alternatives; the stored value may also repeat one of them.
            final String[] dataUrlList = new String[] { Preferences.getString(SettingKey.SAS_SIGN_ON_URL),
                    "https://live.signon.example/tvauth/login", "https://acc.signon.example/tvauth/login",
                    "https://test.signon.example/tvauth/login", "https://dev1.signon.example/tvauth/login",
                    "https://dev2.signon.example/tvauth/login", "https://dev3.signon.example/tvauth/login",
                    "http://203.0.113.10:8082/tvauth/login", "https://acc1.signon.example/tvauth/login" };

            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, dataUrlList);
            signOnUrlSpinner.setAdapter(dataAdapter);
            // A Spinner also reports its initial selection once it is laid out, so the hint toast
            // in onItemSelected can appear as the dialog opens.
            signOnUrlSpinner.setOnItemSelectedListener(this);

            CompoundButton button;
            // Each switch gets its checked state before its listener is attached, so setting the
            // initial state does not fire onCheckedChanged and call a toggle.
            button = (CompoundButton) view.findViewById(R.id.force_tad_to_sd);
            button.setChecked(DebugFlags.isForceTadToSd());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.disable_tv_detection_via_dlna);
            button.setChecked(DebugFlags.isDisableTvDetectionViaDlna());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.disable_tv_detection_via_nsd);
            button.setChecked(DebugFlags.isDisableTvDetectionViaNsd());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.download_incremental_program_data);
            button.setChecked(DebugFlags.isDownloadIncrementalProgramData());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.developer_mode_log);
            button.setChecked(DebugFlags.isDeveloperModeLog());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.enable_strict_mode);
            button.setChecked(DebugFlags.isStrictMode());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.enable_strict_mode_main_thread_network);
            button.setChecked(DebugFlags.isStrictModeMainThreadNetwork());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.enable_strict_mode_closable_leak);
            button.setChecked(DebugFlags.isStrictModeClosableLeak());
            button.setOnCheckedChangeListener(this);

            button = (CompoundButton) view.findViewById(R.id.enable_strict_mode_sqlite_leak);
            button.setChecked(DebugFlags.isDeveloperModeLog());
            button.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Dispatches on the switch's view id; each case calls the matching DebugFlags toggle and picks
     * the toast text from isChecked, which is the switch's new state, not from the flag's getter.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Fetched for every switch, but only the force_tad_to_sd case uses it.
        final AppDevice appDevice = getDeviceManager();
        switch (buttonView.getId()) {
            case R.id.force_tad_to_sd:
                // The only case that acts beyond its toggle and toast: it also asks the current
                // device's TV_DATA_MANAGER capability to refresh its channel list databases.
                DebugFlags.toggleForceTadToSd();
                if (isChecked) {
                    showToast("Forcing TAD from SD");
                } else {
                    showToast("TAD from HD");
                }
                ((TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER))
                        .channelManager.refreshChannelListDbs();
                break;
            case R.id.disable_tv_detection_via_dlna:
                DebugFlags.toggleDisableTvDetectionViaDlna();
                if (isChecked) {
                    showToast("TV Detection via DLNA disabled");
                } else {
                    showToast("TV Detection via DLNA enabled");
                }
                break;
            case R.id.disable_tv_detection_via_nsd:
                DebugFlags.toggleDisableTvDetectionViaNsd();
                if (isChecked) {
                    showToast("TV Detection via Nsd disabled");
                } else {
                    showToast("TV Detection via Nsd enabled");
                }
                break;
            case R.id.download_incremental_program_data:
                DebugFlags.toggleDownloadIncrementalProgramData();
                if (isChecked) {
                    showToast("download incremental program data");
                } else {
                    showToast("download full program data");
                }
                break;
            case R.id.developer_mode_log:
                DebugFlags.toggleDeveloperModeLog();
                if (isChecked) {
                    showToast("Developer mode logging started");
                } else {
                    showToast("Developer mode logging stopped");
                }
                break;
            // The strict mode cases only toggle and ask for a restart; nothing here applies the
            // setting to the running process.
            case R.id.enable_strict_mode:
                DebugFlags.toggleStrictMode();
                if (isChecked) {
                    showToast("Please restart to start strict mode");
                } else {
                    showToast("Please restart to disable strict mode");
                }
                break;
            case R.id.enable_strict_mode_main_thread_network:
                DebugFlags.toggleStrictModeMainThreadNetwork();
                if (isChecked) {
                    showToast("Please restart to enable main thread networ detection");
                } else {
                    showToast("Please restart to disable main thread networ detection");
                }
                break;
            case R.id.enable_strict_mode_sqlite_leak:
                DebugFlags.toggleStrictModeSqliteLeak();
                if (isChecked) {
                    showToast("Please restart to enable Sqlite leak detection");
                } else {
                    showToast("Please restart to disable Sqlite leak detection");
                }
                break;
            case R.id.enable_strict_mode_closable_leak:
                DebugFlags.toggleStrictModeClosableLeak();
                if (isChecked) {
                    showToast("Please restart to enable Closable leak detection");
                } else {
                    showToast("Please restart to disable Closable leak detection");
                }
                break;
            // Reached only for a view whose id is not listed above, for example another
            // CompoundButton given this fragment as its listener.
            default:
                showToast("Checked Event not handled");
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        final AppDevice appDevice = getDeviceManager();
        switch (view.getId()) {
            case R.id.more_info:
                // Stays empty when there is no current device, so the dialog then shows only the
                // build information.
                String detailInfo = "";
                if (appDevice != null) {
                    final TvDevice dbDevice = appDevice.dbDevice;
                    final ItemListSelection tadState = appDevice.tadState;
                    final DeviceInfo info = appDevice.settings;
                    // Each value is concatenated as is, so a null field appears as the text
                    // "null"; lastUsed is turned into a Date as epoch milliseconds.
                    detailInfo = "DeviceInfo:\n" + "SLNO:" + dbDevice.serialNumber + "\n"
                                            + "Device-ID:" + dbDevice.deviceId + "\n"
                                            + "EPG-Source:" + dbDevice.epgSource + "\n"
                                            + "LastSelectedTime:" + new Date(dbDevice.lastUsed) + "\n"
                                            + "Software version:" + dbDevice.softwareVersion + "\n"
                                            + "BSS-ID:"  + dbDevice.modelName + "\n\n"
                                            + "First VR:" + dbDevice.usageId + "\n"
                                            + "Billed VR:" + dbDevice.usageName + "\n\n"
                                            + "TV MAC :" + dbDevice.mac + "\n"
                                            + "DMR-ID:" + appDevice.getDmrUdn()  + "\n"
                                            + "DMS-ID:" + appDevice.getDeviceUdn() + "\n"
                                            + "DLNA name:" + appDevice.getFriendlyName() + "\n"
                                            + "Search Support:" + appDevice.supportsSearch() + "\n"
                                            + "TAD-StreamID:" + tadState.channelListItem.itemId + "\n"
                                            + "TAD-Type:" + tadState.channelListItem.type + "\n"
                                            + "TAD-Url:" + tadState.selectedListId + tadState.channelListItem.name + "\n" + "\n"
                                            + "Context Info:\n"
                                            + "Channel:" + info.authToken + "(" + info.macAddress + "):" + info.credentials + "\n"
                                            + "Context:" + info.status + ":" + info.data + "\n\n";
                }

                try {
                    // Reads buildinfo.txt from the app assets; if opening it throws IOException,
                    // control jumps to the catch and no dialog is shown.
                    final InputStream is = getResources().getAssets().open("buildinfo.txt");
                    final String appInfo = "Build-Info:" + DeviceUtils.getBuildInfo() + "\n"
                            + AppUtils.readString(is);

                    // The device text comes first, then Build-Info and the asset contents; the
                    // combined string reaches MoreInfoDialog in its arguments Bundle under the key
                    // "text".
                    MoreInfoDialog.newInstance(detailInfo + appInfo).show(getFragmentManager(), "dialog");
                } catch (final IOException exp) {
                    new StringBuilder("more info IOException:").append(exp.getMessage());
                }
                break;
            case R.id.clear_epg_database:
                clearEpgDatabase();
                break;
            case R.id.button_sas_signon_select:
                // Reads the selected entry by position; if the selection was never changed, that
                // is entry 0, the stored URL itself, so pressing Select rewrites the same value
                // and still clears.
                final String sasSignOnUrl = signOnUrlSpinner.getItemAtPosition(signOnUrlSpinner.getSelectedItemPosition()).toString();
                // Stored before clearEpgDatabase posts INIT_SIGNON, so the new URL is already in
                // Preferences when that event goes out.
                Preferences.put(SettingKey.SAS_SIGN_ON_URL, sasSignOnUrl);
                showToast("EPG URL:" + sasSignOnUrl);
                clearEpgDatabase();
                break;
            default:
                showToast("Click Event not handled");
                break;
        }
    }

    /**
     * Hands a ClearCacheTask to the main service's epgDatabase through post, clears the engine's
     * in-memory program cache directly, and nulls the RCID expiry, ETag and base URLs. Only then
     * does it post INIT_SIGNON, so no stored sign-on result remains when sign-on restarts.
     */
    private void clearEpgDatabase() {
        final AppEngine engine = getEngine();
        final CutvService cutvService = engine.mainManager;
        cutvService.epgDatabase.post(new ClearCacheTask(cutvService));
        engine.epgManager.programCache.clearCache();
        // Clear the stored sign on values.
        Preferences.put(SettingKey.RCID_EXPIRY_TAG, null);
        Preferences.put(SettingKey.RCID_ETAG, null);
        Preferences.put(SettingKey.RCID_BASE_URL, null);
        Preferences.put(SettingKey.RCID_BASETHUMBNAIL_URL, null);
        // restart the sign on.
        EventBus.post(EventType.INIT_SIGNON);
    }

    /*
     * (non-Javadoc)
     * @see com.ixdario.philipstvapp.base.BaseDialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        final View view = inflater.inflate(R.layout.debug_info, container, false);
        // The title is set here because, for a fragment shown with show(), the dialog already
        // exists when onCreateView runs.
        getDialog().setTitle(R.string.development_build_settings_title);
        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.
     * AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(final AdapterView<?> view, final View selectedView, final int position, final long id) {
        // Only the sign-on URL spinner uses this listener, and a selection takes effect only when
        // the Select button is pressed.
        switch (view.getId()) {
            case R.id.spinner_sas_signon_url:
                showToast("Press Select to apply this setting");
                break;
            default:
                showToast("Item Select Event not handled");
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.
     * AdapterView)
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // This method is intentionally left blank
    }

    /**
     * Reports the same MORE_INFO id that MoreInfoDialog returns, so both screens share one id.
     */
    @Override
    public final ScreenId getScreenName() {
        return ScreenId.MORE_INFO;
    }

    /**
     * Reuses a single Toast: the first call creates it from getActivity(), and later calls replace
     * its text and show it again. Rapid switch changes therefore update one message instead of
     * queuing several.
     */
    private void showToast(final CharSequence text) {
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
