/*
 * Tells what is to be done with a recording: nothing, add, update or delete.
 */
package com.ixdario.philipstvapp.model;
public enum RecordingAction {
    NONE, ADD, UPDATE, DELETE
}
