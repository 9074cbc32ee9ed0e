package com.ixdario.philipstvapp.model;

/**
 * Single constant, so a switch over this type has one case.
 */
public enum LaunchType {
    INTENT	// Uses Intent
}
