/*
 * Package-private enum of three pull phases: pull, release and released.
 */
package com.ixdario.philipstvapp.framework;

enum PullPhase {
    PULL, RELEASE, RELEASED,
}
