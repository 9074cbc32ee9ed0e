package com.ixdario.philipstvapp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.IpDetails;
import com.ixdario.philipstvapp.tvdata.MultiCallback;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Test
    public void urlIsBuiltFromAddressPortAndCertificate() {
        assertEquals("http://127.0.0.1:1925/6/audio/volume",
                BaseRequest.buildUrl("127.0.0.1", "1925", "/6/audio/volume", null));
        assertEquals("https://127.0.0.1:1926/6/system",
                BaseRequest.buildUrl("127.0.0.1", "1926", "/6/system", "xtv_ca.crt"));
        assertNull(BaseRequest.buildUrl(null, "1925", "/6/system", null));
    }

    @Test
    public void volumeAnswerIsParsedFromTheTvPathOfItsApiVersion() throws Exception {
        HttpServer tv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String[] asked = new String[1];
        tv.createContext("/", exchange -> {
            asked[0] = exchange.getRequestURI().getPath();
            byte[] body = "{\"muted\":false,\"current\":12,\"min\":0,\"max\":60}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        tv.start();
        try {
            TvDevice stored = new TvDevice();
            stored.apiVersion = 6;
            stored.port = String.valueOf(tv.getAddress().getPort());
            AppDevice device = new AppDevice(stored);
            IpDetails ip = new IpDetails("tv", ServiceSource.PHILIPSTV);
            ip.ipAddress = "127.0.0.1";
            device.ipList.addIpDetails(ip, null);

            final int[] volume = {-2, -2, -2};
            VolumeRequest request = new VolumeRequest(device, new MultiCallback() {
                @Override public void onIndexChanged(int i) { volume[0] = i; }
                @Override public void onMulti(boolean muted, int current, int min, int max) {
                    volume[0] = current; volume[1] = min; volume[2] = max;
                }
            });
            request.requestInfo.method = HttpMethod.GET;
            request.run();

            assertEquals("/6/audio/volume", asked[0]);
            assertEquals(12, volume[0]);
            assertEquals(0, volume[1]);
            assertEquals(60, volume[2]);
        } finally {
            tv.stop(0);
        }
    }
}
