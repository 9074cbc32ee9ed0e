package com.ixdario.philipstvapp.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TV's keyboard: it opens when the TV asks for text, and what is typed fills the TV's text field. */
@RunWith(RobolectricTestRunner.class)
public class TVKeyBoardTest {

    private PairedTv paired;

    @After
    public void stop() {
        paired.stop();
    }

    private TVKeyBoard keyboard() {
        return (TVKeyBoard) paired.launcher.getSupportFragmentManager().findFragmentByTag(TVKeyBoard.TAG);
    }

    /** The TV asks for text: the keyboard opens with the TV's text; the text typed reaches the TV; OK closes both. */
    @Test
    public void keyboardOpensWhenTheTvAsksAndTypedTextReachesTheTv() throws Exception {
        paired = PairedTv.start();
        paired.tv.remote().requestText("Phil"); // a search field on the TV
        PairedTv.waitUntil("the keyboard", () -> keyboard() != null && keyboard().getDialog().isShowing());
        EditText field = (EditText) keyboard().getView().findViewById(R.id.edit_text);
        assertEquals("Phil", field.getText().toString());

        field.setText("Philips");
        PairedTv.waitUntil("the text on the TV", () -> "Philips".equals(paired.tv.remote().getText()));

        keyboard().getView().findViewById(R.id.submit).performClick();
        PairedTv.waitUntil("the TV's keyboard closed", () -> !paired.tv.remote().isTextRequested());
        assertNull(keyboard());
    }
}
