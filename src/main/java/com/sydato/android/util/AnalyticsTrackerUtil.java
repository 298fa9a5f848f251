package com.sydato.android.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds tracking events by name from the moment an action starts until it is sent or dropped.
 */
public class AnalyticsTrackerUtil {

    public static final Set<String> sQueuedEvents = new HashSet<>();

    public static void queueTrackingEvent(String name) {
        sQueuedEvents.add(name);
    }

    public static void dequeueTrackingEvent(String name) {
        sQueuedEvents.remove(name);
    }
}
