/*
 * Lookup tables that map OverlayType and EventType constants to fixed case numbers, so code can
 * switch on table[value.ordinal()] with stable labels whatever the enum order. Each table is sized
 * from its enum's current length and filled once during class initialization. Constants not listed
 * keep 0, which matches none of the listed numbers; overlayTypeMap uses 1 to 12 and eventTypeMap
 * uses 1 to 19.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.utils.EventType;

/**
 * Utility class.
 */
final class SwitchMapHolder2 {

  /**
   * Created in the field initializer, which runs before the static block, so the array exists when
   * the first entry is written.
   */
  static final int[] overlayTypeMap = new int[OverlayType.values().length];
  /**
   * Assigned in the static block after every overlay entry; being final, it is set exactly once.
   */
  static final int[] eventTypeMap;

  static {
    // Each entry has its own try, so a constant missing from the enum at run time throws
    // NoSuchFieldError, leaves only that slot at 0, and lets the remaining entries and class
    // loading go on.
    try {
      overlayTypeMap[OverlayType.PLAYLIST.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.SUBTITLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.VOLUME.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.PLAY.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.PAUSE.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.MUTE.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.NEXT.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.PREVIOUS.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.SHUFFLE.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.POWER.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.ROTATE.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      overlayTypeMap[OverlayType.TRACK.ordinal()] = 12;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    // Sized from EventType at load time; EventType constants not listed below keep slot value 0.
    eventTypeMap = new int[EventType.values().length];
    try {
      eventTypeMap[EventType.DLNA_CURRENR_RENDERER_MUTE_VALUE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_CURRENR_RENDERER_VOLUME.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.SUBTITLE_INFO_RECIEVED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.RCS_SUBTITLE_INFO_RECIEVED.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.UPDATE_LAST_PLAYBAC_POSITION.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.CURRENT_AV_OBJECT.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.CURRENT_SUBTITLE_INFO.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.PREVIEW_IMAGE_DOWNLOADED.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_PLAY_POSITION_CHANGED.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_RENDERER_PLAYBACK_ERROR.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_RENDERER_PLAYBACK_SUCCESS.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_DEVICE_UPDATE.ordinal()] = 12;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.ADM_DMR_CAPABILITY_LOST.ordinal()] = 13;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_PLAYLIST_PUSH_FAILED.ordinal()] = 14;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.HIDE_CONTROLS.ordinal()] = 15;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.DLNA_PLAY_NEXT.ordinal()] = 16;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.GET_TRANSFORM_ARRAY_NULL.ordinal()] = 17;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.ROTATE_INFO.ordinal()] = 18;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
    try {
      eventTypeMap[EventType.ADM_TV_CAPABILITY_ADDED.ordinal()] = 19;
    } catch (NoSuchFieldError e) {
      // Do Nothing
    }
  }
}
