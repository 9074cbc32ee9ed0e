/*
 * Callback for docking status changes. The animate flag is passed with each new status.
 */
package com.ixdario.philipstvapp.base;

public interface DockingListener {
	void onDockingStatusChanged(DockingStatus newStatus, boolean animate);
}
