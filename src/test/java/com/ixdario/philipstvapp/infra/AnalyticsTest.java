/*
 * Checks that Analytics records a Hit in its static hits list for each tracked event, screen start
 * and stop, metric count and playback change. The hits are kept in call order, with the enum names
 * stored as strings.
 */
package com.ixdario.philipstvapp.infra;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class AnalyticsTest {

    /**
     * hits is static and shared by every test in the process, so it is emptied first; without
     * this, get(0) could return a hit from an earlier test.
     */
    @Before
    public void clearHits() {
        Analytics.hits.clear();
    }

    @Test
    public void eventIsKeptWithCategoryActionLabelAndValue() {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "LeftPanel", -1L);

        Analytics.Hit hit = Analytics.hits.get(0);
        assertEquals(Analytics.HitType.EVENT, hit.type);
        assertEquals("UI_USER_ACTION", hit.category);
        assertEquals("UI_TAP", hit.action);
        assertEquals("LeftPanel", hit.label);
        assertEquals(-1L, hit.value);
    }

    @Test
    public void screensAndCountsAreKeptInOrder() {
        Analytics.startScreen(ScreenId.SEARCH);
        Analytics.stopScreen(ScreenId.SEARCH);
        // The metric's group name becomes the hit's action and the count 2 becomes its value, as
        // the last two asserts check.
        Analytics.record(MetricCategory.TV_COUNT, MetricGroup.PHILIPS_TV, MetricGroup.PHILIPS_TV.label, 2);

        assertEquals(3, Analytics.hits.size());
        assertEquals(Analytics.HitType.SCREEN_START, Analytics.hits.get(0).type);
        assertEquals("SEARCH", Analytics.hits.get(1).category);
        assertEquals(Analytics.HitType.SCREEN_STOP, Analytics.hits.get(1).type);
        assertEquals("PHILIPS_TV", Analytics.hits.get(2).action);
        assertEquals(2L, Analytics.hits.get(2).value);
    }

    /**
     * setPlaying(true) twice and then false gives two hits valued 1 and 0, because the repeated
     * true adds no hit.
     */
    @Test
    public void playbackStateIsKeptOnlyWhenItChanges() {
        Analytics.setPlaying(true);
        Analytics.setPlaying(true);
        Analytics.setPlaying(false);

        assertEquals(2, Analytics.hits.size());
        assertEquals(1L, Analytics.hits.get(0).value);
        assertEquals(0L, Analytics.hits.get(1).value);
    }
}
