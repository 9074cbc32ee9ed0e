/*
 * Tests the Checks guards; the tests expect check to throw IllegalStateException on a false
 * condition and checkNotNull to throw NullPointerException on null.
 */
package com.ixdario.philipstvapp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    @Test(expected = IllegalStateException.class)
    public void failingConditionThrows() {
        Checks.check("ChecksTest", true);
        // The true call above must pass quietly, so only this false one can raise the expected
        // exception.
        Checks.check("ChecksTest", false);
    }

    @Test(expected = NullPointerException.class)
    public void missingValueThrows() {
        Checks.checkNotNull("ChecksTest", "set");
        Checks.checkNotNull("ChecksTest", null);
    }
}
