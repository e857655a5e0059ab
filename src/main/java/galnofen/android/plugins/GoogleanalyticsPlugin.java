/*
 * Bridges the plugin host's lifecycle, app-event, purchase and opt-out callbacks to a Google
 * Analytics Tracker. init checks for the trackingId envar and calls prepareTracker, which builds
 * the tracker, sets the app name and version, can chain an exception reporter, and then applies
 * envar-driven settings through onEnvarsChange. The tracker field is the shared state, and every
 * sending method checks it for null, so a failed setup turns them into no-ops. Envars loads and
 * updates and opt-out changes re-apply settings. Activity start sends a screen view, stop sends an
 * empty session-flagged event, and destroy forces a dispatch.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.AppSessionCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

@Plugin(preload = true, version = "2.2")
public class GoogleanalyticsPlugin extends BasePlugin implements
        galnofen.android.core.plugin.interfaces.Plugin,
        EnvarsLifecycleCallback,
        ActivityLifecycleCallback,
        InstallReferralPlugin,
        TrackIapCallback,
        AppEventCallback,
        AppSessionCallback,
        OptOutChangeCallback {

    /**
     * Envars key whose value, when present, is applied as the tracker's sample rate on every
     * envars change.
     */
    public static final String GA_SAMPLE_RATE = "sampleRate";

    public static final Logger log = new Logger(GoogleanalyticsPlugin.class);

    /**
     * Envars key holding the Google Analytics property id; init refuses to start without it.
     */
    private static final String GA_TRACKING_ID = "trackingId";
    /**
     * Assigned only after prepareTracker finishes every setup step, so it stays null if any step
     * throws; all senders treat null as nothing to do.
     */
    private Tracker tracker;

    @Override
    public void init() {
        // Fails fast by throwing, rather than running with no tracker at all.
        if (!this.getEnvars().has(GA_TRACKING_ID)) {
            throw new RuntimeException(
                    "Envars does not contarin tracking id, can not init google analytics plugin");
        }
        prepareTracker();
    }

    private void prepareTracker() {
        try {
            // The application context is used so the analytics singleton is not tied to the
            // lifetime of an activity.
            GoogleAnalytics gaInstanse = GoogleAnalytics
                    .getInstance(this.getGalnofenContext().getContext().getApplicationContext());
            Tracker tracker = gaInstanse.getTracker(this.getEnvars().optString(GA_TRACKING_ID));
            final String applicationName = getApplicationName();
            // getApplicationName returns null when the package lookup fails, and the tracker's app
            // name is then left unchanged.
            if (applicationName != null) {
                tracker.setAppName(applicationName);
            }

            tracker.setAppVersion(this.getGalnofenContext().getPackageVersionName());

            if (this.getEnvars().optBoolean("trackUncaughtExceptions", false)) {
                // The reporter receives the handler installed before it, so it wraps that handler
                // instead of discarding it; it is installed only when trackUncaughtExceptions is
                // true, which defaults to false.
                Thread.UncaughtExceptionHandler myHandler =
                        new ExceptionReporter(
                                tracker, GAServiceManager.getInstance(), Thread
                                        .getDefaultUncaughtExceptionHandler(),
                                this.getGalnofenContext().getContext());
                Thread.setDefaultUncaughtExceptionHandler(myHandler);
            }
            // The field is published only once every step above has succeeded.
            this.tracker = tracker;
        } catch (Throwable e) {
            // Any failure, including one from the analytics library, is only logged; init still
            // returns normally and the plugin runs with a null tracker.
            log.d(e);
        }
        // Runs even after a failure, because onEnvarsChange itself skips all work while tracker is
        // null.
        onEnvarsChange();
    }

    /**
     * Reads the launcher label of the host package, and returns null if the package manager cannot
     * find the package.
     */
    private String getApplicationName() {
        PackageManager pm =
                this.getGalnofenContext().getContext().getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai =
                    pm.getApplicationInfo(this
                            .getGalnofenContext()
                            .getContext()
                            .getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName =
                (String) (ai != null ? pm.getApplicationLabel(ai) : null);
        return applicationName;
    }

    /**
     * Both envars callbacks funnel into onEnvarsChange, so a reload and an update apply the same
     * settings.
     */
    @Override
    public void onEnvarsUpdate() {
        this.onEnvarsChange();
    }

    @Override
    public void onEnvarsLoaded() {
        this.onEnvarsChange();
    }

    /**
     * Re-applies every envars-driven setting, and is called from prepareTracker and from both
     * envars callbacks. dispatchInterval and sampleRate are applied only when present, so removing
     * one of them keeps the last value that was set.
     */
    private void onEnvarsChange() {
        if (tracker != null) {
            GoogleAnalytics gaInstanse =
                    GoogleAnalytics.getInstance(this.getGalnofenContext().getContext()
                            .getApplicationContext());
            // Debug defaults to false when the key is missing.
            gaInstanse.setDebug(this.getEnvars().optBoolean("debug", false));
            setAppOptOut();
            if (getEnvars().has("dispatchInterval")) {
                GAServiceManager.getInstance().setDispatchPeriod(
                        getEnvars().optInt("dispatchInterval"));
            }
            if (getEnvars().has(GA_SAMPLE_RATE)) {
                tracker.setSampleRate(getEnvars().optDouble(GA_SAMPLE_RATE));
            }
        }
    }

    /**
     * Passes the install referral intent straight to the library's campaign receiver, so campaign
     * data is captured just as if the broadcast had gone to that receiver.
     */
    @Override
    public void onInstall(Context context, Intent intent) {
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
        log.d("Google Analytics: install referral received");
    }

    /**
     * Public entry point for events. value may be null, as onEvent and onStop pass it.
     */
    public void sendEvents(String category,
            String action, String label, Long value) {
        if (tracker != null) {
            tracker.sendEvent(category, action, label, value);
        }
    }

    private void sendTime(String category, long intervalInMilliseconds,
            String name, String label) {
        if (tracker != null) {
            tracker.sendTiming(category, intervalInMilliseconds, name, label);
        }
    }

    @SuppressWarnings("unused")
    private void sendSocial(String network, String action, String target) {
        if (tracker != null) {
            tracker.sendSocial(network, action, target);
        }
    }

    private void setCustomDimensionsAndMetrics(Map<Integer, String> dimensions,
            Map<Integer, Long> metrics) {
        if (tracker != null) {
            tracker.setCustomDimensionsAndMetrics(dimensions, metrics);
        }
    }

    /**
     * Sends a screen view; onStart uses it with the activity's simple class name, for example
     * MainActivity.
     */
    public void sendView(final String appScreen) {
        if (tracker != null) {
            tracker.sendView(appScreen);
        }
    }

    @Override
    public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {

    }

    @Override
    public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
        // Sends one single-item transaction, and only when a tracker exists and trackIap is true,
        // which defaults to false.
        if (tracker != null && this.getEnvars().optBoolean("trackIap", false)) {
            // Amounts are converted to micros by multiplying by 1000000 and rounding, e.g. a
            // price of 0.99 gives 990000.
            Transaction transaction =
                    new Transaction.Builder(trackIapInfo.getTransactionId(),
                            Math.round(trackIapInfo.getPrice() * 1000000))
                            .setShippingCostInMicros(Math.round(trackIapInfo
                                    .getShippingCost() * 1000000))
                            .setTotalTaxInMicros(Math.round(trackIapInfo.getTax() * 1000000)).build();

            // The item price uses the same micros value as the transaction revenue, for example a
            // price of 1.99 gives 1990000 for both. The quantity is taken directly from the
            // purchase info.
            Transaction.Item.Builder itemBuilder =
                    new Transaction.Item.Builder(
                            trackIapInfo.getAppStoreSku(),
                            trackIapInfo.getAppStoreProductTitle(),
                            Math.round(trackIapInfo.getPrice() * 1000000),
                            trackIapInfo.getQuantity());
            // Category is optional and is left unset when null.
            if (trackIapInfo.getCategory() != null) {
                itemBuilder.setProductCategory(trackIapInfo.getCategory());
            }
            transaction.addItem(itemBuilder.build());
            tracker.sendTransaction(transaction);
            log.d("transaction sent");
        }
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {

    }

    @Override
    public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> error) {

    }

    @Override
    public void onRestoreEventRequest() {

    }

    @Override
    public void onRestoreEventComplete(HashMap<String, String> params) {

    }

    @Override
    public void onRestoreEventFail(HashMap<String, String> error) {

    }

    /**
     * Maps event parameters onto custom dimensions and metrics, then sends an event with key as
     * its category, action and label. For example, params {level: "5"} with dimension mapping
     * level -> "1" and metric mapping level -> "2" set dimension 1 to "5" and metric 2 to 5.
     */
    @Override
    public void onEvent(String key, Map<String, String> params, Activity activity) {
        // A null key sends nothing, but the log line at the end still runs.
        if (key != null) {
            if (params != null) {
                // Mappings are rebuilt from envars on every event, so an envars change applies
                // from the next event.
                Mappings dMappings = new Mappings(getEnvars().optJSONObject("dimensions"));
                Mappings mMappings = new Mappings(getEnvars().optJSONObject("metrics"));
                Map<Integer, String> dimensions = new HashMap<Integer, String>();
                Map<Integer, Long> metrics = new HashMap<Integer, Long>();
                for (String pKey : params.keySet()) {
                    String dIndexStr = dMappings.map(pKey);
                    String mIndexStr = mMappings.map(pKey);
                    if (dIndexStr != null) {
                        Integer dIndex = null;
                        try {
                            // A mapped index that is not an integer is logged, and the parameter
                            // is skipped for dimensions only.
                            dIndex = Integer.parseInt(dIndexStr);
                            dimensions.put(dIndex, params.get(pKey));
                        } catch (Exception e) {
                            log.e("invalid dimension : " + pKey);
                        }
                    }
                    if (mIndexStr != null) {
                        Integer mIndex = null;
                        try {
                            mIndex = Integer.parseInt(mIndexStr);
                            // Both the index and the parameter value must parse, so a value such
                            // as "5.5" fails Long.parseLong and that metric is dropped.
                            metrics.put(mIndex, Long.parseLong(params.get(pKey)));
                        } catch (Exception e) {
                            log.e("invalid metric : " + pKey);
                        }
                    }
                    // Called on every loop pass, so the tracker is fed the maps accumulated so
                    // far.
                    setCustomDimensionsAndMetrics(dimensions, metrics);
                }
            }
            // A null value means the event carries no numeric value.
            sendEvents(key, key, key, null);
        }
        log.d("Google Analytics : event reported");
    }

    /**
     * Opt-out is switched on only when supportOptOut (default true) and the opt-out service's
     * usage tracking flag are both true. With supportOptOut false, opt-out is always off. Unlike
     * the senders, this does not depend on a tracker existing.
     */
    private void setAppOptOut() {
        GoogleAnalytics gaInstanse =
                GoogleAnalytics.getInstance(this.getGalnofenContext().getContext()
                        .getApplicationContext());
        gaInstanse.setAppOptOut(this.getEnvars().optBoolean("supportOptOut", true)
                && this.getGalnofenServices().getOptOut().getUsageTracking());
    }

    @Override
    public void onNewSessionStart() {

    }

    @Override
    public void onStart(Activity activity) {
        // The screen name is the activity's simple class name, so differently packaged activities
        // with the same name report as one screen.
        sendView(activity.getClass().getSimpleName());
    }

    @Override
    public void onStop(Activity activity) {
        // Sets the tracker's start-session flag and then sends an empty event, so the flag goes
        // out with a hit when the activity stops.
        if (tracker != null) {
            tracker.setStartSession(true);
            tracker.sendEvent("", "", "", null);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Sends queued hits now instead of waiting for the dispatch period.
        GAServiceManager.getInstance().dispatch();
    }

    @Override
    public void onChanged() {
        // Opt-out changes re-apply only the opt-out flag, not the other envars settings.
        setAppOptOut();
    }

}
