package com.ixdario.philipstvapp.appsettings.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixdario.philipstvapp.gcm.GcmIntentService;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

import standin.tv.TvCompanion;

/**
 * Push messages from the TV's companion launcher: the app registers with the TV when it selects it (PairingPrompt,
 * with the GCM token got at start), the TV pushes a launch request through the GCM stand-in, GcmBroadcastReceiver
 * hands it to GcmIntentService, and the launcher asks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** This phone's ANDROID_ID, as a device has one. */
    private static final String PHONE_ID = "5f2c9a0e81d4b736";
    /**
     * A fixed number that has no other role: it is compared only against itself and the
     * registrations.
     */
    private static final String APP_URL = "http://apps.example/tv-guide";

    private PairedTv paired;
    private TvCompanion companion;

    @Before
    public void pair() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before the app starts, so that the registration it sends the TV is
        // stored under PHONE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        paired = PairedTv.start();
        companion = TvCompanion.of(paired.tv);
        // Every push is sent to the token stored under PHONE_ID, so no test may push before this
        // registration exists.
        PairedTv.waitUntil("the app registered with the TV", () -> companion.getRegistrations().get(PHONE_ID) != null);
    }

    @After
    public void leave() {
        paired.stop();
    }

    /** What Android does with the service GcmBroadcastReceiver starts: creates it and hands it the intent. */
    private static void runStartedPushService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element holder, because the lambda cannot assign to a local variable.
        Intent[] started = new Intent[1];
        PairedTv.waitUntil("the push handed to GcmIntentService", () -> {
            Intent next;
            // Drains the queue of started services. Other services are consumed and skipped, so
            // the next call sees only intents started later.
            while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
                if (GcmIntentService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Robolectric does not run a started service by itself. create() and startCommand(flags 0,
        // startId 1) run its onCreate and onStartCommand with the pushed intent.
        Robolectric.buildService(GcmIntentService.class, started[0]).create().startCommand(0, 1);
    }

    private static AlertDialog awaitPrompt() throws InterruptedException {
        PairedTv.waitUntil("the launch request asked", () -> PairedTv.shownDialog() != null);
        return PairedTv.shownDialog();
    }

    @Test
    public void launchRequestFromTheTvIsAskedAndAcceptedOpensTheApp() throws Exception {
        String messageId = companion.requestLaunch(APP_URL);
        runStartedPushService();
        awaitPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PairedTv.waitUntil("the TV told", () -> companion.getResponse(messageId) != null);
        // An accepted launch is answered with op_not_guaranteed, and the URL opens on the phone as
        // an ACTION_VIEW intent.
        assertEquals("op_not_guaranteed", companion.getResponse(messageId));
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(APP_URL, opened.getDataString());
    }

    // ------------------------------------------------------------------ rules

    /** Denied, the TV hears op_denied; the same message again is not asked twice. */
    @Test
    public void deniedRequestIsAnsweredAndARepeatIsIgnored() throws Exception {
        String messageId = companion.requestLaunch(APP_URL);
        runStartedPushService();
        AlertDialog prompt = awaitPrompt();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PairedTv.waitUntil("the TV told", () -> companion.getResponse(messageId) != null);
        assertEquals("op_denied", companion.getResponse(messageId));

        // Pushes the same mid again, which must not bring up a second prompt.
        repush(messageId, PHONE_ID);
        // There is no event to wait for when nothing should happen, so a fixed second gives the
        // push time to arrive before the looper idles.
        Thread.sleep(1000);
        PairedTv.idle();
        // The denied prompt may still be the one reported. Only a different dialog fails the test.
        assertTrue(PairedTv.shownDialog() == null || PairedTv.shownDialog() == prompt);
    }

    /** A message for another phone is dropped. */
    @Test
    public void messageForAnotherPhoneIsDropped() throws Exception {
        // The device id differs from PHONE_ID. With no dialog and no response, the message was
        // dropped before anyone was asked.
        repush("4242", "0000000000000000");
        Thread.sleep(1000);
        PairedTv.idle();
        assertNull(PairedTv.shownDialog());
        assertNull(companion.getResponse("4242"));
    }

    /** The TV's push (as TvCompanion sends it) again, with that message id and phone id. */
    private void repush(String messageId, String phoneId) throws InterruptedException {
        // exptime is in seconds and 60 s ahead, so the repush has not expired. For example,
        // 1,000,000 ms now gives "1060".
        String data = "{\"mid\":\"" + messageId + "\",\"devid\":\"" + phoneId + "\",\"mtype\":\"launch\",\"exptime\":\""
                + (System.currentTimeMillis() / 1000 + 60) + "\",\"launch\":[{\"appType\":\"html\",\"launchUrl\":\""
                + APP_URL + "\"}]}";
        // A refused send fails here, not later as a missing prompt.
        assertTrue(GoogleCloudMessaging.send(companion.getRegistrations().get(PHONE_ID), Map.of("data", data)));
        runStartedPushService();
    }
}
