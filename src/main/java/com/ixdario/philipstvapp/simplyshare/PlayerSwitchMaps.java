/*
 * Two lookup tables, indexed by enum ordinal, turn OverlayType constants into case numbers 1 to 13
 * and EventType constants into 1 to 10 for switch statements elsewhere in the package. Each array
 * is sized from its enum's values() and filled once by the static initializer when the class is
 * first loaded. Any slot not assigned below keeps 0, which matches no numbered case.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.utils.EventType;

final class PlayerSwitchMaps {
  /**
   * Overlay entries run from PLAYLIST as 1 to SUBTITLE as 13, in the order assigned below.
   */
  static final int[] $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType = new int[OverlayType.values().length];
  /**
   * Created inside the static block, after the overlay table is filled.
   */
  static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$EventType;

  static {
    // Each assignment has its own try, so a constant missing from the enum at run time raises
    // NoSuchFieldError, skips only that entry and leaves the rest of the table filled.
    try {
      // PLAYLIST's ordinal slot gets 1. A switch on table[type.ordinal()] therefore sees 1 for
      // PLAYLIST wherever PLAYLIST sits in the enum's declaration order.
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.PLAYLIST.ordinal()] = 1;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.SLIDESHOW.ordinal()] = 2;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.REPEAT.ordinal()] = 3;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.VOLUME.ordinal()] = 4;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.PLAY.ordinal()] = 5;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.PAUSE.ordinal()] = 6;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.MUTE.ordinal()] = 7;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.NEXT.ordinal()] = 8;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.PREVIOUS.ordinal()] = 9;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.SHUFFLE.ordinal()] = 10;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.ROTATE.ordinal()] = 11;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.TRACK.ordinal()] = 12;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.SUBTITLE.ordinal()] = 13;
    } catch (NoSuchFieldError nsfe) {
    }

    // Sized from EventType.values() when the block runs. For example, HIDE_CONTROLS maps to 9, so
    // a switch on this table picks its case 9 for that event.
    $SwitchMap$com$ixdario$philipstvapp$utils$EventType = new int[EventType.values().length];
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.ADM_DMR_CAPABILITY_ADDED.ordinal()] = 1;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.ADM_DMR_CAPABILITY_LOST.ordinal()] = 2;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.PREVIEW_IMAGE_DOWNLOADED.ordinal()] = 3;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.SYSTEM_VOLUME_DOWN.ordinal()] = 4;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.SYSTEM_VOLUME_UP.ordinal()] = 5;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.AE_TV_SELECTION_CHANGE.ordinal()] = 6;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.IMAGE_PLAY_COMPLETED.ordinal()] = 7;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.BM_BACKGROUND.ordinal()] = 8;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.HIDE_CONTROLS.ordinal()] = 9;
    } catch (NoSuchFieldError nsfe) {
    }
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$EventType[EventType.SEARCH_VOICE.ordinal()] = 10;
    } catch (NoSuchFieldError nsfe) {
    }
  }
}
