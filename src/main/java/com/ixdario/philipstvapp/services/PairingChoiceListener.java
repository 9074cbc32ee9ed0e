package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.request.PairingChoice;
import com.ixdario.philipstvapp.request.PairingListener;
import com.ixdario.philipstvapp.request.PairingPrompt;

/**
 * Intercepts on the choice of the Pairing popup and performs the requested action
 */
final class PairingChoiceListener implements PairingListener {

    final AppEngine engine;
    final PairingPrompt pairingPrompt;

    PairingChoiceListener(AppEngine engine, PairingPrompt pairingPrompt) {
        this.engine = engine;
        this.pairingPrompt = pairingPrompt;
    }

    @Override
    public final void onChoice(PairingChoice pairingChoice) {
        // The TV knows this phone by the id it is registered with; GcmIntentService acts on its pushes only then.
        pairingPrompt.device.dbDevice.deviceIdentifier = pairingPrompt.deviceId;
        // The identifier and the device update are applied for every choice, including ones that
        // send nothing.
        engine.onDeviceUpdated(pairingPrompt.device);
        // Only the two YES choices send the prompt. They differ solely in whether a new enum id is
        // generated.
        switch (pairingChoice) {
            case YES_NEW:
                pairingPrompt.generateEnumId = true;
                pairingPrompt.send();
                break;
            case YES_OLD:
                pairingPrompt.generateEnumId = false;
                pairingPrompt.send();
                break;
            default:
                break;
        }
    }
}
