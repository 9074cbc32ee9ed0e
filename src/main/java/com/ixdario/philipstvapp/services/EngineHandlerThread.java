/*
 * Runs the engine's message loop on a thread of its own. run() puts a Handler on this thread's
 * looper, publishes it as engine.handler and subscribes it to the broadcast events, so EventBus
 * events and the engine's own codes reach handleMessage one at a time. Screen, background and
 * foreground events become a delayed pause or an immediate resume of the engine's services. The
 * first TV detected is auto-selected or needs pairing, and network, download and DLNA events are
 * forwarded to AppEngine. Codes 1000 to 1004 release or pause services, log build info, check DLNA
 * state or start services.
 */
package com.ixdario.philipstvapp.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.EnterExitListener;
import com.ixdario.philipstvapp.tvdata.PairingState;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.Iterator;

/**
 * Serves as both the thread and its handler callback, so the service start, stop, pause and resume
 * calls it makes all run on this thread.
 */
final class EngineHandlerThread extends Thread implements Handler.Callback {

    final AppEngine engine;

    public EngineHandlerThread(AppEngine appEngine, String name) {
        super(name);
        engine = appEngine;
    }

    /**
     * Releases the initialized services that should always run, used when Wi-Fi is disabled
     */
    private void stopReadyServices() {
        String tag = AppEngine.TAG;
        ControlPointService controlpointservice;
        // Only services that are running and report supportsRestart are stopped; services
        // returning false keep running.
        for (Iterator iterator = engine.services.iterator(); iterator.hasNext(); ) {
            controlpointservice = (ControlPointService) iterator.next();
            if (controlpointservice.isRunning() && controlpointservice.supportsRestart()) {
                controlpointservice.stop();
            }
        }
    }

    /**
     * Cancels a pending pause, resumes the initialized services and starts the others
     */
    private void pauseServices() {
        String tag = AppEngine.TAG;
        // engine.handler stays null until run() creates it, so each use is guarded.
        if (engine.handler != null) {
            // Cancelling a queued 1001 stops a pause posted before this resume from pausing the
            // services again afterwards.
            engine.handler.removeMessages(1001);
        }
        ControlPointService controlpointservice;
        for (Iterator iterator = engine.services.iterator(); iterator.hasNext(); ) {
            controlpointservice = (ControlPointService) iterator.next();
            // Running services are resumed and stopped ones are started, so no service is left
            // untouched.
            if (controlpointservice.isRunning()) {
                controlpointservice.onResume();
            } else {
                controlpointservice.start();
            }
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Codes up to the number of EventType constants are read as bus events; the engine's own
        // codes 1000 to 1004 must stay above that count to reach the second switch.
        if (message.what <= EventType.values().length) {
            EventType eventType = EventType.fromValue(message.what);
            switch (eventType) {

                case PM_SCREEN_OFF:
                case BM_BACKGROUND:
                    // A pause is scheduled only once all services have started; earlier events are
                    // ignored.
                    if (engine.allServicesStarted && engine.handler != null) {
                        String tag = AppEngine.TAG;
                        (new StringBuilder("App Engine Pausing delay: ")).append(eventType).append(" 5000");
                        if (engine.handler != null) {
                            // Dropping any queued pause before posting a new one leaves one
                            // pending, timed from the latest event: background at 0 s and screen
                            // off at 2 s pause the services at 7 s, unless a resume event cancels
                            // it first.
                            engine.handler.removeMessages(1001);
                            engine.handler.sendEmptyMessageDelayed(1001, 5 * 1000);
                        }
                    }
                    break;

                case PM_SCREEN_ON:
                case PM_USER_PRESENT:
                case BM_FOREGROUND: {
                    String tag = AppEngine.TAG;
                    (new StringBuilder("App Engine Resumed ")).append(eventType);
                    pauseServices();

                    // After resuming, the selected device's enter/exit listener, if the factory
                    // returns one, gets onExit.
                    EnterExitListener enterexitlistener = DeviceFunctionFactory.getEnterExitListener(engine.selectedDevice);
                    if (enterexitlistener != null)
                        enterexitlistener.onExit();
                    break;
                }

                case ADM_TV_CAPABILITY_ADDED: {
                    com.ixdario.philipstvapp.utils.Checks.check(AppEngine.TAG, message.obj instanceof AppDevice);

                    AppDevice appdevice = (AppDevice) message.obj;
                    // A detected TV is skipped when a device is already selected, unless it is
                    // unpaired and its pairing state is PAIR_RESTART; with nothing selected, every
                    // detected TV goes on.
                    if (engine.selectedDevice != null &&
                            (appdevice.isPaired() || appdevice.syncTask.pairingState != PairingState.PAIR_RESTART))
                        break;

                    String tag = AppEngine.TAG;
                    //Auto-select
                    if (!appdevice.usesManualAuth()) {
                        tag = AppEngine.TAG;
                        (new StringBuilder("First TV detected, auto-selecting the TV:")).append(appdevice.dbDevice.friendlyName);
                        // A TV without manual authentication is selected at once, with its model
                        // name as the analytics label.
                        String label = appdevice.dbDevice.modelName;
                        Analytics.trackEvent(EventCategory.DEVICE_SELECTION, EventAction.DS_AUTO, label, -1L);
                        engine.selectDevice(appdevice);
                        break;
                    }
                    tag = AppEngine.TAG;
                    (new StringBuilder("First TV detected, Pairing required to auto-select the TV:")).append(appdevice.dbDevice.friendlyName);
                    // A TV needing manual authentication is not selected; a pairing-required event
                    // carrying the device is posted instead.
                    EventBus.post(EventType.TV_PAIRING_REQUIRED, appdevice);
                    break;
                }

                case JA_INFRA_SERVICE_READY: {
                    String tag = AppEngine.TAG;
                    engine.startAllServices();
                    break;
                }
                case RESEARCH_DLNA_SERVER: {
                    String tag = AppEngine.TAG;
                    (new StringBuilder("RESEARCH_DLNA_SERVER, msg.obj => ")).append(((Boolean) message.obj).booleanValue());
                    // message.obj must be a non-null Boolean; it is stored before checkDlnaState
                    // so that check sees the new value.
                    engine.isExitInMediaBrowser = (Boolean) message.obj;
                    engine.checkDlnaState();
                    break;
                }

                case RESCAN_DEVICES: {
                    String tag = AppEngine.TAG;
                    engine.rescanDevices();
                    break;
                }
                case AE_ALL_SERVICE_STARTED: {
                    String tag = AppEngine.TAG;
                    engine.startDlnaThread();
                    break;
                }
                case JN_TV_NOT_REACHABLE:
                    // An unreachable TV, a started background download and Wi-Fi coming on all
                    // lead to startAllServices.
                    engine.startAllServices();
                    break;
                case BG_DOWNLOAD_START: {
                    engine.startBackgroundDownload();
                    String tag = AppEngine.TAG;
                    engine.startAllServices();
                    break;
                }
                case NM_WIFI_ENABLED: {
                    String tag = AppEngine.TAG;
                    engine.startAllServices();
                    break;
                }
                case NM_WIFI_DISABLED: {
                    String tag = AppEngine.TAG;
                    stopReadyServices();
                    break;
                }
                default: {
                    String tag = AppEngine.TAG;
                    (new StringBuilder("unhandled message:")).append(eventType);
                    break;
                }
            }

        } else
            // Engine's own messages: 1000 release services, 1001 pause services,
            // 1002 repeating build info, 1003 DLNA state check, 1004 start services
            switch (message.what) {
                case 1000: {
                    String tag = AppEngine.TAG;
                    tag = AppEngine.TAG;
                    if (engine.handler != null) {
                        // A queued pause is dropped so it cannot act on services that are being
                        // stopped.
                        engine.handler.removeMessages(1001);
                    }
                    // flag records whether any service was running; the stopped event and
                    // onAllServicesStopped are issued here only when none was.
                    boolean flag = false;
                    ControlPointService controlpointservice;
                    for (Iterator iterator1 = engine.services.iterator(); iterator1.hasNext(); ) {
                        controlpointservice = (ControlPointService) iterator1.next();
                        if (controlpointservice.isRunning()) {
                            controlpointservice.stop();
                            flag = true;
                        }
                    }

                    if (!flag) {
                        EventBus.post(EventType.AE_ALL_SERVICE_STOPPED);
                        engine.onAllServicesStopped();
                    }
                    break;
                }

                case 1001: {
                    String tag = AppEngine.TAG;
                    tag = AppEngine.TAG;
                    // The loop body sits in the update clause, so every service gets onPause,
                    // whether running or not.
                    for (Iterator iterator = engine.services.iterator(); iterator.hasNext(); ((ControlPointService) iterator.next()).onPause())
                        ;
                    break;
                }

                case 1002: {
                    String tag = AppEngine.TAG;
                    if (engine.handler != null) {
                        // Rescheduling itself first makes the build info repeat every 30 s while
                        // the looper runs; run() posts the first one.
                        engine.handler.sendEmptyMessageDelayed(1002, 30 * 1000);
                    }
                    tag = AppEngine.TAG;
                    (new StringBuilder("Build Info:")).append(DeviceUtils.getBuildInfo());
                    break;
                }

                case 1003: {
                    String tag = AppEngine.TAG;
                    engine.checkDlnaState();
                    break;
                }

                case 1004: {
                    String tag = AppEngine.TAG;
                    engine.startAllServices();
                    // Services are started before the default language is set up.
                    AppEngine.initDefaultLanguage();
                    break;
                }

                default: {
                    String tag = AppEngine.TAG;
                    (new StringBuilder("unhandled message")).append(message.what);
                    break;
                }
            }
        // Every message is reported as handled, unknown codes included.
        return true;
    }

    @Override
    public final void run() {
        // prepare must come before the Handler is built, since the Handler binds to this thread's
        // looper.
        Looper.prepare();
        Handler handler = new Handler(this);
        // Publishing the handler lets other code post to this thread.
        engine.handler = handler;
        EventBus.register(handler, AppEngine.BROADCAST_EVENTS);
        String tag = AppEngine.TAG;
        handler.sendEmptyMessageDelayed(1002, 30 * 1000);
        Looper.loop();
        // Reached only after the looper quits; the handler's subscriptions are then removed.
        EventBus.unregister(handler, AppEngine.BROADCAST_EVENTS);
    }
}
