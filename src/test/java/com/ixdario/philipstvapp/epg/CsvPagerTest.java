/*
 * Checks that CsvPager hands out a comma-separated text seventy fields per nextPage call and
 * clears hasMore once the last field is returned, including when the text ends exactly on a page
 * boundary.
 */
package com.ixdario.philipstvapp.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsvPagerTest {

    /**
     * Builds "from,...,to-1", so ids(0, 3) is "0,1,2"; the result is an empty string when from
     * equals to.
     */
    private static String ids(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        return sb.toString();
    }

    @Test
    public void pagesSeventyFieldsAtATimeUntilTheTextRunsOut() {
        // The 150 fields split into pages of 70, 70 and 10.
        CsvPager pager = new CsvPager(ids(0, 150));

        assertEquals(ids(0, 70), pager.nextPage());
        assertTrue(pager.hasMore);
        assertEquals(ids(70, 140), pager.nextPage());
        assertTrue(pager.hasMore);
        assertEquals(ids(140, 150), pager.nextPage());
        assertFalse(pager.hasMore);

        // With exactly 140 fields, the second page uses up the text, so hasMore must already be
        // false at that point.
        CsvPager fullPages = new CsvPager(ids(0, 140));
        fullPages.nextPage();
        assertEquals(ids(70, 140), fullPages.nextPage());
        assertFalse("no page after the last full one", fullPages.hasMore);
    }
}
