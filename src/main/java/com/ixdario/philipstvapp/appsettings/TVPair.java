/*
 * Lists the TVs that offer the TV data capability, lets the user pick one and walks a TV through
 * PIN pairing. The event handler is registered only between onResume and onPause. Pairing events
 * posted on the bus drive the flow: a pairing request goes to the device's sync task, and a PIN or
 * invalid-PIN event opens a PIN dialog. Success selects the device, and every other event just
 * reloads the list. The footer entry opens manual pairing, and a TV added there also triggers a
 * reload.
 */
package com.ixdario.philipstvapp.appsettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.manualpairing.DeviceAddedListener;
import com.ixdario.philipstvapp.manualpairing.ManualPairing;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.ActionCallback;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvPairingHandler;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * The "select TV" screen (Screen.PAIR_TV): lists the TVs found, selects the one tapped and, when that TV asks to
 * be paired, asks for the PIN it shows and sends it back (PairGrantRequest); a paired TV is selected.
 * Its "Manual pairing" entry opens ManualPairing, which adds a TV by its IP address.
 */
public class TVPair extends Fragment implements Handler.Callback, AdapterView.OnItemClickListener,
        DeviceAddedListener {

    /**
     * The events handled in handleMessage; those its switch does not name (capability added or
     * lost, request failed) only reload the list.
     */
    private static final EventType[] EVENTS = { EventType.ADM_TV_CAPABILITY_ADDED, EventType.ADM_TV_CAPABILITY_LOST,
            EventType.TV_PAIRING_REQUIRED, EventType.TV_PAIR_PIN_REQUIRED, EventType.TV_PAIR_INVALID_PIN,
            EventType.TV_PAIR_SUCCESSFUL, EventType.TV_PAIR_REQUEST_FAILED };

    /**
     * Replaced whole on each refresh rather than edited; the positions onItemClick receives index
     * into it.
     */
    List tvDevices = new ArrayList();

    TvPairAdapter adapter;

    AlertDialog pinDialog;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update the list and
     * show dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.tv_pair, container, false);
        adapter = new TvPairAdapter(this);
        TextView manualEntry = new TextView(getActivity());
        manualEntry.setId(R.id.manual_pair_entry);
        manualEntry.setText(R.string.manual_pairing);
        manualEntry.setPadding(32, 32, 32, 32);
        manualEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualPairing();
            }
        });
        // Added as not selectable, so taps on it reach only its own click listener and onItemClick
        // never gets its position, which lies past the end of tvDevices.
        list.addFooterView(manualEntry, null, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh on resume picks up devices found or lost while the handler was unregistered.
        EventBus.register(handler, EVENTS);
        refresh();
    }

    @Override
    public void onPause() {
        EventBus.unregister(handler, EVENTS);
        super.onPause();
    }

    /** The manual pairing dialog, with this screen as the one told of the TV it adds. */
    void showManualPairing() {
        ManualPairing dialog = ManualPairing.dismissShownAndCreate(getActivity());
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), ManualPairing.class.getSimpleName());
    }

    @Override
    public void onDeviceAdded(AppDevice state) {
        refresh();
    }

    void refresh() {
        AppEngine engine = AppEngine.getInstance();
        // With no engine the list becomes empty rather than stale; the adapter is notified either
        // way so the ListView redraws.
        tvDevices = engine == null ? new ArrayList()
                : engine.activityManager.getDevicesWithCapability(ServiceType.TV_DATA_MANAGER);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            engine.selectDevice((AppDevice) tvDevices.get(position));
        }
        // Reloads after selecting, so the list shows the new selection.
        refresh();
    }

    @Override
    public boolean handleMessage(Message msg) {
        AppDevice device = msg.obj instanceof AppDevice ? (AppDevice) msg.obj : null;
        // msg.what is taken as the ordinal of the EventType, and msg.obj as the device it
        // concerns.
        switch (EventType.values()[msg.what]) {
            case TV_PAIRING_REQUIRED:
                device.syncTask.requestCredentials();
                break;
            case TV_PAIR_PIN_REQUIRED:
            // An invalid PIN opens the same dialog again, so the user simply retries.
            case TV_PAIR_INVALID_PIN:
                showPinDialog(device.syncTask);
                break;
            case TV_PAIR_SUCCESSFUL:
                AppEngine engine = AppEngine.getInstance();
                if (engine != null) {
                    engine.selectDevice(device);
                }
                // A successful pairing both selects the TV and reloads the list, like a tap on it.
                refresh();
                break;
            default:
                refresh();
                break;
        }
        // Every message is reported as handled.
        return true;
    }

    /** Asks for the PIN the TV shows and grants the pairing with it. */
    void showPinDialog(final TvPairingHandler pairing) {
        // A message can arrive after the fragment has left its activity; then no dialog is built.
        if (getActivity() == null) {
            return;
        }
        final EditText pinView = new EditText(getActivity());
        pinView.setId(R.id.pin_entry);
        // Each call builds a new dialog and keeps the latest one in pinDialog.
        pinDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.pairing_enter_pin).setView(pinView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed PIN is sent with the pairing id, key and pin code the pairing
                        // handler holds; when the factory returns null, nothing is sent and the
                        // dialog just closes.
                        ActionCallback grant = DeviceFunctionFactory.createStreamFunction(pairing.tvContext,
                                pairing.pairingId, pairing.pairingKey, pinView.getText().toString(), pairing.pinCode,
                                pairing);
                        if (grant != null) {
                            grant.onAction();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
