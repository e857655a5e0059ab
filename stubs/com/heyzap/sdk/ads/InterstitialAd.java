package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for Heyzap's InterstitialAd: it records the listener, the fetches and the displays.
 */
public class InterstitialAd {
    private static final HeyzapAds.Format format = new HeyzapAds.Format();

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        format.listener = listener;
    }

    public static HeyzapAds.OnStatusListener getOnStatusListener() {
        return format.listener;
    }

    /**
     * Nothing is loaded and no listener is ever called, unlike the real SDK's fetch.
     */
    public static void fetch(String tag) {
        format.fetched.add(tag);
    }

    public static void display(Activity activity, String tag) {
        format.displayed.add(tag);
    }

    public static List<String> getFetched() {
        return format.fetched;
    }

    public static List<String> getDisplayed() {
        return format.displayed;
    }
}
