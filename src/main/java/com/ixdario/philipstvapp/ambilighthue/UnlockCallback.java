/*
 * Receives the reply to the unlock sent by AmbilightHueManager.releaseLock and moves the manager
 * out of UNLOCKING.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.HueLockCallback;

final class UnlockCallback implements HueLockCallback {
    final AmbilightHueManager manager;

    UnlockCallback(AmbilightHueManager ambilightHueManager) {
        this.manager = ambilightHueManager;
    }

    @Override // com.ixdario.philipstvapp.request.HueLockCallback
    public final void onLockError(int code) {
        String tag = AmbilightHueManager.TAG;
        // An error keeps the token, so a later lock request still sends it.
        this.manager.lockState = LockState.FAILURE;
    }

    @Override // com.ixdario.philipstvapp.request.HueLockCallback
    public final void onLockSuccess(String result) {
        String tag = AmbilightHueManager.TAG;
        // Success resets to INITIAL and clears the token, so requestLock is no longer held off and
        // the next lock starts without a token.
        this.manager.lockState = LockState.INITIAL;
        this.manager.token = null;
        String doneTag = AmbilightHueManager.TAG;
    }
}
