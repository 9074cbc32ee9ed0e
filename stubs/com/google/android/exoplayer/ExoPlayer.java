// Stand-in for the player of ExoPlayer 1.x (com.google.android.exoplayer, obfuscated outside SDK, not served):
// only the calls the app makes, under their obfuscated names: a(boolean) play when ready, a(long) seek,
// d() release. It reads the MPEG transport stream the app hands it over HTTP (with the app's user agent) on a
// thread of its own, checks its 188-byte packets and takes the stream's time from their PCRs: the stream plays on
// that clock once BUFFER_MS of it are read ahead of the play position, buffers again when the stream falls behind
// and ends when the stream has ended and is played out. Nothing is decoded or drawn. States (1 idle, 2 preparing,
// 3 buffering, 4 ready, 5 ended) and errors (e_2 caused by e.r: an HTTP error status with its body, e.q: not a
// transport stream, e.p: the stream cannot be reached or stops) reach the listener on the thread that made the
// player, as ExoPlayer delivers them.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.e.p;
import com.google.android.exoplayer.e.q;
import com.google.android.exoplayer.e.r;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class ExoPlayer {

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(e_2 error);

        void onVideoSizeChanged(int width, int height);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** How much of the stream (ms of its clock) is read ahead of the play position before it plays. */
    static final long BUFFER_MS = 1000;
    /** How long the stream may send nothing before the player gives it up (ms). */
    static final long STALL_MS = 10000;
    private static final int PACKET = 188;
    private static final int POLL_MS = 100;

    private final Listener listener;
    private final Handler events;
    private Reader reader;
    private boolean playWhenReady = false;
    private int state = STATE_IDLE;
    private long seekPosition = 0;

    public ExoPlayer(Listener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        events = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Opens the stream with the given user agent and starts reading it. */
    public synchronized void prepare(Context context, Uri uri, String userAgent, Surface surface) {
        d();
        reader = new Reader(uri, userAgent, seekPosition);
        seekPosition = 0;
        setState(STATE_PREPARING);
        reader.start();
    }

    /** Nothing is drawn: the surface is not used. */
    public void setSurface(Surface surface) {
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    /** setPlayWhenReady: the stream's clock runs while ready and playing. */
    public synchronized void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (reader != null) {
                reader.clock(playWhenReady && state == STATE_READY);
            }
            report();
        }
    }

    /** seekTo, in milliseconds of the stream's clock; kept for the next prepare when none is open. */
    public synchronized void a(long positionMs) {
        if (reader != null) {
            reader.seek(positionMs);
        } else {
            seekPosition = positionMs;
        }
    }

    /** release */
    public synchronized void d() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            report();
        }
    }

    private void report() {
        final boolean play = playWhenReady;
        final int reported = state;
        events.post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayerStateChanged(play, reported);
            }
        });
    }

    private synchronized void fail(Reader from, final Exception cause) {
        if (reader == from) {
            reader.close();
            reader = null;
            state = STATE_IDLE;
            events.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerError(new e_2(cause));
                }
            });
        }
    }

    /** Reads the stream and keeps its clock: how far it is read (PCR) and where it plays. */
    private final class Reader extends Thread {
        private final Uri uri;
        private final String userAgent;
        private volatile boolean closed = false;
        private HttpURLConnection connection;
        private long firstPcr = -1;
        /** The stream's time read so far and the play position, in ms from its first PCR. */
        private long readMs = 0;
        private long playFrom;
        /** When the clock started at playFrom (ms, this machine's clock); -1 while it stands. */
        private long clockStart = -1;
        private boolean ended = false;

        Reader(Uri uri, String userAgent, long position) {
            super("ExoPlayerReader");
            this.uri = uri;
            this.userAgent = userAgent;
            this.playFrom = position;
        }

        void close() {
            closed = true;
            interrupt();
            HttpURLConnection open = connection;
            if (open != null) {
                open.disconnect();
            }
        }

        /** Starts or stops the clock (called holding the player's lock). */
        void clock(boolean run) {
            long now = System.currentTimeMillis();
            if (run && clockStart < 0) {
                clockStart = now;
            } else if (!run && clockStart >= 0) {
                playFrom = position(now);
                clockStart = -1;
            }
        }

        void seek(long positionMs) {
            playFrom = positionMs;
            clockStart = clockStart >= 0 ? System.currentTimeMillis() : -1;
        }

        private long position(long now) {
            long played = clockStart >= 0 ? playFrom + now - clockStart : playFrom;
            return Math.min(played, readMs);
        }

        /** Moves the state on from what was read and the clock (called holding the player's lock). */
        private void advance() {
            if (closed) {
                return;
            }
            long now = System.currentTimeMillis();
            long position = position(now);
            if (state == STATE_PREPARING || state == STATE_BUFFERING) {
                if (readMs - position >= BUFFER_MS || ended) {
                    setState(STATE_READY);
                    clock(playWhenReady);
                } else {
                    setState(STATE_BUFFERING);
                }
            } else if (state == STATE_READY && clockStart >= 0 && position >= readMs) {
                clock(false);
                setState(ended ? STATE_ENDED : STATE_BUFFERING);
            }
        }

        /** The PCR of a packet with one (90 kHz), else -1. */
        private long pcr(byte[] packet) {
            boolean adaptation = (packet[3] & 0x20) != 0;
            if (!adaptation || (packet[4] & 0xff) < 7 || (packet[5] & 0x10) == 0) {
                return -1;
            }
            return ((packet[6] & 0xffL) << 25) | ((packet[7] & 0xffL) << 17) | ((packet[8] & 0xffL) << 9)
                    | ((packet[9] & 0xffL) << 1) | ((packet[10] & 0x80L) >> 7);
        }

        /** Reads a whole packet; false at the end of the stream. Waits out read timeouts up to STALL_MS. */
        private boolean readPacket(InputStream in, byte[] packet) throws IOException {
            int got = 0;
            long stalled = System.currentTimeMillis();
            while (got < PACKET) {
                int n;
                try {
                    n = in.read(packet, got, PACKET - got);
                } catch (SocketTimeoutException e) {
                    if (closed) {
                        return false;
                    }
                    synchronized (ExoPlayer.this) {
                        advance();
                    }
                    if (System.currentTimeMillis() - stalled > STALL_MS) {
                        throw new p("The stream stopped: " + uri, e);
                    }
                    continue;
                }
                if (n < 0) {
                    return false;
                }
                got += n;
            }
            return true;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setConnectTimeout((int) STALL_MS);
                connection.setReadTimeout(POLL_MS);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    fail(this, new r(code, body(connection.getErrorStream())));
                    return;
                }
                in = new BufferedInputStream(connection.getInputStream(), PACKET * 64);
            } catch (IOException e) {
                if (!closed) {
                    fail(this, new p("Unable to connect to " + uri, e));
                }
                return;
            }
            try {
                byte[] packet = new byte[PACKET];
                int lost = 0;
                while (!closed && readPacket(in, packet)) {
                    if (packet[0] != 0x47) { // out of step: find the next sync byte
                        lost++;
                        if (lost > 8) {
                            fail(this, new q("Not an MPEG transport stream: " + uri));
                            return;
                        }
                        int at = 1;
                        while (at < PACKET && packet[at] != 0x47) {
                            at++;
                        }
                        System.arraycopy(packet, at, packet, 0, PACKET - at);
                        int got = PACKET - at;
                        while (got < PACKET) {
                            int n = in.read(packet, got, PACKET - got);
                            if (n < 0) {
                                break;
                            }
                            got += n;
                        }
                        continue;
                    }
                    lost = 0;
                    long pcr = pcr(packet);
                    synchronized (ExoPlayer.this) {
                        if (pcr >= 0) {
                            firstPcr = firstPcr < 0 ? pcr : firstPcr;
                            readMs = Math.max(readMs, (pcr - firstPcr) / 90);
                        }
                        advance();
                    }
                }
                // the stream ended: it plays out what was read
                synchronized (ExoPlayer.this) {
                    ended = true;
                    advance();
                }
                while (!closed) {
                    Thread.sleep(POLL_MS);
                    synchronized (ExoPlayer.this) {
                        advance();
                        if (state == STATE_ENDED) {
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    fail(this, e instanceof p ? e : new p("Unable to read " + uri, e));
                }
            } catch (InterruptedException e) {
                // released
            } finally {
                connection.disconnect();
            }
        }
    }

    private static String body(InputStream in) {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // what was read is the body
        }
        return out.toString();
    }
}
