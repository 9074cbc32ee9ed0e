package com.ixdario.philipstvapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.tv.TvStandIn;

/** StreamProxy, the phone's local relay of a TV stream for the platform player (TadMediaPlayer), against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamProxyTest {

    private TvStandIn tv;
    private StreamProxy proxy;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void start() throws Exception {
        tv = PairedTv.startTv();
        proxy = new StreamProxy(new Handler(Looper.getMainLooper()));
        // Each reported error is kept as "code body", so a test can check that nothing failed or
        // compare the exact report.
        proxy.session = (error, body) -> errors.add(error + " " + body);
        proxy.start();
    }

    @After
    public void stop() {
        proxy.stop();
        tv.stop();
    }

    /** The player gets the TV's channel from the proxy's own address, as whole 188-byte packets from the first. */
    @Test
    public void theProxyRelaysTheTvStreamInWholePackets() throws Exception {
        proxy.setTarget(tv.recordings.streamUrl("channel/502"));
        proxy.reconnect();
        String local = proxy.getStreamUrl();
        assertTrue(local, local.startsWith("http://127.0.0.1:") && local.endsWith("/1/tadstream.ts"));
        HttpURLConnection player = (HttpURLConnection) new URL(local).openConnection();
        assertEquals(200, player.getResponseCode());
        assertEquals("video/mpeg2ts", player.getContentType());
        // 40 packets of 188 bytes make 7520 bytes. readFully blocks until all of them arrive, so a
        // stream that ends early fails with EOFException.
        byte[] packets = new byte[188 * 40];
        try (DataInputStream in = new DataInputStream(player.getInputStream())) {
            in.readFully(packets);
        }
        // Every 188th byte must be the MPEG-TS sync byte 0x47. If the relay started partway
        // through a packet, every check would be offset and fail.
        for (int i = 0; i < packets.length; i += 188) {
            assertEquals("sync byte of packet " + i / 188, 0x47, packets[i]);
        }
        // The PID is 13 bits: the low 5 bits of byte 1 and all of byte 2. PID 0 is the PAT.
        assertEquals(0, ((packets[1] & 0x1f) << 8) | (packets[2] & 0xff)); // it starts with the PAT
        assertTrue(errors.isEmpty());
    }

    /** A stream the TV refuses reaches the player as error 7 with the TV's answer (its error code in an h1). */
    @Test
    public void aStreamTheTvRefusesIsReportedWithItsCode() throws Exception {
        tv.recordings.setAerialConnected(false);
        proxy.setTarget(tv.recordings.streamUrl("channel/501"));
        proxy.reconnect();
        // The refusal is reported asynchronously, after reconnect returns, so the test polls for
        // it.
        PairedTv.waitUntil("the error", () -> !errors.isEmpty());
        assertEquals("7 <html><body><h1>503.6</h1></body></html>", errors.get(0));
    }
}
