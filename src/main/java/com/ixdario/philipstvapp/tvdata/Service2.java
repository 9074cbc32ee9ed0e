/*
 * Lifecycle contract for a typed service: init, start, stop and release, plus a ServiceType tag
 * and an active flag.
 */
package com.ixdario.philipstvapp.tvdata;

public interface Service2 {
    public void init();

    public void start();

    public void stop();

    public void release();

    public ServiceType getType();

    public boolean isActive();
}
