/*
 * Body of the manager's init thread. It calls initializeNsd every five seconds until the engine
 * runs or the manager is stopped, then clears the manager's initThread field.
 */
package com.ixdario.philipstvapp.services;

final class DiscoveryInitRunnable implements Runnable
{
    final NsdDeviceManager owner;

    DiscoveryInitRunnable(NsdDeviceManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new StringBuilder("InitThread run: ").append(owner.stopped).append(" ").append(owner.engine.isRunning());
        // Retry initialization every five seconds until the engine runs or the manager is stopped
        while (!owner.stopped && !owner.engine.isRunning()) {

            owner.initializeNsd();

            try {
                // An interrupt only cuts the current wait short, and the loop carries on.
                Thread.sleep(5000);

            } catch (InterruptedException e) {
                new StringBuilder("Interrupted Exception:").append(e.getMessage());
            }
            new StringBuilder("InitThread run: ").append(owner.stopped).append(" ").append(owner.engine.isRunning());
        }
        // Clearing the field lets a later startInitThread call create a new thread.
        owner.initThread = null;
    }
}
