/*
 * Starts, posts to and stops ManagedThreadPool workers directly, checking that a live worker runs
 * posted tasks in posting order and that a stopped worker runs none and is no longer alive.
 */
package com.ixdario.philipstvapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppEngine does not compile yet (see the w5 report); these test the worker queue its data service
 * (CutvService's databases) runs every task on: ManagedThreadPool.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEngineTest {

    @Test
    public void startedWorkerRunsPostedTasksInOrder() throws Exception {
        ManagedThreadPool worker = new ManagedThreadPool("test", 16);
        worker.start();
        // StringBuffer is synchronized, as the worker thread appends and the test thread reads.
        final StringBuffer order = new StringBuffer();
        // One count per task; the await gives up after 5 seconds, so a stuck worker fails the test
        // instead of hanging it.
        final CountDownLatch done = new CountDownLatch(3);
        for (final String name : new String[] {"a", "b", "c"}) {
            worker.post(new Runnable() {
                @Override public void run() {
                    order.append(name);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("abc", order.toString());
        assertTrue(worker.isAlive());
        worker.stop();
    }

    @Test
    public void stoppedWorkerDropsTasks() throws Exception {
        ManagedThreadPool worker = new ManagedThreadPool("test", 16);
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = new Runnable() {
            @Override public void run() {
                runs.incrementAndGet();
            }
        };
        // Posted once before start and once after stop; the expected zero runs means neither is
        // run.
        worker.post(task);
        worker.start();
        worker.stop();
        worker.post(task);
        // Gives the worker thread time to end, and to run anything it still would.
        Thread.sleep(200);
        assertFalse(worker.isAlive());
        assertEquals(0, runs.get());
    }
}
