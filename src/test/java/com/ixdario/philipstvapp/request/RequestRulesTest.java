/*
 * Checks two request rules on their own, with no TV to talk to. One is how BaseRequest.buildUrl
 * forms a URL from an address, port, path and optional certificate. The other is what
 * AmbilightStylesRequest reports to its listener when the answer body is HTML instead of JSON.
 */
package com.ixdario.philipstvapp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ListListener;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Test
    public void urlIsBuiltFromAddressPortAndCertificate() {
        // With no certificate the URL uses http, and with a certificate it uses https; a null
        // address gives no URL at all.
        assertEquals("http://127.0.0.1:1925/6/audio/volume",
                BaseRequest.buildUrl("127.0.0.1", "1925", "/6/audio/volume", null));
        assertEquals("https://127.0.0.1:1926/6/system",
                BaseRequest.buildUrl("127.0.0.1", "1926", "/6/system", "xtv_ca.crt"));
        assertNull(BaseRequest.buildUrl(null, "1925", "/6/system", null));
    }

    /** An Ambilight styles answer that is not JSON is reported as no list, as a failed request is. */
    @Test
    public void ambilightStylesAnswerThatIsNotJsonLoadsNoList() {
        // A one-element array lets the anonymous listener record the index it is given.
        final int[] reported = {0};
        AmbilightStylesRequest request = new AmbilightStylesRequest(new AppDevice(new TvDevice()), new ListListener() {
            @Override
            public void onIndexChanged(int i) {
                reported[0] = i;
            }

            @Override
            public void onListLoaded(List list) {
                fail("a list from an answer that is not JSON");
            }
        });
        // The request info is set up as a GET whose response is delivered, then onResponse is
        // called directly with an HTML body.
        request.requestInfo.method = HttpMethod.GET;
        request.requestInfo.sendResponse = true;
        request.onResponse(new ByteArrayInputStream("<html>Service Unavailable</html>".getBytes()), new HttpResponse());
        // A body that is not JSON reports index -1 to the listener and never calls onListLoaded.
        assertEquals(-1, reported[0]);
    }
}
