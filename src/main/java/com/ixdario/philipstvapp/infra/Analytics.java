package com.ixdario.philipstvapp.infra;

import com.ixdario.philipstvapp.base.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's wrapper of its tracking service. Every hit the app reports is kept, in order, in {@link #hits};
 * the tracking service itself is not part of this build, so nothing is sent anywhere.
 */
public final class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    /** What a hit reports. */
    public enum HitType {
        EVENT, METRIC, TIMING, SCREEN_START, SCREEN_STOP, SESSION_START, SESSION_STOP, PLAYBACK
    }

    /** One reported hit: for an event its category, action, label and value. */
    public static final class Hit {
        public final HitType type;
        public final String category;
        public final String action;
        public final String label;
        public final long value;

        Hit(HitType type, String category, String action, String label, long value) {
            this.type = type;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return type + ":" + category + "/" + action + "/" + label + "/" + value;
        }
    }

    /** The hits reported so far, oldest first. */
    public static final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());

    private static boolean playing = false;

    private Analytics() {
    }

    private static void add(HitType type, String category, String action, String label, long value) {
        hits.add(new Hit(type, category, action, label, value));
    }

    /** A user action or a result: category, action, label and a value (-1 when there is none). */
    public static void trackEvent(EventCategory category, EventAction action, String label, long value) {
        add(HitType.EVENT, category.name(), action.name(), label, value);
    }

    /** A count, e.g. of TVs found or recordings saved; {@code dimension} is a MetricGroup or MetricCategory2. */
    public static void record(MetricCategory category, Enum<?> dimension, String label, long value) {
        add(HitType.METRIC, category.name(), dimension.name(), label, value);
    }

    public static void trackTiming(AnalyticsMetric metric, long millis) {
        add(HitType.TIMING, metric.name(), null, null, millis);
    }

    /** A screen became visible. */
    public static void startScreen(ScreenId screen) {
        add(HitType.SCREEN_START, String.valueOf(screen), null, null, -1L);
    }

    /** A screen was left. */
    public static void stopScreen(ScreenId screen) {
        add(HitType.SCREEN_STOP, String.valueOf(screen), null, null, -1L);
    }

    /** An activity started: opens its session and starts the listener it tracks with. */
    public static void trackStart(LifecycleListener listener) {
        add(HitType.SESSION_START, listener != null ? listener.getClass().getSimpleName() : null, null, null, -1L);
        if (listener != null) {
            listener.start();
        }
    }

    /** An activity stopped: closes its session and stops its listener. */
    public static void trackStop(LifecycleListener listener) {
        add(HitType.SESSION_STOP, listener != null ? listener.getClass().getSimpleName() : null, null, null, -1L);
        if (listener != null) {
            listener.stop();
        }
    }

    /** Whether media is playing; a hit is kept when this changes. */
    public static void setPlaying(boolean isPlaying) {
        if (playing != isPlaying) {
            playing = isPlaying;
            add(HitType.PLAYBACK, null, null, null, isPlaying ? 1L : 0L);
        }
    }
}
