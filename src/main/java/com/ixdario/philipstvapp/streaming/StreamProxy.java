/*
 * Runs a loopback proxy. start opens a server socket on a system-chosen local port with a 10 s
 * accept timeout and launches a ClientHandler and a StreamThread, both constructed with this
 * proxy. A PlaybackState tracks the lifecycle: INIT to STARTING on start, then through STOPPING
 * back to INIT on stop, and most methods synchronize on the proxy. Callbacks reach the caller's
 * Handler as posted Runnables. getStreamUrl builds the player's address from the socket's port and
 * sessionId, which reconnect increments.
 */
package com.ixdario.philipstvapp.streaming;

import android.os.Handler;

import com.ixdario.philipstvapp.utils.Checks;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class StreamProxy {
   final Handler handler;
    final StreamBuffer buffer;
    int port;
   boolean paused;
   boolean enabled;
   int sessionBytes;
   StatusListener session;
    /**
     * The first path segment of the stream URL; reconnect increments it so each new session gets a
     * distinct URL.
     */
    int sessionId;
    static final String TAG = StreamProxy.class.getSimpleName();
   ServerSocket serverSocket;
   private StreamThread connectThread;
   private ClientHandler proxyThread;
   private PlaybackState state;

   StreamProxy(Handler handler) {
      buffer = new StreamBuffer();
      port = 0;
      paused = false;
      enabled = true;
      sessionBytes = 0;
      sessionId = 0;
      state = PlaybackState.INIT;
      this.handler = handler;
   }

   /**
    * Delivers the code and message on the handler's thread through a DeferredCallback rather than
    * calling back on the current thread.
    */
   synchronized void postError(int code, String message) {
      handler.post(new DeferredCallback(this, code, message));
   }

   private synchronized void setState(PlaybackState state) {
      new StringBuilder("setProxyState:(").append(this.state).append(") -> ").append(state);
      this.state = state;
   }

   /**
    * A compare-and-set: the transition happens only when the current state equals fromState, and
    * otherwise the call does nothing.
    */
   synchronized void changeState(PlaybackState fromState, PlaybackState toState) {
      new StringBuilder("setProxyState:fromState:").append(fromState).append(",toState:").append(toState);
      if(this.state.equals(fromState)) {
         new StringBuilder("MyState.").append(this.state).append(" -> ").append(toState);
         this.state = toState;
      }
   }

   void postSessionCheck() {
      this.handler.post(new SessionCheckTask(this));
   }

   final synchronized PlaybackState getState() {
      return this.state;
   }

   final synchronized void notifyStateChanged() {
      this.handler.post(new SessionResetTask(this));
   }

   void postSessionSync() {
      this.handler.post(new SessionSyncTask(this));
   }

   /**
    * Does nothing in INIT. Teardown marks STOPPING, stops the connect thread's streaming and
    * closes the socket so a pending accept fails. It then stops the buffer to wake blocked readers
    * and writers, and flags, interrupts and joins each thread for at most 100 ms before returning
    * to INIT. A thread may still be running when this returns.
    */
   public final synchronized void stop() {
      if(state != PlaybackState.INIT) {
         this.setState(PlaybackState.STOPPING);
         if (this.connectThread != null) {
            this.connectThread.stopStreaming();
         }

         try {
            if(this.serverSocket != null) {
               this.serverSocket.close();
            }
         } catch (IOException e) {
            new StringBuilder("IOException:").append(e.getMessage());
         } finally {
            this.serverSocket = null;
         }

         this.buffer.stop();
         if(this.proxyThread != null) {
            this.proxyThread.stopRequested = true;
            this.proxyThread.interrupt();

            try {
               this.proxyThread.join(100L);
            } catch (InterruptedException e) {
               new StringBuilder("InterruptedException:").append(e.getMessage());
            } finally {
               this.proxyThread = null;
            }
         }

         if(this.connectThread != null) {
            this.connectThread.stopRequested = true;
            this.connectThread.interrupt();

            try {
               this.connectThread.join(100L);
            } catch (InterruptedException e) {
               new StringBuilder("InterruptedException:").append(e.getMessage());
            } finally {
               this.connectThread = null;
            }
         }

         this.state = PlaybackState.INIT;
      }
   }

   public final synchronized String getStreamUrl() {
      String url = null;
      if(state != PlaybackState.INIT && serverSocket != null) {
         // A loopback URL built from the listening port, with the current sessionId as the first
         // path segment.
         url = "http://127.0.0.1:" + this.serverSocket.getLocalPort() + "/" + this.sessionId + "/tadstream.ts";
      }

      return url;
   }

   public final synchronized void setTarget(String url) {
      if(this.connectThread != null) {
         this.connectThread.setUrl(url);
      }

   }

   /**
    * Requires INIT. Port 0 lets the system pick a free port, and backlog 0 uses the default.
    */
   public final synchronized void start() {
      Checks.check(TAG, state == PlaybackState.INIT);

      try {
         this.serverSocket = new ServerSocket(0, 0, InetAddress.getByAddress(new byte[]{(byte)127, (byte)0, (byte)0, (byte)1}));
         if (this.serverSocket != null) {
               try {
                  this.serverSocket.setSoTimeout(10000);
               } catch (SocketException e) {
                  new StringBuilder("SocketException to set timeout:").append(e.getMessage());
               }

               this.setState(PlaybackState.STARTING);
               this.proxyThread = new ClientHandler(this, "TADStreamProxyThread");
               this.proxyThread.start();
               this.connectThread = new StreamThread(this, "TVConnectThread");
               this.connectThread.start();
         }
      } catch (UnknownHostException e) {
         new StringBuilder("UnknownHostException for 127.0.0.1?").append(e.getMessage());
      } catch (IOException e) {
         new StringBuilder("IOException in creating ServerSocket").append(e.getMessage());
      } finally {
         // Clean up if the proxy could not be started
         if (this.state == PlaybackState.INIT) {
            // stop ignores INIT, so the state is moved to STOPPING first so that stop releases
            // anything that was partly set up.
            this.setState(PlaybackState.STOPPING);
            this.stop();
         }

      }

   }

   /**
    * Reads the state without the proxy's lock, unlike getState.
    */
   public final boolean isActive() {
      return this.state != PlaybackState.INIT;
   }

   /**
    * Requires a connect thread. It zeroes the byte count and bumps sessionId before restarting, so
    * URLs fetched afterwards name the new session.
    */
   public final synchronized void reconnect() {
      Checks.checkNotNull(TAG, this.connectThread);
      this.sessionBytes = 0;
      ++this.sessionId;
      this.connectThread.startStreaming();
   }

   /**
    * Empties the buffer by stopping it, which leaves its state at STOP, and asks the connect
    * thread to restart.
    */
   public final synchronized void clearStream() {
      this.sessionBytes = 0;
      this.buffer.stop();
      if(this.connectThread != null) {
         this.connectThread.restartStreaming();
      }
   }

   public final synchronized void connect() {
      Checks.checkNotNull(TAG, this.connectThread);
      this.connectThread.retryStreaming();
   }

   /**
    * Like clearStream, but it ends streaming on the connect thread instead of restarting it.
    */
   public final synchronized void reset() {
      this.sessionBytes = 0;
      this.buffer.stop();
      if (this.connectThread != null) {
            this.connectThread.stopStreaming();
      }
   }
}
