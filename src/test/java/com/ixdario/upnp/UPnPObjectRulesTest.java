/*
 * Tests the rules of UPnPAVObject, the ObjectType lookup and service binding. Resource values are
 * set and read by a numeric key and a resource index. The tests cover the MIME type taken from a
 * protocol info string, the choice of thumbnail, values derived from resources, reads past the
 * last resource and unknown type ids. The last test binds UPnPCPMSWrapper to a local service
 * through Robolectric's bind shadow and records its callbacks with dynamic proxies.
 */
package com.ixdario.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.ixdario.upnp.service.IUPnPControlPointCallbacks;
import com.ixdario.upnp.service.IUPnPMediaServerCallbacks;
import com.ixdario.upnp.service.UPnPCPMSBinder;
import com.ixdario.upnp.service.UPnPCPMSLocalService;
import com.ixdario.upnp.service.UPnPCPMSWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UPnPObjectRulesTest {

    @Test
    public void mimeTypeIsTheThirdFieldOfTheProtocolInfo() {
        // Protocol info has four colon-separated fields (protocol, network, MIME type, extra
        // info), and the third is returned: video/mp4.
        assertEquals("video/mp4", UPnPAVObject.getMIMEtypeFromProtocolInfo("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520"));
    }

    @Test
    public void thumbnailIsTheAlbumArtElseTheDlnaThumbnailResource() {
        UPnPAVObject image = new UPnPAVObject();
        image.setNumberOfRes(2);
        image.setResourceUrl("http://10.0.0.5:9000/photo.jpg", 0);
        image.setResourceValue(36, 0, "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG");
        image.setResourceUrl("http://10.0.0.5:9000/photo_tn.jpg", 1);
        image.setResourceValue(36, 1, "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN");
        // Without album art, the resource whose protocol info carries the DLNA thumbnail profile
        // JPEG_TN is chosen over the first resource.
        assertEquals("http://10.0.0.5:9000/photo_tn.jpg", image.getThumbnailURL());
        image.setAlbumArt("http://10.0.0.5:9000/art.jpg");
        // Once album art is set, it takes precedence over every resource.
        assertEquals("http://10.0.0.5:9000/art.jpg", image.getThumbnailURL());
    }

    @Test
    public void trackSecondsAndResourceCountComeFromTheResources() {
        UPnPAVObject track = new UPnPAVObject();
        track.setNumberOfRes(2);
        track.setResouceDuration(245, 0);
        track.setResouceDuration(30, 1);
        // The first resource's duration, 245, is returned, not the sum 275 and not the second
        // resource's 30.
        assertEquals(245, track.getIntegerValue(64));
        assertEquals(2, track.getIntegerValue(12));
    }

    @Test
    public void valuesPastTheLastResourceAreEmpty() {
        UPnPAVObject channel = new UPnPAVObject();
        channel.setNumberOfRes(1);
        channel.setResourceValue(63, 0, "scrambled");
        assertEquals("scrambled", channel.getResourceValue(63, 0));
        // Index 1 is past the single resource, so the string read gives null and the long read
        // gives -1 instead of throwing.
        assertNull(channel.getResourceValue(63, 1));
        assertEquals(-1, channel.getResourceValueLong(45, 1));
    }

    @Test
    public void objectTypeIdsMapToTypesAndUnknownIdsToMixed() {
        assertEquals(UPnPAVInfo.ObjectType.VIDEOITEM, UPnPAVInfo.ObjectType.getType(3));
        // Id 42 is not a known type and falls back to MIXED.
        assertEquals(UPnPAVInfo.ObjectType.MIXED, UPnPAVInfo.ObjectType.getType(42));
    }

    @Test
    public void bindingTheServiceReportsTheStackEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // StatFs readings on the data directory are fixed at 100000 blocks, 50000 free and 50000
        // available, instead of Robolectric's defaults.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        UPnPCPMSBinder binder = new UPnPCPMSBinder(app);
        // The shadow application answers bindService for this component with the binder, so no
        // real service is started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UPnPCPMSLocalService.class), binder);
        final List<String> calls = new ArrayList<String>();
        // Both proxies record the name of each method called on them into one list, so the order
        // of calls across the two interfaces is kept.
        IUPnPControlPointCallbacks controlPoint = (IUPnPControlPointCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IUPnPControlPointCallbacks.class},
                (proxy, method, args) -> calls.add(method.getName()));
        IUPnPMediaServerCallbacks mediaServer = (IUPnPMediaServerCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IUPnPMediaServerCallbacks.class},
                (proxy, method, args) -> calls.add(method.getName()));
        UPnPCPMSWrapper wrapper = new UPnPCPMSWrapper(controlPoint, mediaServer);

        wrapper.bind(app);
        // The service connection is delivered through the main looper, so idle() runs it before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wrapper.isBinded());
        assertEquals(binder, wrapper.getControlPoint());
        // Exactly one callback, serviceEnabled, arrived through either interface.
        assertEquals("[serviceEnabled]", calls.toString());
    }
}
