package com.ixdario.philipstvapp.infra;

/**
 * Category of an event reported to {@link Analytics}.
 */
public enum EventCategory {
    UI_USER_ACTION, CONTROL, CONENT_PUSH, INTENT_PUSH, SEARCH, TAD, DEVICE_SELECTION
}
