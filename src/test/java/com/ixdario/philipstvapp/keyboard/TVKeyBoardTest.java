package com.ixdario.philipstvapp.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.host.StartedServices;
import com.ixdario.philipstvapp.services.RemoteControlService;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The TV's keyboard: it opens when the TV asks for text, and what is typed fills the TV's text field. */
@RunWith(RobolectricTestRunner.class)
public class TVKeyBoardTest {

    private PairedTv paired;

    @After
    public void stop() {
        // Services go first so none still runs against the TV after it stops.
        StartedServices.stop();
        paired.stop();
    }

    private TVKeyBoard keyboard() {
        // Null once the keyboard has closed; the tests rely on that.
        return (TVKeyBoard) paired.launcher.getSupportFragmentManager().findFragmentByTag(TVKeyBoard.TAG);
    }

    /** The TV asks for text: the keyboard opens with the TV's text; the text typed reaches the TV; OK closes both. */
    @Test
    public void keyboardOpensWhenTheTvAsksAndTypedTextReachesTheTv() throws Exception {
        paired = PairedTv.start();
        paired.tv.remote().requestText("Phil"); // a search field on the TV
        // The fragment can exist before its dialog shows, so both are checked.
        PairedTv.waitUntil("the keyboard", () -> keyboard() != null && keyboard().getDialog().isShowing());
        EditText field = (EditText) keyboard().getView().findViewById(R.id.edit_text);
        assertEquals("Phil", field.getText().toString());

        field.setText("Philips");
        // The text reaches the TV as it is typed, before submit is pressed.
        PairedTv.waitUntil("the text on the TV", () -> "Philips".equals(paired.tv.remote().getText()));

        keyboard().getView().findViewById(R.id.submit).performClick();
        PairedTv.waitUntil("the TV's keyboard closed", () -> !paired.tv.remote().isTextRequested());
        assertNull(keyboard());
    }

    /** Cancel sends Back, which ends the TV's text entry; a TV answer already on its way skips the closed keyboard. */
    @Test
    public void cancelEndsTheTvsTextEntry() throws Exception {
        paired = PairedTv.start();
        paired.tv.remote().requestText("");
        PairedTv.waitUntil("the keyboard", () -> keyboard() != null && keyboard().getDialog().isShowing());
        // Posted before the cancel, so the answer is already waiting when the keyboard closes and
        // must not reopen or touch it.
        EventBus.post(EventType.TVC_KEYBOARD_STATE_CHANGED, paired.device); // the notify loop's answer, queued
        keyboard().getView().findViewById(R.id.close).performClick();
        // Runs the click's posted work, which starts RemoteControlService with the Back key.
        PairedTv.idle();
        // Hands the Back intent to the service, which sends it to the TV.
        StartedServices.run(RemoteControlService.class);
        PairedTv.waitUntil("the TV's text entry ended", () -> !paired.tv.remote().isTextRequested() && keyboard() == null);
        // Exactly one key is sent, and it is Back.
        assertEquals(Arrays.asList("Back"), paired.tv.getLastKeys());
    }
}
