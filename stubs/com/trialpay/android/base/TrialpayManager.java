package com.trialpay.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Trialpay SDK (an ads service, not rebuilt): it records what it is told. One
 * manager per process, whatever the activity.
 */
public class TrialpayManager {
    private static TrialpayManager instance;
    public String sid;
    public final Map<String, String> vics = new HashMap<String, String>();
    public final List<String> openedOfferwalls = new ArrayList<String>();
    public EventListener listener;

    public interface EventListener {
        void onEvent(String eventMessage);
    }

    public static synchronized TrialpayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new TrialpayManager();
        }
        return instance;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void registerVic(String touchpointName, String integrationCode) {
        vics.put(touchpointName, integrationCode);
    }

    public void setOnEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * This only records the name, whereas the real manager opens the offerwall screen for that
     * touchpoint.
     */
    public void openOfferwall(String touchpointName) {
        openedOfferwalls.add(touchpointName);
    }
}
