/*
 * Maps each PlayerState ordinal to a case number: 1 for UNINITIALIZED, 2 for PAUSED, 3 for ERROR
 * and 4 for STARTED. Any other state keeps 0.
 */
package com.ixdario.philipstvapp.simplyshare;

final class PlayerStateSwitchMap
{
  static final int[] $SwitchMap$com$ixdario$philipstvapp$simplyshare$PlayerState = new int[PlayerState.values().length];
  
  static
  {
    // Each assignment catches NoSuchFieldError, so a constant that is absent at run time leaves
    // its slot at 0 instead of failing class initialization.
    try
    {
      $SwitchMap$com$ixdario$philipstvapp$simplyshare$PlayerState[PlayerState.UNINITIALIZED.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1) {}
    try
    {
      $SwitchMap$com$ixdario$philipstvapp$simplyshare$PlayerState[PlayerState.PAUSED.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2) {}
    try
    {
      $SwitchMap$com$ixdario$philipstvapp$simplyshare$PlayerState[PlayerState.ERROR.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError3) {}
    try
    {
      $SwitchMap$com$ixdario$philipstvapp$simplyshare$PlayerState[PlayerState.STARTED.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError4) {}
  }
}
