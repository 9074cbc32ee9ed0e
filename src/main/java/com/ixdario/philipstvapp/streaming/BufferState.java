/*
 * Lifecycle states for StreamBuffer; its read and write loops run only while the state is ACTIVE.
 */
package com.ixdario.philipstvapp.streaming;

enum BufferState {
    INACTIVE,
    ACTIVE,
    STOP
}
