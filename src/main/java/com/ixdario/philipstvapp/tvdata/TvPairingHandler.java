package com.ixdario.philipstvapp.tvdata;

import android.support.annotation.Nullable;

import com.ixdario.philipstvapp.services.AuthenticationType;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

/**
 * Handle pairing requirements for the TV.
 * <p>
 * Requests credentials for the owning TV context when needed, keeps the
 * values received from the TV and tracks the pairing state.
 */
public class TvPairingHandler implements StatusListener, ProgressReporter {
    /** The standard logging tag. */
    private static final String TAG = TvPairingHandler.class.getSimpleName();
    /** The TV context we are handling Pairing on behalf of. */
    public final AppDevice tvContext;
    /** Current pairing state. */
    public PairingState pairingState;
    /** Pairing id received from the TV with the PIN request. */
    @Nullable
    public String pairingId = null;
    /** Pairing key received from the TV with the PIN request. */
    @Nullable
    public String pairingKey = null;
    /** Value received from the TV with the PIN request. */
    public long pinCode = 0;

    /**
     * @param inTvContext
     *            Application Model of the TV
     */
    TvPairingHandler(final AppDevice inTvContext) {
        super();
        tvContext = inTvContext;
        // A TV that is already paired starts as COMPLETED, which makes requestCredentials do
        // nothing.
        if (this.tvContext.isPaired()) {
            /* The TV set up indicates we don't have to do anything. */
            pairingState = PairingState.COMPLETED;
        } else {
            pairingState = PairingState.NOT_STARTED;
        }
    }

    @Override
    public void onReady() {
        // requestCredentials runs first, so the state has already changed before the event is
        // posted, unless it was COMPLETED.
        requestCredentials();
        EventBus.post(EventType.TV_PAIR_INVALID_PIN, tvContext);

    }

    @Override
    public void onStatus(final String pairedAccountId, final String pairedDeviceId) {
        // Callbacks are ignored while the state is NOT_STARTED, so replies that arrive before any
        // request change nothing.
        if (pairingState != PairingState.NOT_STARTED) {
            // Credentials are stored before the success event and the COMPLETED state. Services
            // are started last.
            tvContext.dbDevice
                    .setAuthParams(AuthenticationType.DIGEST_ACCESS_AUTH, pairedAccountId, pairedDeviceId);
            EventBus.post(EventType.TV_PAIR_SUCCESSFUL, tvContext);
            pairingState = PairingState.COMPLETED;

            tvContext.initServices();
        }
    }

    @Override
    public void onItemProgress(final String receivedPairingId,
            final String receivedAuthKey, final long receivedTimestamp,
            final long receivedUtcTimestamp) {
        if (pairingState != PairingState.NOT_STARTED) {
            /* Kept so listeners can use them once the PIN is entered. */
            pairingId = receivedPairingId;
            pairingKey = receivedAuthKey;
            // The long timestamp is kept whole here, but the event gets both timestamps cast to
            // int, which keeps only their low 32 bits.
            pinCode = receivedTimestamp;

            pairingState = PairingState.PIN_REQUIRED;
            EventBus.post(EventType.TV_PAIR_PIN_REQUIRED, tvContext, (int) receivedTimestamp, (int) receivedUtcTimestamp);
        }
    }

    @Override
    public void onIdle() {
        if (pairingState != PairingState.NOT_STARTED) {
            // An invalid PIN leaves the state at PIN_REQUIRED and keeps the stored pairing id and
            // key.
            EventBus.post(EventType.TV_PAIR_INVALID_PIN, tvContext);
            pairingState = PairingState.PIN_REQUIRED;
        }
    }

    @Override
    public void onItemFinished(final String errorId, final String errorText) {
        new StringBuilder().append("onTvPairRequestFailure:").append(errorId).append(':').append(errorText);
        if (pairingState != PairingState.NOT_STARTED) {
            // The comparison ignores case. Any other id, null included, maps to PAIRING_ERROR.
            if ("CONCURRENT_PAIRING".equalsIgnoreCase(errorId)) {
                pairingState = PairingState.CONCURRENT_PAIRING;
            } else {
                pairingState = PairingState.PAIRING_ERROR;
            }
            // Values from the PIN request are dropped, so a new request has to supply them again.
            pairingId = null;
            pairingKey = null;
            pinCode = 0;
            EventBus.post(EventType.TV_PAIR_REQUEST_FAILED, tvContext);
        }
    }

    /**
     * Perform Credential Handling.
     */
    public void requestCredentials() {

        // Skipped only when COMPLETED. From any other state, error states included, a new request
        // starts.
        if (pairingState != PairingState.COMPLETED) {
            final TriggerCallback execute = DeviceFunctionFactory.createPairingRequest(tvContext, this);

            if (execute != null) {
                // The state is set before onTrigger so that a callback fired during the trigger is
                // not ignored as NOT_STARTED.
                pairingState = PairingState.GETTING_CREDENTIALS;
                execute.onTrigger();
            } else {
                /* Pairing is not supported for this TV. */
                pairingState = PairingState.UNSUPPORTED;
            }
        }
        /* Other cases req no action. */
    }
}
