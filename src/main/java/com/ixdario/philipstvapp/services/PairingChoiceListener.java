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
