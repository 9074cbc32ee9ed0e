package com.ixdario.philipstvapp.simplyshare;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of the DLNA browse executor: browse requests wait here, in the order they were made.
 */
final class WorkQueue extends LinkedBlockingQueue<Runnable> {
}
