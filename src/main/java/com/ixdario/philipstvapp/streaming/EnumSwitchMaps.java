/*
 * Builds four int tables, each indexed by an enum constant's ordinal(), that map PowerState,
 * OverlayType, ScreenId and EventType values to small consecutive case numbers starting at 1. A
 * switch can read table[value.ordinal()] and branch on that number, so its case labels do not
 * depend on the enum's declaration order. The static initializer fills all the tables once, when
 * the class is first initialized. Any slot it does not assign stays 0, which matches none of the
 * numbers written here.
 */
package com.ixdario.philipstvapp.streaming;

import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.tvdata.PowerState;
import com.ixdario.philipstvapp.tvdata.ScreenId;
import com.ixdario.philipstvapp.utils.EventType;

// Ordinal lookup tables for switches over ConnectionState, OverlayType, ScreenId and AppEvent
final class EnumSwitchMaps
{
  /**
   * Has one slot per PowerState constant. STANDBY reads 1 and ON reads 2 whatever their ordinals
   * are, and every other PowerState constant reads 0.
   */
  static final int[] $SwitchMap$com$ixdario$philipstvapp$tvdata$ConnectionState = new int[PowerState.values().length];
  /**
   * Left unassigned at declaration; the static block allocates this array before it writes any
   * slot.
   */
  static final int[] $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType;
  static final int[] $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId;
  static final int[] $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent;
  
  static
  {
    // Each assignment has its own try so that a NoSuchFieldError, thrown when the named constant
    // is absent from the enum at run time, skips only that entry and leaves its slot at 0 instead
    // of failing class initialization.
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ConnectionState[PowerState.STANDBY.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ConnectionState[PowerState.ON.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // OverlayType numbers run from 1 to 9 in the order VOLUME, TRACK, POWER, MUTE, RECORD,
    // RECORD_STOP, PLAY, PAUSE, SHARE. For example, the slot at PAUSE.ordinal() holds 8.
    $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType = new int[OverlayType.values().length];
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.VOLUME.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.POWER.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.MUTE.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.RECORD.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.RECORD_STOP.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.PLAY.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.PAUSE.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$ccoverlay$OverlayType[OverlayType.SHARE.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    // ScreenId gets 37 case numbers, and the array length follows ScreenId.values().length. For
    // example, index PVR.ordinal() holds 37, so a switch reading this table for a PVR value takes
    // the branch numbered 37; a constant that is not listed reads 0.
    $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId = new int[ScreenId.values().length];
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_PLAYSTATE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_AUTOSHARE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_OPTIONS.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_RECORDINGSTATE.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_SETTINGS.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.TAD_PVR.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.APP.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NETTV.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NETTV_ONLINETV.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NETTV_VOD.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NETTV_PLAYSTATE.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NETTV_BROWSESTATE.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_NA.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.DASHBOARD.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.SKYPE.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.INSTALLATION.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.SETTINGS.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.EPG.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_EXPERIENCE_SETTINGS.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_GREEN_ECO.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_SETUP.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_AV_SETTINGS.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_SOURCE.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.NA_NETWORK_INSTALLATION.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCHEXT.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCHEXT_PLAYSTATE.ordinal()] = 27;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCHEXT_OPTIONS.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.BROWSEUSB_PLAYSTATE.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.BROWSEUSB_BROWSESTATE.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.BROWSEDLNA_PLAYSTATE.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.BROWSEDLNA_BROWSESTATE.ordinal()] = 32;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.BROWSEDLNA_PLAYSTATE_DMP.ordinal()] = 33;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.BROWSEDLNA_PLAYSTATE_DMR_LOADING.ordinal()] = 34;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.TELETEXT.ordinal()] = 35;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WOW_LAN.ordinal()] = 36;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.PVR.ordinal()] = 37;
    } catch (NoSuchFieldError e) {}
    // Despite the AppEvent field name, this table is sized and indexed by EventType. The nine
    // listed event types get 1 to 9; for example, CURRENT_PROGRAMS_UPDATED reads 9, and any
    // unlisted EventType reads 0.
    $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent = new int[EventType.values().length];
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.TAD_STREAMING_ITEM_UPDATED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.ADM_TV_CAPABILITY_ADDED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.AE_TV_SELECTION_CHANGE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.ADM_TV_CAPABILITY_LOST.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.HIDE_CONTROLS.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.TAD_NOWPLAYING_ITEM_UPDATED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.TV_VOLUME_UPDATED.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.ADM_TAD_CAPABILITY_LOST.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$utils$AppEvent[EventType.CURRENT_PROGRAMS_UPDATED.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
  }
}
