package com.ixdario.philipstvapp.services;

/**
 * A queue of tasks that can be started and stopped.
 *
 */
public interface WorkerQueue
{
    /**
     * Starts the worker
     */
    void start();

    /**
     * Add to the queue
     * @param toPost task to run
     */
    void post(Runnable toPost);

    /**
     * Stops the worker
     */
    void stop();

    boolean isAlive();

    void clear();

}
