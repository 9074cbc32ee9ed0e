/*
 * Builds a lookup table indexed by EventType ordinal in which GN_AUTH_TOKEN_FAILED holds 1 and
 * every other constant keeps the default 0.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.utils.EventType;

final class EventTypeSwitchMap {
    static final int[] map = new int[EventType.values().length];

    static {
        try {
            EventTypeSwitchMap.map[EventType.GN_AUTH_TOKEN_FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
