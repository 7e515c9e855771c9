// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): keeps the events it is given in memory, so
// a caller can read them.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /** The events tracked so far, oldest first. */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
