/*
 * Builds a table indexed by EventType ordinal in which TVC_POWER_STATE_CHANGED maps to 1 and every
 * other event to 0, for switch dispatch. A NoSuchFieldError is caught so the class still loads if
 * that constant is absent.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.utils.EventType;

final class PowerStateSwitchMapHolder {
   static final int[] eventSwitchMap = new int[EventType.values().length];

   static {
      try {
         eventSwitchMap[EventType.TVC_POWER_STATE_CHANGED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         // constant absent from the enum at runtime
      }
   }
}
