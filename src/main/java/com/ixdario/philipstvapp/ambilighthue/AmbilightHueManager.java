/*
 * Keeps a lock on the selected TV's Ambilight+Hue setup, and sends or fetches that setup's lamp
 * configuration. Lock, unlock and configuration calls go out through the device's hue function
 * from DeviceFunctionFactory. Replies come back into the SessionCallback methods here, which
 * update lockState, token and configInFlight and tell the HueConfigListener. The Handler takes two
 * inputs: screen-off and screen-on events from the EventBus release and acquire the lock, and
 * message 1001 renews the lock two minutes after each grant. An unlock asked for while a
 * configuration post is in flight waits until that post finishes or fails.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.os.Handler;
import android.os.Message;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.ServiceType;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelUpdateListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.SessionCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.Iterator;
import java.util.List;

public class AmbilightHueManager implements Handler.Callback, SessionCallback, ControlPointService {
    static final String TAG = AmbilightHueManager.class.getSimpleName();
    private boolean active;
    /**
     * True from a sent setConfiguration until onFinished or onCancelled; releaseLock defers its
     * unlock while it is set.
     */
    boolean configInFlight;
    final HueConfig config = new HueConfig();
    List lamps;
    HueConfigListener listener;
    final Handler handler = new Handler(this);
    final EventType[] screenEvents = {EventType.PM_SCREEN_OFF, EventType.PM_SCREEN_ON};
    /**
     * Moves from INITIAL to REQUESTED, then to SUCCESS or FAILURE. It is UNLOCKING while an unlock
     * is out, and goes back to INITIAL when UnlockCallback sees the unlock succeed.
     */
    LockState lockState = LockState.INITIAL;
    /**
     * Set when releaseLock had to wait for a configuration post; onFinished and onCancelled then
     * call releaseLock again.
     */
    private boolean unlockPending = false;
    final ScreenSide placement = ScreenSide.BOTTOM_SIDE_RIGHT;
    final ViewerPlacement viewerPlane = ViewerPlacement.SAME_PLANE_AS_VIEWER;
    /**
     * Lock token from the last successful lock reply. It is sent with lock renewals, unlocks and
     * configuration requests, and cleared by a successful unlock.
     */
    String token = null;
    /**
     * When set, the next lock reply also fetches the current configuration, or only reports lock
     * granted if a post is in flight.
     */
    boolean pendingConfig = false;

    private void requestLock() {
        new StringBuilder("getting lock status: ").append(this.lockState).append(" token:").append(this.token);
        // Skips when a lock request is already out, so screen-on events and renewals don't stack
        // requests. An UNLOCKING state also blocks it below, until the unlock reply moves the
        // state on.
        if (this.lockState != LockState.REQUESTED && AppEngine.getInstance() != null) {
            AppDevice device = AppEngine.getInstance().selectedDevice;
            if (device != null) {
                ChannelUpdateListener hueFunction = DeviceFunctionFactory.createHueFunction(device);
                if (hueFunction != null && this.lockState != LockState.UNLOCKING) {
                    // The reply comes back to onText on success or to onCode on error; lockState
                    // becomes REQUESTED only once the call has been made.
                    hueFunction.onSessionMessage(this, this.token);
                    this.lockState = LockState.REQUESTED;
                }
            }
        }
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final ServiceType getServiceType() {
        return ServiceType.AMBILIGHT_HUE_DATA_MANAGER;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Values from 1000 up are this class's own messages; lower values are EventType values
        // delivered through the EventBus registration in registerScreenStates.
        if (message.what >= 1000) {
            switch (message.what) {
                case 1001:
                    requestLock();
                    break;
                default:
                    break;
            }
        } else {
            switch (EventType.fromValue(message.what)) {
                case PM_SCREEN_OFF:
                    releaseLock();
                    break;
                case PM_SCREEN_ON:
                    acquireLock();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the Handler go on with its own handling of the message.
        return false;
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final void start() {
        this.active = true;
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final void stop() {
        // Unlocks first, then drops any queued renewal or screen message so none runs after the
        // service is stopped.
        releaseLock();
        this.handler.removeCallbacksAndMessages(null);
        this.active = false;
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final boolean isRunning() {
        return this.active;
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final boolean supportsRestart() {
        return false;
    }

    public final void acquireLock() {
        new StringBuilder("acquiring lock with token: ").append(this.token);
        requestLock();
    }

    public final void releaseLock() {
        // Set before the check, so that a release arriving mid-configuration is remembered and
        // replayed by onFinished or onCancelled.
        this.unlockPending = true;
        if (!this.configInFlight) {
            String lockToken = this.token;
            this.unlockPending = false;
            // No unlock is sent when one is already out, or when no lock was granted (token null);
            // the pending renewal is still cancelled below.
            if (this.lockState != LockState.UNLOCKING && this.token != null) {
                AppDevice device = AppEngine.getInstance().selectedDevice;
                if (device != null) {
                    ChannelUpdateListener hueFunction = DeviceFunctionFactory.createHueFunction(device);
                    // Set before sending, so a requestLock in the meantime is held off until
                    // UnlockCallback reports back.
                    this.lockState = LockState.UNLOCKING;
                    if (hueFunction != null) {
                        hueFunction.onEventReceived(lockToken, new UnlockCallback(this));
                    }
                }
            }
            // Cancels the two-minute renewal, which would otherwise lock again after the release.
            this.handler.removeMessages(1001);
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onCode(int code) {
        // Any error code marks the lock failed. Code 409 then posts the alh_lock_ailed notice, and
        // every other code posts the player_connection_last notice.
        this.lockState = LockState.FAILURE;
        if (code == 409) {
            if (AppEngine.getInstance() != null) {
                BaseEventSource baseEventSource = new BaseEventSource(AppEngine.getInstance().getResources().getString(R.string.alh_lock_ailed), AppEvent.AMBILIGHT_HUE_ERROR);
                EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, baseEventSource);
                return;
            }
            return;
        }
        if (AppEngine.getInstance() != null) {
            new StringBuilder().append(TAG).append("--Orin");
            BaseEventSource baseEventSource2 = new BaseEventSource(AppEngine.getInstance().getResources().getString(R.string.player_connection_last), AppEvent.AMBILIGHT_HUE_ERROR);
            EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, baseEventSource2);
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onText(String lockToken) {
        // A null reply keeps the previous token, so a renewal that returns nothing goes on using
        // the old one.
        if (lockToken != null) {
            this.token = lockToken;
        }
        new StringBuilder("Lock success==> ").append(this.token);
        if (this.pendingConfig) {
            new StringBuilder("getConfiguration()==> mToken: ").append(this.token);
            this.pendingConfig = false;
            // With no post in flight, the configuration is fetched through onSessionError and its
            // reply arrives at onBatch. With a post in flight, the listener is only told the lock
            // is held.
            if (!this.configInFlight) {
                AppDevice device = AppEngine.getInstance().selectedDevice;
                if (device != null) {
                    ChannelUpdateListener hueFunction = DeviceFunctionFactory.createHueFunction(device);
                    if (hueFunction != null) {
                        hueFunction.onSessionError(this, this.token);
                    }
                }
            } else if (this.listener != null) {
                this.listener.onLockGranted();
            } else {
                new StringBuilder("mCurrentListener: ").append(this.listener);
            }
        }
        this.lockState = LockState.SUCCESS;
        // refresh the lock again after two minutes
        this.handler.removeMessages(1001);
        this.handler.sendEmptyMessageDelayed(1001, 120000L);
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onBatch(String bridge, int immersion, List lampList) {
        // Passes the fetched bridge, immersion and lamps straight to the listener; nothing is
        // stored here.
        if (this.listener != null) {
            this.listener.onLampsFetched(bridge, immersion, lampList);
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onFinished() {
        // Cleared before the deferred unlock, because releaseLock only sends it when no post is in
        // flight; the listener is notified last.
        this.configInFlight = false;
        if (this.unlockPending) {
            releaseLock();
        }
        if (this.listener != null) {
            this.listener.onLockGranted();
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onCancelled() {
        // Same order as onFinished, but the listener is told the request failed.
        this.configInFlight = false;
        if (this.unlockPending) {
            releaseLock();
        }
        if (this.listener != null) {
            this.listener.onRequestFailed();
        }
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final void onPause() {
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final void onResume() {
    }

    @Override // com.ixdario.philipstvapp.services.ControlPointService
    public final void rescan() {
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onPair(String userName, String password) {
        new StringBuilder("getTVHueIdentifiers userName:").append(userName).append(" pwd:").append(password);
        // Only the encrypted user name is kept; HueRequestHandler decrypts it again for its
        // username-only configuration post.
        String encrypted = AppUtils.encrypt(userName);
        Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME, encrypted);
    }

    public final boolean isLampConfigured(PHLight light) {
        // A null light, or no loaded lamp list, counts as not configured.
        if (light == null || this.config.lamps == null) {
            return false;
        }
        Iterator it = this.config.lamps.iterator();
        while (it.hasNext()) {
            // Identifiers compare case-insensitively, so a lamp "abc" matches a light whose
            // identifier is "ABC".
            if (((LampInfo) it.next()).identifier.equalsIgnoreCase(light.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public final void setListener(HueConfigListener hueConfigListener) {
        this.listener = hueConfigListener;
        if (this.listener == null) {
            new StringBuilder("setCurrentListener()==> mCurrentListener: ").append(this.listener);
        }
    }

    /**
     * Posts immersion and lamps together with the bridge's IP and MAC from the Hue SDK access
     * point. The MAC is passed as the bridge id, and a null MAC or null lamp list makes
     * HueRequestHandler post only the stored user name.
     */
    public final void setConfiguration(int immersion, List lampList) {
        new StringBuilder("Setting configuration  lamps:").append(lampList == null ? "NULL" : Integer.valueOf(lampList.size())).append(" token:").append(this.token);
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null && AppEngine.getInstance() != null) {
            PHAccessPoint accessPoint = AppEngine.getInstance().bridgeModel.hueSdk.getAccessPoint();
            String ipAddress = accessPoint.getIpAddress();
            String macAddress = accessPoint.getMacAddress();
            ChannelUpdateListener hueFunction = DeviceFunctionFactory.createHueFunction(device);
            if (hueFunction != null) {
                // Set only when a request is really sent, so a missing hue function never leaves
                // an unlock waiting; onFinished or onCancelled clears it when the reply arrives.
                this.configInFlight = true;
                hueFunction.onEventDetails(macAddress, ipAddress, immersion, lampList, this.token, this);
            }
        }
    }

    public final void registerScreenStates() {
        // Screen events reach handleMessage only after this registration.
        EventBus.register(this.handler, this.screenEvents);
    }
}
