/*
 * Checks the equality rules ProgramInfo keeps. Programmes match by programId alone, so a reminder
 * stored without times matches the guide's copy that carries times and an scid. Programmes with
 * equal titles and times but different ids stay distinct.
 */
package com.ixdario.philipstvapp.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {

    /**
     * Sets only the four fields these checks vary, and leaves scid and the other fields as a new
     * ProgramInfo has them.
     */
    private static ProgramInfo program(int programId, String title, long start, long end) {
        ProgramInfo program = new ProgramInfo();
        program.programId = programId;
        program.title = title;
        program.startTime = start;
        program.endTime = end;
        return program;
    }

    // the reminder list (server / TV copies) must know the programme picked in the guide
    @Test
    public void reminderListRecognisesTheGuideProgrammeByItsId() {
        List reminders = new ArrayList();
        reminders.add(program(4711, "News", 0L, 0L));
        ProgramInfo fromGuide = program(4711, "News", 1700000000L, 1700001800L);
        fromGuide.scid = "scid-1";

        assertTrue(reminders.contains(fromGuide));
        // The removal goes through the same id match as contains, so the list ends empty even
        // though the two objects differ in times and scid.
        assertTrue(reminders.remove(fromGuide));
        assertTrue(reminders.isEmpty());
    }

    @Test
    public void programmesWithTheSameTitleAndTimesAreStillDifferentProgrammes() {
        ProgramInfo first = program(1, "News", 1700000000L, 1700001800L);
        ProgramInfo repeat = program(2, "News", 1700000000L, 1700001800L);

        assertFalse(first.equals(repeat));
        // Id 1 with another title and the times 5 and 6 must hash the same as the first programme,
        // so hashCode follows the id just as equals does.
        assertEquals(first.hashCode(), program(1, "Other", 5L, 6L).hashCode());
    }
}
