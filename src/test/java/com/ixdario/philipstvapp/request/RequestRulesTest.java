/*
 * Checks how BaseRequest.buildUrl joins address, port and path: with no certificate name the
 * scheme is http, with one it is https, and a null address gives null.
 */
package com.ixdario.philipstvapp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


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
}
