package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2's tracker: each hit is recorded as a line of text.
 */
public class Tracker {
    public final String trackingId;
    public final List<String> hits = new ArrayList<String>();
    public String appName;
    public String appVersion;
    public double sampleRate = 100;
    public boolean startSession;
    public Map<Integer, String> dimensions;
    public Map<Integer, Long> metrics;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The rate is only stored, and every send still adds a hit, whereas the real tracker drops
     * hits outside the sample rate.
     */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }

    public void setCustomDimensionsAndMetrics(Map<Integer, String> dimensions, Map<Integer, Long> metrics) {
        this.dimensions = dimensions;
        this.metrics = metrics;
    }

    /**
     * Hits are only listed here as text and are never dispatched.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        hits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
        hits.add("timing " + category + "/" + intervalInMilliseconds + "/" + name + "/" + label);
    }

    public void sendSocial(String network, String action, String target) {
        hits.add("social " + network + "/" + action + "/" + target);
    }

    public void sendView(String appScreen) {
        hits.add("view " + appScreen);
    }

    public void sendTransaction(Transaction transaction) {
        hits.add("transaction " + transaction);
    }
}
