/*
 * Runs a background loop that pulls an HTTP stream into the proxy's shared StreamBuffer, driven by
 * a small ConnectState machine. The control methods are synchronized on the thread and change the
 * state only from an expected state. They then interrupt the loop so it reads the new state at
 * once instead of waiting out its one-second wait. run idles while there is no url or the state is
 * not START_STREAM. Otherwise it calls executeConnection again and again; that method resets the
 * buffer, copies bytes until the state changes or the input ends, and returns a code that decides
 * whether run retries, waits or gives up. setUrl must be called before the thread will connect.
 */
package com.ixdario.philipstvapp.streaming;

import android.util.Log;

import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.AuthConfig;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import com.ixdario.philipstvapp.utils.Checks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NonWritableChannelException;

final class StreamThread extends Thread
{
    /**
     * Owning proxy; it supplies the buffer, playback state, error posting and the unreachable-host
     * counter.
     */
    final StreamProxy service;
    /**
     * Ends run only when checked at the top of the outer loop.
     */
    boolean stopRequested = false;
    /**
     * Guarded by this thread object's monitor; reads and writes go through the synchronized
     * helpers or synchronized blocks.
     */
    private ConnectState state = ConnectState.WAITING;
    /**
     * Null means nothing to stream; run keeps waiting until it is set.
     */
    private String url = null;

    public StreamThread(StreamProxy service, String threadName)
    {
        super();
        this.service = service;
        setName(threadName);
    }

    /**
     * Does nothing unless the current state equals expected, so callers can chain several
     * transitions and only the matching one applies. For example, stopStreaming from START_STREAM
     * skips its first call, which expects RESTART_STREAM, and its second call moves the state to
     * STOP_STREAM.
     */
    private synchronized void changeState(ConnectState expected, ConnectState next)
    {
        if (state.equals(expected))
        {
            Log.d(StreamProxy.TAG, "TVThreadState." + state + " -> " + next);
            state = next;
        }
    }

    private synchronized boolean isInState(ConnectState expected)
    {
        return state.equals(expected);
    }

    /**
     * Opens one GET connection and, on a 2xx reply, streams the body into the buffer. Returns the
     * HTTP code, or on an exception: -1 for a bad URL, -2 for an illegal argument, -3 for an
     * unsupported operation, 1, 2 or 4 for the channel exceptions, 6 when an IOException message
     * contains EHOSTUNREACH, and 5 for other IOExceptions.
     */
    private int executeConnection(String toExecute)
    {
        HttpURLConnection urlCon = null;
        InputStream inStream = null;
        try
        {
            // Open a connection
            URL urlObj = new URL(toExecute);
            urlCon = (HttpURLConnection) urlObj.openConnection();

            urlCon.setConnectTimeout(10000);
            urlCon.setReadTimeout(10000);
            urlCon.setAllowUserInteraction(false);
            urlCon.setInstanceFollowRedirects(true);
            urlCon.setRequestMethod("GET");
            String agent = AppUtils.getUserAgent();
            urlCon.setRequestProperty("User-Agent", agent);
            urlCon.connect();
            int code = urlCon.getResponseCode();

            // Anything outside 200–299, such as 404 or 503, lands here; the error body is read
            // into one string and posted to the proxy as error 7.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE)
            {
                Log.d(StreamProxy.TAG, "executeTVConnection:TV Streaming Error:" + code + ":" + urlCon.getResponseMessage());
                InputStream in = urlCon.getErrorStream();
                // Without an error body the error is posted with an empty message and the code is
                // returned at once.
                if (in == null)
                {
                    service.postError(7, "");
                    return code;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, AuthConfig.UTF_8));

                StringBuilder result = new StringBuilder();
                try
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }
                }
                finally
                {
                    reader.close();
                }

                String errorMsg = result.toString();

                service.postError(7, errorMsg);
            }
            else
            {
                // A user-agent containing "=true" selects the "Low" label for the success event;
                // any other agent selects "High".
                if(agent.contains("=true")){
                	Analytics.trackEvent(EventCategory.TAD,
                            EventAction.TAD_SUCCESS,"Low", code);
                }
                else{
                	Analytics.trackEvent(EventCategory.TAD,
                            EventAction.TAD_SUCCESS,"High", code);
                }

                inStream = urlCon.getInputStream();

                // Reset the buffer and mark it active for the new stream
                StreamBuffer buffer = service.buffer;
                // Positions and the byte total are cleared before the buffer is marked ACTIVE, and
                // count is bumped. notifyAll then wakes threads waiting on the buffer's array
                // monitor so they see the new stream.
                buffer.writePos = 0;
                buffer.resetTotalBytes();
                buffer.seekPos = 0;
                buffer.readPos = 0;
                buffer.state = BufferState.ACTIVE;
                buffer.count++;
                synchronized (buffer.buffer)
                {
                    buffer.buffer.notifyAll();
                }

                int bytesRead = 0;
                try
                {
                    // Copies chunks until a control method changes the state or
                    // writeFromInputStream returns a negative value at end of input. An
                    // IndexOutOfBoundsException from one chunk is logged and the copying
                    // continues.
                    while (isInState(ConnectState.START_STREAM))
                    {
                        try
                        {
                            bytesRead = service.buffer.writeFromInputStream(inStream);
                            if (bytesRead < 0)
                            {
                                break;
                            }
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            Log.d(StreamProxy.TAG, "executeTVConnection-Fetch:IndexOutOfBoundsException:" + e.getMessage());
                        }
                    }
                } // Catch any IOExceptions here
                catch (IOException e)
                {
                    Log.d(StreamProxy.TAG, "executeTVConnection-Fetch:IOException:" + e.getMessage());
                }

                // Mark the buffer inactive and reset its positions
                buffer = service.buffer;
                // Whether copying ended by a state change, end of input or an IOException, the
                // buffer is marked INACTIVE and waiters are woken before the positions are zeroed.
                buffer.state = BufferState.INACTIVE;
                synchronized (buffer.buffer)
                {
                    buffer.buffer.notifyAll();
                }
                buffer.writePos = 0;
                buffer.seekPos = 0;
                buffer.readPos = 0;
            }
            return code;
        }
        catch (MalformedURLException e)
        {
            Log.d(StreamProxy.TAG, "executeTVConnection:MalformedURLException:" + e.getMessage());
            return -1;
        }
        catch (IllegalArgumentException e)
        {
            Log.d(StreamProxy.TAG, "executeTVConnection:IllegalArgumentException:" + e.getMessage());
            return -2;
        }
        catch (UnsupportedOperationException e)
        {
            Log.d(StreamProxy.TAG, "executeTVConnection:UnsupportedOperationException:" + e.getMessage());
            return -3;
        }
        catch (AsynchronousCloseException e)
        {
            Log.d(StreamProxy.TAG, "executeTVConnection:AsynchronousCloseException:" + e.getMessage());
            return 1;
        }
        catch (ClosedChannelException e)
        {
            Log.d(StreamProxy.TAG, "executeTVConnection:ClosedChannelException:" + e.getMessage());
            return 2;
        }
        catch (NonWritableChannelException e)
        {
            Log.d(StreamProxy.TAG, "executeTVConnection:NonWritableChannelException:" + e.getMessage());
            return 4;
        }
        catch (IOException e)
        {
            return (e.getMessage() != null && e.getMessage().contains("EHOSTUNREACH")) ? 6 : 5;
        }
        finally
        {
            // Runs on every return path, including the error-status branch, so an opened
            // connection is always disconnected.
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                    Log.d(StreamProxy.TAG, "executeTVConnection:IOException:" + e.getMessage());
                }
            }
            if (urlCon != null)
            {
                urlCon.disconnect();
            }
        }
    }

    /**
     * Stops the stream, can be restarted by calling startStreaming.
     */
    public synchronized void stopStreaming()
    {
        Log.d(StreamProxy.TAG, "stopStreaming:" + service.getState() + ":" + url);
        // Either running state moves to STOP_STREAM, while WAITING and STOP_STREAM stay as they
        // are. Clearing url keeps run from reconnecting until setUrl is called again, and the
        // interrupt cuts short a wait or sleep in run.
        changeState(ConnectState.RESTART_STREAM, ConnectState.STOP_STREAM);
        changeState(ConnectState.START_STREAM, ConnectState.STOP_STREAM);
        url = null;
        interrupt();
    }

    /**
     * Set the url to stream to
     * @param tvUrl
     */
    public synchronized void setUrl(String tvUrl)
    {
        url = tvUrl;
    }

    /**
     * Retries to stream to the url, but only if the stream is not already running
     */
    public synchronized void retryStreaming()
    {
        // Does nothing while a stream is running or about to restart.
        if (isInState(ConnectState.START_STREAM) || isInState(ConnectState.RESTART_STREAM))
        {
            Log.d(StreamProxy.TAG, "retryTVStreaming not required:" + url);
            return;
        }

        Log.d(StreamProxy.TAG, "retryTVStreaming:" + service.getState() + ":" + url);
        PlaybackState ps = service.getState();

        // Asserts through Checks.verify that the proxy's playback state is INIT or STOPPING.
        Checks.verify(StreamProxy.TAG, ps == PlaybackState.INIT || ps == PlaybackState.STOPPING);

        // WAITING becomes START_STREAM, and STOP_STREAM becomes RESTART_STREAM, so a stop that run
        // has not yet processed turns into a restart.
        changeState(ConnectState.WAITING, ConnectState.START_STREAM);
        changeState(ConnectState.STOP_STREAM, ConnectState.RESTART_STREAM);
        interrupt();
    }

    /**
     * Starts to stream to the given url
     */
    public synchronized void startStreaming()
    {
        Log.d(StreamProxy.TAG, "startStreaming:" + service.getState() + '/' + state + ':' + url);

        PlaybackState ps = service.getState();

        // Unlike retryStreaming, an already running START_STREAM also passes this check; neither
        // transition below matches it, so only the interrupt happens.
        Checks.verify(StreamProxy.TAG, ps == PlaybackState.INIT || ps == PlaybackState.STOPPING || isInState(ConnectState.START_STREAM));

        changeState(ConnectState.WAITING, ConnectState.START_STREAM);
        changeState(ConnectState.STOP_STREAM, ConnectState.RESTART_STREAM);
        interrupt();
    }

    /**
     * Restarts the streaming thread, and starts to stream to the previous url
     */
    public synchronized void restartStreaming()
    {
        Log.d(StreamProxy.TAG, "restartStreaming:" + service.getState() + ":" + url);
        // Order matters: STOP_STREAM or START_STREAM becomes RESTART_STREAM first, then WAITING
        // becomes START_STREAM, and no state moves twice. RESTART_STREAM ends the copy loop in
        // executeConnection, and run then promotes it and reconnects to the same url.
        changeState(ConnectState.STOP_STREAM, ConnectState.RESTART_STREAM);
        changeState(ConnectState.START_STREAM, ConnectState.RESTART_STREAM);
        changeState(ConnectState.WAITING, ConnectState.START_STREAM);
        interrupt();
    }

    @Override
    public void run()
    {
        String lURL = null;

        while (!stopRequested)
        {
            synchronized (this)
            {
                // A pending restart is promoted to START_STREAM here, inside the monitor, so the
                // connect loop below picks it up.
                if (isInState(ConnectState.RESTART_STREAM))
                {
                    changeState(ConnectState.RESTART_STREAM, ConnectState.START_STREAM);
                }

                // Waits up to one second at a time. wait releases the monitor so the control
                // methods can run, and their interrupt cuts the wait short.
                if (url == null || !isInState(ConnectState.START_STREAM))
                {
                    try
                    {
                        Log.d(StreamProxy.TAG, "TVConnectThread waiting:" + state);

                        if (!stopRequested)
                        {
                            this.wait(1000);
                        }
                        continue;

                    }
                    catch (InterruptedException e)
                    {
                        Log.d(StreamProxy.TAG, "TVConnectThread wakeup:" + state);
                        continue;
                    }
                }
            }

            // The state is checked on each pass, so a stop or restart from another thread ends the
            // reconnect loop.
            while (isInState(ConnectState.START_STREAM))
            {
                synchronized (this)
                {
                    // The url is copied under the lock because setUrl and stopStreaming change it
                    // from other threads.
                    lURL = this.url;
                }

                int ec = executeConnection(lURL);

                /*
                   * Some kind of error occurred, just stop and wait for a retry
                   */
                if (ec >= 500)
                {
                    /* All internal server errors */
                    changeState(ConnectState.START_STREAM, ConnectState.WAITING);
                    break;
                }
                else if (ec >= 400)
                {
                    // 4xx replies, like 5xx, send the thread back to WAITING until a retry or
                    // restart.
                    changeState(ConnectState.START_STREAM, ConnectState.WAITING);
                    break;
                }
                else if (ec == 6)
                {
                    /* EHOSTUNREACH error */
                    int failures;
                    // The proxy's sessionBytes field counts unreachable-host results under the
                    // proxy's lock. On the third result the no-route event and error 6 are posted
                    // and the state goes back to WAITING; before that the loop sleeps one second
                    // and reconnects.
                    synchronized (service)
                    {
                        service.sessionBytes++;
                        failures = service.sessionBytes;
                    }
                    if (failures >= 3)
                    {
                        EventBus.post(EventType.TAD_STREAM_NO_ROUTE_ERROR, lURL);
                        service.postError(6, null);
                        changeState(ConnectState.START_STREAM, ConnectState.WAITING);
                        break;
                    }
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                    continue;
                }
                else if (ec < 100)
                {
                    // Other exception codes below 100 retry after a one-second pause; an interrupt
                    // during the pause leaves the loop so the new state is read.
                    try
                    {
                        // Give it a second before trying to execute again
                        Thread.sleep(1000);
                        continue;
                    }
                    catch (InterruptedException e)
                    {
                        // Interrupted: leave the loop and re-check the state
                    }
                    break;
                }

                // Reached for codes 100–399, once a stream or error body has been handled; a state
                // changed meanwhile ends this loop through its condition.
                if (!isInState(ConnectState.START_STREAM))
                {
                    continue;
                }

                // Once the session check is posted, service.enabled decides between reconnecting
                // at once and going back to WAITING.
                service.postSessionCheck();
                if (service.enabled)
                {
                    /*
                     * Do not change the state and just start the connection again.
                     */
                    continue;
                }
                else
                {
                    changeState(ConnectState.START_STREAM, ConnectState.WAITING);
                    break;
                }
            }

            // A stop requested while connecting or streaming is completed here: the state returns
            // to WAITING and the proxy's buffer is stopped.
            if (isInState(ConnectState.STOP_STREAM))
            {
                changeState(ConnectState.STOP_STREAM, ConnectState.WAITING);
                service.buffer.stop();
            }
        }
    }
}
