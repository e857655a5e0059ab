package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2 (an analytics service, not rebuilt): it records what it is
 * told. One instance per process.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    public boolean debug;
    public boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The flag is only stored, and Tracker still records every hit, whereas the real
     * GoogleAnalytics stops sending hits once the app opts out.
     */
    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }
}
