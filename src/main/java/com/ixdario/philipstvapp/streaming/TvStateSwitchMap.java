package com.ixdario.philipstvapp.streaming;

import com.ixdario.philipstvapp.tvdata.ScreenId;

// Ordinal lookup table for switches over ScreenId
final class TvStateSwitchMap
{
  static final int[] $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId = new int[ScreenId.values().length];
  
  static
  {
    try {
      // Case numbers 1..6 follow the case order of TadRemoteAdapter.getContextType(). Ordinals
      // left at 0, such as WATCH_BC_RECORDINGSTATE, take no case, and a missing constant's
      // NoSuchFieldError skips only its own entry.
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_AUTOSHARE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_OPTIONS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_SETTINGS.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.WATCH_BC_PLAYSTATE.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$ixdario$philipstvapp$tvdata$ScreenId[ScreenId.PVR.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
  }
}
