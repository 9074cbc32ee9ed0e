package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.utils.TvcEvent;

final class PowerStateSwitchMapHolder {
   static final int[] eventSwitchMap = new int[TvcEvent.values().length];

   static {
      try {
         eventSwitchMap[TvcEvent.TVC_POWER_STATE_CHANGED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         // constant absent from the enum at runtime
      }
   }
}
