package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's dispatcher: it records the dispatch period and counts
 * dispatches.
 */
public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();
    public int dispatchPeriod = 1800;
    public int dispatches;

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
        this.dispatchPeriod = dispatchPeriodInSeconds;
    }

    /**
     * Only counts; Google Analytics sends the queued hits.
     */
    public void dispatch() {
        dispatches++;
    }
}
