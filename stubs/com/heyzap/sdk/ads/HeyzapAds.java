package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Heyzap ads SDK (an ads service, not rebuilt): it records what it is told.
 */
public class HeyzapAds {
    public static String startedAppId;
    public static int testActivitiesStarted;

    public interface OnStatusListener {
        void onShow(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    public static void start(String appId, Activity activity) {
        // Only records the id; Heyzap starts its SDK here.
        startedAppId = appId;
    }

    public static void startTestActivity(Activity activity) {
        testActivitiesStarted++;
    }

    /**
     * What one ad format was told: its listener, the tags fetched and the ads displayed.
     */
    static class Format {
        OnStatusListener listener;
        final List<String> fetched = new ArrayList<String>();
        final List<String> displayed = new ArrayList<String>();
    }
}
