/*
 * Enum with three program states: NONE, ONGOING and SCHEDULED.
 */
package com.ixdario.philipstvapp.tvguide;

public enum ProgramStatus {
    NONE,
    ONGOING,
    SCHEDULED
}
