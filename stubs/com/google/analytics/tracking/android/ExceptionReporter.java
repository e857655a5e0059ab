package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v2's exception reporter: it sends an uncaught exception as an
 * event to the tracker, then hands it to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // An event, not Google Analytics' exception hit; never dispatched.
        tracker.sendEvent("exception", String.valueOf(throwable), thread.getName(), null);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
