/*
 * Builds two lookup tables that turn an enum constant's ordinal into a small case number.
 * EventType pairing events map to 1 through 4 and PairingState values map to 1 through 9, while
 * any constant not listed keeps the default 0. Both tables are filled once, in the static
 * initializer, when the class is first loaded.
 */
package com.ixdario.philipstvapp.appsettings;

import com.ixdario.philipstvapp.tvdata.PairingState;
import com.ixdario.philipstvapp.utils.EventType;

final class PairingSwitchMaps {
  static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$EventType = new int[EventType.values().length];
  /**
   * Declared final without an initializer, so the static block must assign it exactly once before
   * class loading completes.
   */
  static final int[] $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState;

  static {
    // Each assignment sits in its own try, so a constant missing from the enum at runtime raises
    // NoSuchFieldError, which is swallowed and leaves that slot at 0 while the later entries are
    // still filled.
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TV_PAIR_PIN_REQUIRED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TV_PAIR_REQUEST_FAILED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TV_PAIR_INVALID_PIN.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.TV_PAIR_SUCCESSFUL.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    // Sized by the PairingState count, so every ordinal is a valid index; for example, if
    // COMPLETED had ordinal 6, slot 6 would receive 8.
    $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState = new int[PairingState.values().length];
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.NOT_STARTED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.PAIR_RESTART.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.PAIRING_ERROR.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.CONCURRENT_PAIRING.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.GETTING_CREDENTIALS.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.PIN_REQUIRED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.SENDING_CREDENTIALS.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.COMPLETED.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$PairingState[PairingState.UNSUPPORTED.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
  }
}
