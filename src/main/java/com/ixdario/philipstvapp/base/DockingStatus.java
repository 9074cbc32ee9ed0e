/*
 * The three docking states, passed to DockingListener and BasePlayerFragment.setDockingStatus.
 */
package com.ixdario.philipstvapp.base;

public enum DockingStatus {
	PS_OPENED,
	PS_DOCKED,
	PS_CLOSED
}
