package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for Heyzap's IncentivizedAd: it records the listeners, the fetches and the displays,
 * each display with the custom data it carried, as "tag" or "tag|customData".
 */
public class IncentivizedAd {
    private static final HeyzapAds.Format format = new HeyzapAds.Format();
    private static HeyzapAds.OnIncentiveResultListener incentiveListener;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        format.listener = listener;
    }

    public static HeyzapAds.OnStatusListener getOnStatusListener() {
        return format.listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
        incentiveListener = listener;
    }

    public static HeyzapAds.OnIncentiveResultListener getOnIncentiveResultListener() {
        return incentiveListener;
    }

    /**
     * Nothing is loaded and the status listener is never called, unlike the real SDK, which
     * reports onAvailable or onFailedToFetch.
     */
    public static void fetch(String tag) {
        format.fetched.add(tag);
    }

    public static void display(Activity activity, String tag) {
        format.displayed.add(tag);
    }

    public static void display(Activity activity, String tag, String customData) {
        format.displayed.add(tag + "|" + customData);
    }

    public static List<String> getFetched() {
        return format.fetched;
    }

    public static List<String> getDisplayed() {
        return format.displayed;
    }
}
