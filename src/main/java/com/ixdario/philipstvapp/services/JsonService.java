/*
 * Owns a three-thread pool for JSON HTTP requests as a restartable control point service. start
 * creates the pool when there is none or the old one was shut down, then tells the AppEngine and
 * posts JSON_SERVICE_STARTED. stop shuts the pool down, drops it and tells the AppEngine. The
 * public executor field is null while stopped, which is what isRunning checks.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service that provides the thread pool for JSON requests.
 *
 */
public class JsonService
implements ControlPointService
{
    private static final String TAG = JsonService.class.getSimpleName();

    // Thread pool used to launch HTTP requests.
    public ExecutorService executor = null;

    private final AppEngine appEngine;

    /**
     * Static, so every instance shares it and it reflects whichever instance last started or
     * stopped.
     */
    public static boolean started = false;

    public JsonService(AppEngine appEngine)
    {
        this.appEngine = appEngine;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#getServiceType()
     */
    @Override
    public final ServiceType getServiceType()
    {
        return ServiceType.JSON_SERVICE;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#isRunning()
     */
    @Override
    public final boolean isRunning()
    {
        return executor != null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#isReady()
     */
    @Override
    public final boolean supportsRestart()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#start()
     */
    @Override
    public final void start()
    {

        // A shut-down pool cannot accept tasks, so it is replaced; a live pool is reused, so
        // calling start twice still leaves one pool.
        if(executor == null ||   executor.isShutdown()){
            executor = Executors.newFixedThreadPool(3);
        }

        appEngine.onServiceStarted(this);
        EventBus.post(EventType.JSON_SERVICE_STARTED);

        //Mark Started
        started = true;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#stop()
     */
    @Override
    public final void stop()
    {
        // Shut down the executor.
        if(executor != null && !executor.isShutdown()){
            // shutdownNow interrupts running requests and drops queued ones.
            executor.shutdownNow();
        }

        // Nulled even when the pool was already shut down, so isRunning reports false after any
        // stop.
        executor = null;

        appEngine.onServiceStopped(this);

        //Mark Stopped
        started = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#pause()
     */
    @Override
    public final void onPause() {}

    /*
     * (non-Javadoc)
     *
     * @see com.ixdario.philipstvapp.services.ControlPointService#resume()
     */
    @Override
    public final void onResume() {}

    @Override
    public final void rescan(){

    }
}
