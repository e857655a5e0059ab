package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kochava tracker (an analytics service, not rebuilt): it records what it is
 * told. The last one made is kept in {@link #last}.
 */
public class Feature {
    public static Feature last;
    public static boolean errorDebug;
    public final String appId;
    public final String currency;
    public final List<String> events = new ArrayList<String>();
    public int sessionsStarted;
    public int sessionsEnded;
    public boolean appLimitTracking;

    public Feature(Context context, String appId) {
        this(context, appId, null);
    }

    public Feature(Context context, String appId, String currency) {
        this.appId = appId;
        this.currency = currency;
        last = this;
    }

    public static void setErrorDebug(boolean debug) {
        errorDebug = debug;
    }

    public void startSession() {
        sessionsStarted++;
    }

    public void endSession() {
        sessionsEnded++;
    }

    public void event(String name, String data) {
        events.add(name + "=" + data);
    }

    public void setAppLimitTracking(boolean limitTracking) {
        this.appLimitTracking = limitTracking;
    }
}
